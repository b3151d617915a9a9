/*
 * Shows a QR code for an invite link and a tappable area that shares the same link. onCreate sets
 * the layout, finds the views, then initContent sizes the code to 200 dp square, encodes inviteUrl
 * into a bitmap and highlights a figure in the tip text. bindShareClick makes the recommend area
 * open a reused share dialog and log a tracking event with the user's name, phone and company. The
 * invite link is built once, when the instance is constructed, from the server address, the
 * current user's ids and the network id.
 */
package com.melvenix.android.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.HashMap;
import java.util.Hashtable;

public class SmsRecommendFragmentActivity extends SwipeBackActivity {

    private ImageView qrImageView, logoImageView;
    private View recommendLayout;
    private TextView highlightTextView;
    /**
     * Built during field initialization, before onCreate, from CurrentUser and UserPrefs; the same
     * string feeds both the QR code and the share URL.
     */
    public final String inviteUrl = "http://" + ServerConfig.ip + "/invite/views/partner/partner.html?inviterId=" + CurrentUser.get().getUserId() + "&networkId=" + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id=" + CurrentUser.get().getExtId();
    /**
     * Zero until initContent sets them, so createQrBitmap must not be called before that.
     */
    private int qrWidth = 0, qrHeight = 0;
    private ShareDialog shareDialog = null;

    private void findViews() {
        qrImageView = (ImageView) findViewById(R.id.QR_image);
        logoImageView = (ImageView) findViewById(R.id.logo_image);
        recommendLayout = findViewById(R.id.sms_recommend_layout);
        highlightTextView = (TextView) findViewById(R.id.tv_recommend_highlight);
    }

    private void bindShareClick() {
        recommendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the share dialog first, then records the tracking event.
                shareInvite();
                // 埋点：统计分享
                HashMap<String, String> map = new HashMap<String, String>();
                // Tracking keys are localized strings; the first value joins the user's name, a
                // localized separator and the bound phone.
                map.put(getString(R.string.contact_smsrecommend_name_phone), CurrentUser.get().name + getString(R.string.contact_smsrecommend_add_add) + UserPrefs.getBindPhone());
                map.put(getString(R.string.contact_company_circle), CurrentUser.get().getCurrentCompanyName());
                TrackUtils.logEvent("recommond_share_fans", map);

            }
        });
    }

    private void initContent() {
        // 200 dp converted to pixels for this screen, used as both QR dimensions.
        qrWidth = DensityUtils.dipToPx(this, 200);
        qrHeight = DensityUtils.dipToPx(this, 200);
        Bitmap qrCode = createQrBitmap(inviteUrl);
        qrImageView.setImageBitmap(qrCode);
        highlightTextView.setText(getResources().getString(R.string.recommend_share_tips_3));
        // Marks the literal "2,000,000" inside the tip text through
        // DensityUtils.highlightTextView.
        DensityUtils.highlightTextView(this, highlightTextView, null, "2,000,000");
    }

    private void shareInvite() {
        // The dialog is created on the first tap and reused by later taps.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setTitleRes(R.string.recommend_share_title);
        }
        ShareInfo2 shareinfo = new ShareInfo2();
        // The share thumbnail is the square app icon converted to bytes.
        shareinfo.thumbData = CursorUtils.BitmapUtils.bitmapToBytes(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_square));
        shareinfo.shareIconUrl = "http://share.example/home/mobile/images/logo2.png";
        shareinfo.shareTitle = getString(R.string.contact_solgn);
        shareinfo.shareContent = getString(R.string.contact_iwas_used_yzj_recommend_you_to_use);
        shareinfo.shareType = 3;
        shareinfo.shareStatisticsType = 1;
        shareinfo.shareStatisticsTraceTag = "recommend_sendmessage";
        shareinfo.shareUrl = inviteUrl;
        shareDialog.showShareOptions(shareinfo);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // INVISIBLE hides the right button but keeps its space in the title bar.
        getTitleBar().setTopTitle(R.string.recommend_share_title);
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    public Bitmap createQrBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // A null or empty URL returns null without encoding, and the ImageView then gets a
            // null bitmap.
            if (null == url || "".equals(url) || url.length() < 1) {
                return bitmap;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // UTF-8 text and the highest error-correction level, H.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix byteMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst);
            // The new array is all zeros, which is transparent in ARGB_8888, so only dark modules
            // need writing.
            int[] pixels = new int[qrWidth * qrHeight];
            int firstPix = 0, firstRow = 0;
            //生成二维码图片的格式，使用ARGB_8888  
            boolean flag = true;
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    // The first dark pixel in this row-major scan is the top-left corner of the
                    // top-left finder pattern, so firstPix and firstRow give the quiet-zone width
                    // on the left and top.
                    if (byteMatrix.get(x, y)) {
                        if (flag) {
                            firstPix = x;
                            firstRow = y;
                            flag = false;
                        }
                        // Opaque black at index y * qrWidth + x, matching the row stride passed to
                        // setPixels.
                        pixels[y * qrWidth + x] = 0xff000000;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            if (firstPix > 0 && firstRow > 0) {
                // Trims the same margin from every side, e.g. a 600 px code whose first dark pixel
                // is at (40, 40) becomes a 520 by 520 bitmap starting at (40, 40); no crop is made
                // when either margin is 0.
                bitmap = Bitmap.createBitmap(bitmap, firstPix, firstRow, qrWidth - firstPix * 2, qrHeight - firstRow * 2);
            }
        } catch (final WriterException e) {
            // An encoding failure is only logged, and null is returned.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fag_sms_recommend);
        initTitleBar(this);
        initTitleBar(this);
        findViews();
        initContent();
        bindShareClick();
    }
}
