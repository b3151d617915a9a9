/*
 * Presents a light app's share page. It reads a PortalModel from the launching intent and fills
 * the header with the logo, name, version, developer, auth badge and up to three tags. It then
 * asks the server for a share URL for the app id and encodes that URL into a square QR bitmap. The
 * shareUrl field links the two halves: saving a snapshot of the save area does nothing until the
 * URL request has succeeded. Saving runs through TaskManager, whose run step writes the file and
 * whose success or fail step dismisses the loading dialog and shows a toast.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrirex.imagechoose.naming.FileNameGenerator;
import com.welrirex.imagechoose.naming.Md5FileNameGenerator;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.lightapp.CombineAppUrlRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.callback.ScanListener;
import com.galvonex.scan.decode.QrcodeEncoder;

import java.io.File;

/**
 * 轻应用二维码分享页面
 */
public class AppShareQRCodeActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Set once from the intent in loadPortalModel; it stays null when the extra is missing, and
     * then nothing is bound or requested.
     */
    private PortalModel mPortalModel;

    /**
     * Empty until the share URL request succeeds; saveQrcodeImage returns early while it is empty,
     * and it also supplies the saved file's name.
     */
    private String shareUrl = "";
    /**
     * Turns shareUrl into the name of the saved JPEG, so an existing file at that path is treated
     * as already saved.
     */
    private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

    private ImageView qrcodeImage;
    /**
     * Container whose rendered appearance is captured as the saved image; the save button passes
     * this view rather than itself.
     */
    private View saveView;

    private View saveImageButton;

    private ImageView appImage;
    private TextView appTitleText;
    private TextView versionText;
    private View layoutAppExtra;
    private View boutView;
    private TextView officialText;
    private TextView authText;
    private TextView payText;
    private TextView developerText;
    private View authTypeView;
    private LinearLayout tagsLayout;


    /**
     * Looks up every view once; it must run after setContentView and before loadPortalModel, since
     * binding writes straight into these fields.
     */
    private void initViews() {
        qrcodeImage = (ImageView) findViewById(R.id.im_qrcode_preview);
        saveView = findViewById(R.id.ll_save_view);
        saveImageButton = findViewById(R.id.tv_qrcode_saveimage);
        saveImageButton.setOnClickListener(this);

        appImage = (ImageView) findViewById(R.id.detail_app_img);
        appTitleText = (TextView) findViewById(R.id.portal_app_title_txt);
        versionText = (TextView) findViewById(R.id.portal_ver_txt);

        layoutAppExtra = findViewById(R.id.layout_app_extra);
        boutView = layoutAppExtra.findViewById(R.id.tv_bout);
        officialText = (TextView) findViewById(R.id.tv_official);
        authText = (TextView) findViewById(R.id.tv_auth);
        payText = (TextView) findViewById(R.id.tv_pay);
        developerText = (TextView) findViewById(R.id.head_tv_developer);
        authTypeView = findViewById(R.id.include_auth_type);
        tagsLayout = (LinearLayout) findViewById(R.id.app_center_list_item_label);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.ext_257);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_share_qrcode);

        // Order matters: the title bar and view lookups must be done before loadPortalModel binds
        // data or starts the share URL request.
        initTitleBar(this);
        initViews();
        loadPortalModel();
    }

    /**
     * Without the serializable extra the page stays empty: there is no header binding, no URL
     * request and so no QR code.
     */
    private void loadPortalModel() {
        mPortalModel = (PortalModel) getIntent().getSerializableExtra("extra_portal_model");
        if (mPortalModel != null) {
            bindPortalModel(mPortalModel);
            updateExtraVisibility(mPortalModel);
            requestShareUrl();
        }
    }

    /**
     * Does nothing for a null view or before shareUrl is known. Otherwise it shows the loading
     * dialog and hands a callback to TaskManager, where run performs saveImage and success or fail
     * dismisses the dialog and reports the outcome.
     */
    private void saveQrcodeImage(final View v) {
        if (v == null || StringUtils.isStringEmpty(shareUrl)) {
            return;
        }

        LoadingDialogHelper.getInstance().showDialog(this, getString(R.string.ext_258));

        TaskManager.TaskCallback requestCallback = new TaskManager.TaskCallback<String>() {

            // Rendered from the view when the callback object is built, before TaskManager.request
            // is called, so the snapshot matches the screen at tap time.
            Bitmap bitmap = BitmapUtils.getViewBitmap(v);

            // Flags written by saveImage and read by showResult to choose the toast.
            boolean fileExists = false;
            boolean saved = false;

            @Override
            public void fail(String s, AbsException e) {
                handleError(s, e);
            }

            // Any failure reported by TaskManager dismisses the dialog and shows the same error
            // toast.
            public void handleError(String s, AbsException e) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(MelvenixApplication.getContext(), getString(R.string
                        .ext_262));
            }

            // Maps the flags to one of three toasts: saved and already on disk, newly saved, or
            // not saved.
            public void showResult(String s) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (saved) {
                    if (fileExists) {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), getString(R
                                .string.ext_259));
                    } else {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), getString(R
                                .string.ext_260));
                    }
                } else {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), getString(R.string
                            .ext_261));
                }
            }

            // Builds DCIM/Camera/<generated name>.jpg on external storage and follows one of three
            // paths. An existing file is only rescanned and counted as saved, and a missing
            // snapshot counts as not saved. Otherwise the bitmap is written through
            // BitmapUtils.saveBitmap, and a non-empty returned path marks success.
            public void saveImage(String s) throws AbsException {
                String tempFilePath = fileNameGenerator.generate(shareUrl);

                String filePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" +
                        File
                                .separator + "Camera" + File.separator + tempFilePath + ".jpg";

                File file = new File(filePath);
                if (file.exists()) {
                    // The media scanner broadcast asks the system to index the file so gallery
                    // apps list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    MelvenixApplication.getContext().sendBroadcast(intent);
                    fileExists = true;
                    saved = true;
                } else if (bitmap == null) {
                    saved = false;
                } else {
                    String sdcardPath = BitmapUtils.saveBitmap(tempFilePath, 90, bitmap);
                    if (StringUtils.isStringEmpty(sdcardPath)) {
                        saved = false;
                    } else {
                        saved = true;
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        MelvenixApplication.getContext().sendBroadcast(intent);
                    }
                    // Recycled whether or not the write worked, so the bitmap is not usable
                    // afterwards.
                    bitmap.recycle();
                }
            }

            @Override
            public void run(String s) throws AbsException {
                saveImage(s);
            }

            @Override
            public void success(String s) {
                showResult(s);
            }
        };

        TaskManager.request(null, requestCallback);
    }

    /**
     * Called only from loadPortalModel after its null check, which matters because setParams reads
     * mPortalModel's app id. On success it stores the URL and starts the QR encoder. Errors are
     * ignored, which leaves both the QR image and shareUrl empty, so saving stays disabled.
     */
    private void requestShareUrl() {
        CombineAppUrlRequest request = new CombineAppUrlRequest(new NetworkResponse2.RequestCallback<CombineAppUrlRequest.CombineAppUrlResult>() {
            @Override
            protected void onSuccess(CombineAppUrlRequest.CombineAppUrlResult combineAppUrlResult) {
                handleResult(combineAppUrlResult);
            }

            @Override
            protected void onError(NetworkException e) {

            }

            protected void handleResult(CombineAppUrlRequest.CombineAppUrlResult combineAppUrlResult) {
                shareUrl = combineAppUrlResult.url;
                // Width and height are both 176dp converted to pixels, so the code is square; the
                // last argument is null.
                ScanListener qrcodeEncoder = QrcodeEncoder.newGenerator(AppShareQRCodeActivity.this,
                        DensityUtils.dipToPx(AppShareQRCodeActivity.this, 176.0F),
                        DensityUtils.dipToPx(AppShareQRCodeActivity.this, 176.0F),
                        shareUrl, (Bitmap) null);

                qrcodeEncoder.registerListener(new QrcodeCallback() {
                    @Override
                    public void onScanError(String errorMsg) {

                    }

                    @Override
                    public void onScanComplete() {

                    }

                    @Override
                    public void onScanProgress(int progress, Object obj) {
                        // The encoder reports its result through onScanProgress, passing the
                        // Bitmap as the Object argument; showQrcode handles a null.
                        Bitmap bitmap = (Bitmap) obj;
                        showQrcode(bitmap);
                    }
                });
            }
        });
        request.setParams(mPortalModel.getAppId());
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Hides the extra info block and shows the pay label only when FIsFree equals 1.
     */
    private void updateExtraVisibility(PortalModel p) {
        if(p == null) {
            return;
        }

        if (layoutAppExtra.getVisibility() != View.GONE) {
            layoutAppExtra.setVisibility(View.GONE);
        }

        if (p.FIsFree == 1) {
            payText.setVisibility(View.VISIBLE);
        } else {
            payText.setVisibility(View.GONE);
        }
        if (p.fIsBout == true) {
            boutView.setVisibility(View.GONE);
        } else {
            if (boutView.getVisibility() != View.GONE) {
                boutView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the header from the model; blank values and the literal text "null" are treated as
     * missing.
     */
    private void bindPortalModel(PortalModel p) {
        ImageLoader.loadImageWithTransforms(this, p.getAppLogo(),
                appImage, R.drawable.app_img_app_normal, true);

        String appName = p.getAppName();
        String appClientVersion = p.getAppClientVersion();
        p.getAppNote();

        // A name that is empty or "null" clears the title but keeps it visible, unlike the version
        // below, which is hidden.
        if (StringUtils2.isNotEmpty(appName) && !"null".equals(appName)) {
            appTitleText.setText(appName);
        } else {
            appTitleText.setText("");
        }
        if (StringUtils2.isNotEmpty(appClientVersion) && !"null".equals(appClientVersion)) {
            versionText.setText(appClientVersion);
        } else {
            versionText.setText("");
            versionText.setVisibility(View.GONE);
        }

        // Falls back to a fixed resource string when the model has no domain name.
        if (!StringUtils2.isNullOrBlank(p.domainName)) {
            developerText.setText(p.domainName);
        } else {
            developerText.setText(CursorUtils.getStringById(R.string.app_detail_5));
        }
        // 未认证0,已认证应用1
        if (p.authType == 0) {
            authText.setVisibility(View.VISIBLE);
            officialText.setVisibility(View.GONE);
        } else if (p.authType == 1) {
            authText.setVisibility(View.GONE);
            officialText.setVisibility(View.VISIBLE);
        } else {
            authTypeView.setVisibility(View.INVISIBLE);
            authText.setVisibility(View.GONE);
            officialText.setVisibility(View.GONE);
        }

        authTypeView.setVisibility(View.GONE);

        // Shows at most three tags, reusing existing child TextViews and inflating new ones as
        // needed. Example: with three children and two tags, children 0 and 1 are filled and then
        // one view is removed from index 2. With five tags, three children are filled and none are
        // removed.
        if (p.getTags() != null && p.getTags().length > 0) {
            tagsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < p.getTags().length && i < 3; ++i) {
                TextView textView = (TextView) tagsLayout.getChildAt(i);

                if (textView == null) {
                    textView = (TextView) LayoutInflater.from(this).inflate(R.layout.common_tag, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    tagsLayout.addView(textView, params);
                }
                textView.setText(p.getTags()[i]);
            }

            int childCount = tagsLayout.getChildCount();
            if (childCount > p.getTags().length) {
                tagsLayout.removeViews(p.getTags().length, childCount - p.getTags().length);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null bitmap leaves the image unset and shows a placeholder background instead.
     */
    private void showQrcode(Bitmap bitmap) {
        if (bitmap != null) {
            qrcodeImage.setImageBitmap(bitmap);
        } else {
            qrcodeImage.setBackgroundResource(R.drawable.common_img_place_pic);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the save button is handled; it saves the saveView container, not the button itself.
        switch (view.getId()) {
            case R.id.tv_qrcode_saveimage:
                saveQrcodeImage(saveView);
                break;
            default:
                break;
        }
    }
}
