/*
 * Shows a shareable check-in summary, made of a clock-in time, record lines, a tip and its author,
 * over a background picture, and on request renders that kind of content into a downloaded bitmap
 * for the caller to share. showShareDialog stores the data and callback before show(), since
 * onCreate fills the views from the alert section of alertInfo. Pressing share disables the
 * button, fetches the base image by shareId, and draws the share section's text onto it with a
 * running vertical offset. On success the dialog dismisses and hands the bitmap to ShareCallback;
 * on failure it shows a toast and re-enables the button.
 */
package com.galvonex.checkin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.checkin.domain.AttendanceTip;
import com.galvonex.checkin.request.BitmapRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CheckinShareDialog extends Dialog implements View.OnClickListener {
    public static void showShareDialog(Context context, AttendanceTip.AlertInfo data, String bgImgUrl, String shareId, @NonNull ShareCallback shareCallback) {
        // Accepts any Context but returns early when it belongs to a finishing activity; initViews
        // still casts it to Activity, so callers must pass one.
        if (ActivityUtils.isContextFinishing(context)) {
            return;
        }
        CheckinShareDialog dialog = new CheckinShareDialog(context);
        dialog.setShareData(data, bgImgUrl, shareId);
        dialog.setShareCallback(shareCallback);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TrackUtils.reportSimple("signin_record_jiabanshare");
    }

    /**
     * Holds two sections: getAlert() fills the on-screen text, and getShare() supplies the text
     * drawn onto the shared image.
     */
    private AttendanceTip.AlertInfo alertInfo;
    private String imageUrl;
    private String shareId;

    private ShareCallback shareCallback;
    private RelativeLayout btnShare;
    private TextView shareText;
    private ProgressBar loadingBar;


    /**
     * Wraps text to the given width with normal alignment, draws it 88px from the left at offsetH,
     * and returns the last line's baseline measured from the block's top, which callers add to
     * offsetH to move below the block.
     */
    private int drawTextLeft(CharSequence text, Canvas canvas, TextPaint textPaint, int width, int offsetH) {
        StaticLayout layout = new StaticLayout(
                text,
                textPaint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                false
        );

        canvas.save();
        canvas.translate(88, offsetH);
        layout.draw(canvas);
        canvas.restore();

        // This returns a baseline, not the full height, so the caller's next gap is measured from
        // the last baseline and the last line's descenders fall inside that gap.
        return layout.getLineBaseline(layout.getLineCount() - 1);
    }

    /**
     * Works like drawTextLeft but with opposite alignment, so in left-to-right text the block's
     * right edge sits at 88 + width, which is 88px from the canvas's right edge.
     */
    private int drawTextRight(CharSequence text, Canvas canvas, TextPaint textPaint, int width, int offsetH) {
        StaticLayout layout = new StaticLayout(
                text,
                textPaint,
                width,
                Layout.Alignment.ALIGN_OPPOSITE,
                1.0F,
                0.0F,
                false
        );

        canvas.save();
        canvas.translate(88, offsetH);
        layout.draw(canvas);
        canvas.restore();

        return layout.getLineBaseline(layout.getLineCount() - 1);
    }

    private int drawDivider(Canvas canvas, int offsetH) {
        // Read from the app assets on every call, not cached.
        final String PATH = "checkin/ic_divider_checkin_share.png";
        AssetManager assetManager = getContext().getAssets();
        InputStream is = null;
        Bitmap dividerBitmap = null;
        try {
            is = assetManager.open(PATH);
            dividerBitmap = BitmapFactory.decodeStream(is);
            // Drawing copies the pixels onto the canvas, so the divider bitmap can be recycled in
            // finally right afterwards.
            canvas.drawBitmap(dividerBitmap, 88, offsetH, null);
            return dividerBitmap.getHeight();
        } catch (IOException e) {
            Logger.forTag("CheckInShareDialog");
            Logger.error(e.getMessage());
        } finally {
            if (dividerBitmap != null && !dividerBitmap.isRecycled()) {
                dividerBitmap.recycle();
            }
        }

        return 0;
    }

    /**
     * Draws onto the given bitmap in place, so it must be mutable; the text is laid out top to
     * bottom, with offsetH advancing after each block.
     */
    private void drawShareImage(Bitmap bitmap, AttendanceTip.Alert alert) throws Exception {
        //将传入的图像转换成一个可以用来画点、线或者面的容器
        Canvas canvas = new Canvas(bitmap);

        final int paddingLeft = 88;
        // Both sides keep the 88px margin that the draw helpers translate by; on a 1080px-wide
        // bitmap the text box is 904px wide.
        int width = canvas.getWidth() - paddingLeft * 2;
        //建立一个抗据齿的画笔
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        //画日期和时间
        int offsetH = 160;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(75);
        offsetH += drawTextLeft(alert.getClockInTime(), canvas, textPaint, width, offsetH);

        //画打卡记录
        final List<String> textLines = alert.getCeilText();
        final int textLinesSize = textLines.size();
        for (int i = 0; i < textLinesSize; i++) {
            String text = textLines.get(i);
            if (i == 0) {
                textPaint.setTextSize(40);
                offsetH += 36;
                offsetH += drawTextLeft(text, canvas, textPaint, width, offsetH);
            } else {
                textPaint.setTextSize(32);
                offsetH += 18;
                offsetH += drawTextLeft(text, canvas, textPaint, width, offsetH);
            }
        }

        //画分隔符
        offsetH += 64;
        offsetH += drawDivider(canvas, offsetH);

        //画提示语
        textPaint.setTextSize(40);
        offsetH += 30;
        // Tip and author are read from alertInfo.getShare(), the same section that
        // generateAndShare passes in as alert.
        offsetH += drawTextLeft(alertInfo.getShare().getTipsText(), canvas, textPaint, width, offsetH);

        //画作者
        textPaint.setTextSize(32);
        textPaint.setColor(Color.WHITE);
        offsetH += 22;
        offsetH += drawTextRight(alertInfo.getShare().getTipsAuthor(), canvas, textPaint, width, offsetH);
    }

    /**
     * Private, so instances come only from showShareDialog, which sets the data and callback
     * before show().
     */
    private CheckinShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    private void setShareData(AttendanceTip.AlertInfo info, String bgImgUrl, String shareId) {
        this.alertInfo = info;
        this.imageUrl = bgImgUrl;
        this.shareId = shareId;
    }

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkin_share);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initTextColor() {
        // 按下时为半透明白色
        int[] colors = {Integer.MAX_VALUE, getContext().getResources().getColor(R.color.fc6)};
        int[][] state = new int[2][];
        state[0] = new int[]{android.R.attr.state_pressed};
        state[1] = new int[]{};
        ColorStateList csl = new ColorStateList(state, colors);
        shareText.setTextColor(csl);
    }

    private void initViews() {
        TextView first = (TextView) findViewById(R.id.time);
        TextView second = (TextView) findViewById(R.id.desc);
        TextView third = (TextView) findViewById(R.id.word);
        TextView forth = (TextView) findViewById(R.id.author);
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_content_root);
        btnShare = (RelativeLayout) findViewById(R.id.btn_share);
        shareText = (TextView) findViewById(R.id.text_share);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        btnShare.setOnClickListener(this);
        first.setText(alertInfo.getAlert().getClockInTime());
        // On screen the record lines appear as one newline-joined text, whereas the share image
        // draws each line with its own size and gap.
        second.setText(TextUtils.join("\n", alertInfo.getAlert().getCeilText()));
        third.setText(alertInfo.getAlert().getTipsText());
        forth.setText(alertInfo.getAlert().getTipsAuthor());

        initTextColor();

        //背景图
        ImageView bgImage = (ImageView) findViewById(R.id.bg_img);
        ImageLoader.loadSizedImage(getContext(), imageUrl, bgImage,
                R.drawable.bg_dialog_checkin_share, DensityUtils.dipToPx(getContext(), 6));
        findViewById(R.id.close_iv).setOnClickListener(this);

        //调整容器大小
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlRoot.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Sized like the ad dialog, at 71.2% of screen width with a 7.18:10 ratio, for example 768
        // by 1069 on a 1080px-wide screen.
        params.width = (int) (metrics.widthPixels * .712);
        params.height = (int) (params.width * 10 / 7.18);
        rlRoot.setLayoutParams(params);
    }

    // 避免使用此方法
    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    // 通过图片是否准备好，来处理按钮状态
    private void setShareLoading(boolean loaded) {
        if (loaded) {
            btnShare.setEnabled(true);
            shareText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } else {
            // Disabling the button while loading keeps a second tap from starting another image
            // request.
            btnShare.setEnabled(false);
            shareText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void generateAndShare() {
        // The anonymous callback's fields carry state between steps: generateBitmap stores the
        // bitmap and any error text, and the handlers read them. run, success and fail only
        // delegate to generateBitmap, handleSuccess and handleError.
        RequestManager.request(null,
                new RequestManager.RequestCallback<Void>() {
                    private String errorMessage;
                    private Bitmap bitmap;

                    public void generateBitmap(Void param) throws AbsException {
                        BitmapRequest request = new BitmapRequest(shareId, null);
                        // Fetches the base image synchronously through the network SDK's own
                        // RequestManager, a different class from the one this callback is
                        // registered with.
                        NetworkResponse2 response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
                        if (response.isSuccess()) {
                            try {
                                bitmap = (Bitmap) response.getResult();
                                // 画图片
                                drawShareImage(bitmap, alertInfo.getShare());
                            } catch (OutOfMemoryError e) {
                                errorMessage = SystemUtils.getString2(R.string.ext_583);
                                throw new AbsException(errorMessage);
                            } catch (Exception e) {
                                errorMessage = SystemUtils.getString2(R.string.ext_584);
                                throw new AbsException(errorMessage, e);
                            }

                            if (bitmap == null) {
                                errorMessage = SystemUtils.getString2(R.string.ext_585);
                                throw new AbsException(errorMessage);
                            }
                        } else {
                            // errorMessage is not set on this path, so handleError shows the
                            // generic toast text rather than this exception's message.
                            throw new AbsException(SystemUtils.getString2(R.string.ext_582), response.getError());
                        }
                    }

                    @Override
                    public void run(Void param) throws AbsException {
                        generateBitmap(param);
                    }

                    public void handleSuccess(Void param) {
                        // Dismisses first, then hands over the bitmap. If the user closed the
                        // dialog while the image loaded, nothing is shared.
                        if (!isShowing()) {
                            return;
                        }
                        dismiss();
                        shareCallback.onImageReady(bitmap);
                    }

                    @Override
                    public void success(Void raws) {
                        handleSuccess(raws);
                    }

                    public void handleError(Void param, AbsException e) {
                        // Falls back to a generic string when generateBitmap left errorMessage
                        // null; the button is re-enabled so the user can retry.
                        ToastUtils.showShortToast(getContext(), errorMessage == null ? SystemUtils.getString2(R.string.toast_88) : errorMessage);
                        Logger.forTag("CheckInShareDialog");
                        Logger.error(e.getMessage());
                        setShareLoading(true);
                    }

                    @Override
                    public void fail(Void rawException, AbsException e) {
                        handleError(rawException, e);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv) {
            // Only the close icon calls onCancel; a back-key dismissal reaches neither callback
            // method.
            dismiss();
            shareCallback.onCancel();
        } else {
            // Every other registered click is the share button.
            setShareLoading(false);
            generateAndShare();
        }
    }

    /**
     * onImageReady receives the drawn bitmap after the dialog has dismissed; onCancel fires only
     * from the close icon.
     */
    public interface ShareCallback {
        void onImageReady(Bitmap bitmap);

        void onCancel();
    }

}
