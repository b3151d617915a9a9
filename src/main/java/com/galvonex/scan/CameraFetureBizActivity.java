/*
 * Runs a camera screen that decodes QR codes and recognizes business cards, chosen by a mode read
 * from the launching intent: 0 for QR only, 1 for card only, and 2 for both behind two tabs.
 * onCreate checks the login, reads the extras, finds the views and builds a CaptureManager with
 * this activity as its listener. onSurfaceReady asks for the CAMERA permission; once granted, it
 * opens the camera and lays out the views for the mode. onCameraOpened then builds the
 * BusinessCardScanner and the pulsing tip animator, which the tab switch, capture button, touch
 * tap and album result all depend on. QR text from the live preview or from an album image is
 * passed to QrcodeEncoder, and the fields mode, currentScanType and firstLayout are shared by
 * every step.
 */
package com.galvonex.scan;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.view2.CardViewfinderView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.EditionUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.qrcode.QrCodeResult;
import com.galvonex.qrcode.a.CaptureControl;
import com.galvonex.qrcode.a.CaptureManager;
import com.galvonex.qrcode.a.FinishListener;
import com.galvonex.qrcode.a.ScanListener;
import com.galvonex.scan.businesscard.BusinessCardScanner;
import com.galvonex.scan.businesscard.ScanHost;
import com.galvonex.scan.callback.QrcodeCallback;
import com.galvonex.scan.decode.QrcodeEncoder;
import com.galvonex.scan.preview.QrCodeForegroundPreview;

import java.io.File;
import java.util.List;

import ru.truba.touchgallery.integration.GlideCacheFiles;
import ru.truba.touchgallery.model.MediaItem;

/**
 * Serves as ScanListener for the QR capture and as ScanHost.Listener for the card scanner, so both
 * pipelines report back into the same view state.
 */
public class CameraFetureBizActivity extends MelveNixFragmentActivity implements OnClickListener,
        OnTouchListener, ScanListener, ScanHost.Listener {
    private SurfaceView previewView;
    private CardViewfinderView cardViewfinderView;
    private ImageView scanBarImage;
    private ImageView lightOpenImage;
    private TextView lightText;
    private LinearLayout lightLayout;
    private QrCodeForegroundPreview qrViewfinderView;
    private RelativeLayout rootLayout;
    private LinearLayout multiLayout;
    private TextView codeTabView;
    private TextView cardTabView;
    private TextView takePhotoTipView;
    /**
     * Built in initView as a CaptureManager, and onCameraOpened casts it back to that class, so
     * giving it another implementation would break that cast.
     */
    CaptureControl cameraHelper;
    /**
     * Stays null until onCameraOpened; switchToQrMode, the capture button and the card album
     * result all dereference it.
     */
    private BusinessCardScanner controller;
    /**
     * Pulses the take-photo tip; it is null until onCameraOpened runs, and pauseScan checks for
     * that.
     */
    private ObjectAnimator fadeAnimator;
    private ImageView captureButton;
    /**
     * 0 means QR only, 1 card only, 2 both with tabs; readIntentExtras forces it to 0 when the
     * team setting showCamcard is not 1, and in mixed edition mode 2 also falls back to 0.
     */
    private int mode = 0;
    /**
     * Holds the torch state last applied by setFlashlight; it keeps its old value when setTorch
     * throws.
     */
    private boolean lightOn;
    /**
     * 0 is the QR tab and 1 the card tab; it is read together with mode 2, and its first value
     * comes from multiSelectMode.
     */
    private int currentScanType = 0;
    /**
     * Defaults to 1 when the extra is absent, and it only matters in mode 2 on the first layout
     * and in the mixed-edition check.
     */
    private int multiSelectMode;//1：二维码扫描模式，2：名片扫描模式

    private static final String TAG = CameraFetureBizActivity.class
            .getSimpleName();
    /**
     * Defaults to 301 when the intent has no from_type, and it is passed unchanged to
     * BusinessCardScanner.
     */
    private int bizType;//业务类型
    /**
     * Null when the launcher did not set it; forwarded to QrcodeEncoder for both live and album QR
     * scans.
     */
    private String sourceTypeKey;

    /**
     * Both the confirm button and cancelling the dialog go to a FinishListener built on this
     * activity, so dismissing it either way leads to the same action.
     */
    private void showCameraErrorDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.app_name));
        b.setMessage(getString(R.string.msg_camera_framework_bug));
        b.setPositiveButton(R.string.confirm, new FinishListener(this));
        b.setOnCancelListener(new FinishListener(this));
        b.show();
    }

    /**
     * mode and multiSelectMode must be read before checkMixedMode, which tests both, and the
     * showCamcard check runs last so it overrides whatever that check left; for example, mode_tag
     * 2 with showCamcard 0 ends as mode 0.
     */
    private void readIntentExtras() {
        bizType = CameraFetureBizActivity.this.getIntent().getIntExtra("from_type", 301);
        System.out.println("jordan : typeBiz" + bizType);
        sourceTypeKey = CameraFetureBizActivity.this.getIntent().getStringExtra("intent_is_from_type_key");
        mode = getIntent().getIntExtra("mode_tag", 0);
        multiSelectMode = getIntent().getIntExtra("select_multi_mode", 1);
        // multiSelectMode 2 opens on the card tab (1), and any other value, including the default
        // 1, opens on the QR tab (0).
        currentScanType = multiSelectMode == 2 ? 1 : 0;
        checkMixedMode();

        if (TeamSettings.getIntSetting("showCamcard") != 1) {
            mode = 0;
        }
    }

    /**
     * Opens card-only mode 1 for a result; the title extra is set only for a non-empty title, and
     * initView puts it on the title bar.
     */
    public static void launchWithTitle(Activity activity, int requestCode, int fromType, String title) {
        Intent intent = new Intent(activity, CameraFetureBizActivity.class);
        intent.putExtra("from_type", fromType);
        if (title != null && !StringUtils2.isEmpty(title)) {
            intent.putExtra("title_bar_name", title);
        }
        intent.putExtra("mode_tag", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    private void prepareState() {
    }

    /**
     * Fades the tip from alpha 1.0 to 0.2 over 1300 ms and back, repeating without end, because -1
     * is ValueAnimator.INFINITE; it is only built here, and resumeScan starts it.
     */
    private void initFadeAnimator() {
        fadeAnimator = ObjectAnimator.ofFloat(takePhotoTipView, "alpha", 1.0f, 0.2f);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.setRepeatCount(-1);
        fadeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        fadeAnimator.setDuration(1300);
    }

    /**
     * In the mixed edition, card-only mode shows a toast and finishes, while the combined mode
     * drops to QR-only and shows a toast only when the card tab was asked for.
     */
    private void checkMixedMode() {
        //混合云不支持名片识别
        if (EditionUtils.isMixed()) {

            if (mode == 1) {
                //名片Toast提示
                ToastUtils.showShortToast(this, CursorUtils.getStringById(R.string.multicloud_not_support_card_recognize));
                // finish does not return from onCreate, so initView still runs after this call.
                finish();
            }

            // 模式的切换
            if (mode == 2) {
                if (multiSelectMode == 2) {
                    ToastUtils.showShortToast(this, CursorUtils.getStringById(R.string.multicloud_just_support_qrcode_recognize));
                }
                // currentScanType may still be 1 here, but every mode 0 path ignores it.
                mode = 0;
            }
        }
    }

    /**
     * The card scanner is paused before the fade so it stops shooting while the QR view returns;
     * the card viewfinder fades out over 200 ms, its end swaps visibility and starts the fade-in,
     * and decoding restarts when that fade-in starts.
     */
    private void switchToQrMode() {
        takePhotoTipView.setVisibility(View.GONE);
        controller.onPause();
        titleBar.setTopTitle(R.string.qrcode_scan);
        styleQrTabActive();
        lightLayout.setVisibility(View.VISIBLE);

        final ObjectAnimator out = ObjectAnimator.ofFloat(cardViewfinderView, "alpha", 1.0f, 0.0f);
        out.setDuration(200);
        final ObjectAnimator in = ObjectAnimator
                .ofFloat(qrViewfinderView, "alpha", 0.0f, 1.0f);
        in.setDuration(200);
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Re-checked because the user may tap the card tab during the 200 ms fade-out,
                // which would already have set currentScanType back to 1.
                if (currentScanType == 0) {
                    scanBarImage.setVisibility(View.VISIBLE);
                    cameraHelper.restartDecoding();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                qrViewfinderView.setVisibility(View.VISIBLE);
                cardViewfinderView.setVisibility(View.GONE);
                in.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        out.start();
    }


    /**
     * The fade path stops QR decoding as the QR viewfinder starts fading, swaps visibility when it
     * ends, then fades the card viewfinder in and resumes the card scanner if the card tab is
     * still selected.
     */
    private void switchToCardMode() {
        lightLayout.setVisibility(View.GONE);
        titleBar.setTopTitle(R.string.business_card_recognize);
        styleCardTabActive();

        // The else branch does the same decoding stop and visibility swap at once, with no
        // animation and without resuming the card scanner or showing the tip.
        if (!firstLayout || currentScanType != 1) {
            final ObjectAnimator out = ObjectAnimator.ofFloat(qrViewfinderView, "alpha", 1.0f, 0.0f);
            out.setDuration(200);
            final ObjectAnimator in = ObjectAnimator
                    .ofFloat(cardViewfinderView, "alpha", 0.0f, 1.0f);
            in.setDuration(200);
            in.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // onClick sets currentScanType to 1 only after this method returns, and the
                    // user may switch back within the 400 ms of both fades, so the tab is checked
                    // again here.
                    if (currentScanType == 1) {
                        takePhotoTipView.setVisibility(View.VISIBLE);
                        controller.onResume();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Stopping decoding as the QR view starts fading keeps a late QR result from
                    // arriving while the card viewfinder appears.
                    cameraHelper.stopDecoding();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    scanBarImage.setVisibility(View.GONE); // don't draw anymore
                    qrViewfinderView.setVisibility(View.GONE);
                    cardViewfinderView.setVisibility(View.VISIBLE);
                    in.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            out.start();
        } else {
            cameraHelper.stopDecoding();
            scanBarImage.setVisibility(View.GONE); // don't draw anymore
            qrViewfinderView.setVisibility(View.GONE);
            cardViewfinderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The active tab gets color fc5 and the focus drawable, the other gets fc6 and the normal one;
     * styleCardTabActive mirrors this and the two must change together.
     */
    private void styleQrTabActive() {
        cardTabView.setTextColor(getResources().getColor(R.color.fc6));
        codeTabView.setTextColor(getResources().getColor(R.color.fc5));
        setTabDrawable(cardTabView, R.drawable.scan_btn_card_normal);
        setTabDrawable(codeTabView, R.drawable.scan_btn_code_focus);
    }

    private void styleCardTabActive() {
        cardTabView.setTextColor(getResources().getColor(R.color.fc5));
        codeTabView.setTextColor(getResources().getColor(R.color.fc6));
        setTabDrawable(cardTabView, R.drawable.scan_btn_card_focus);
        setTabDrawable(codeTabView, R.drawable.scan_btn_code_normal);
    }

    /**
     * Written by onTouch; the tap test compares horizontal travel from the down point and checks
     * the up point against the crop rectangle.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchX;
    private float touchY;

    /**
     * Runs from the permission-granted callback right after openCamera; the three mode blocks are
     * independent ifs, and the top-right listener assigned after them is the one left in effect
     * for every mode.
     */
    private void setupViewsByMode() {
        if (mode == 0) {
            scanBarImage.setVisibility(View.VISIBLE);
            lightOpenImage.setVisibility(View.VISIBLE);
            lightText.setVisibility(View.VISIBLE);
            cardViewfinderView.setVisibility(View.GONE);
            qrViewfinderView.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.GONE);
            lightLayout.setVisibility(View.VISIBLE);
            titleBar.setTopTitle(getResources().getString(R.string.scan_title));
            titleBar.setTopRightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("max", 1);
                    intent.setClass(CameraFetureBizActivity.this, MultiImageChooseActivity.class);
                    CameraFetureBizActivity.this.startActivityForResult(intent, 102);
                }
            });
        }
        if (mode == 1) {
            scanBarImage.setVisibility(View.GONE);
            lightOpenImage.setVisibility(View.GONE);
            lightText.setVisibility(View.GONE);
            cardViewfinderView.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            qrViewfinderView.setVisibility(View.GONE);
            lightLayout.setVisibility(View.GONE);
            titleBar.setTopTitle(getResources().getString(R.string.scan_title));
        }
        if (mode == 2) {
            //扫二维码/名片模式
            multiLayout.setVisibility(View.VISIBLE);
            cardViewfinderView.finishScan();
            if (currentScanType == 0) {
                cardViewfinderView.setVisibility(View.GONE);
                qrViewfinderView.setVisibility(View.VISIBLE);
            } else {
                cardViewfinderView.setVisibility(View.VISIBLE);
                qrViewfinderView.setVisibility(View.GONE);
            }
            // The title follows the current tab, and on the first layout the branches below also
            // style the matching tab.
            titleBar.setTopTitle(
                    currentScanType == 0 ?
                            CursorUtils.getStringById(R.string.titlebar_popupwinodw_item_saoyisao) :
                            CursorUtils.getStringById(R.string.titlebar_popupwinodw_item_scan_card_sdk));
            // Because currentScanType was derived from multiSelectMode, these first-layout
            // branches agree with the title above; only the QR branch shows the flashlight
            // controls.
            if (firstLayout && multiSelectMode == 2) {
                titleBar.setTopTitle(CursorUtils.getStringById(R.string.titlebar_popupwinodw_item_scan_card_sdk));
                styleCardTabActive();
            } else if (firstLayout && multiSelectMode == 1) {
                titleBar.setTopTitle(CursorUtils.getStringById(R.string.titlebar_popupwinodw_item_saoyisao));
                lightLayout.setVisibility(View.VISIBLE);
                styleQrTabActive();
            }
            // firstLayout makes this one-shot so later calls do not stack margins or re-register
            // the touch listener; for example, at density 3 with multiLayout 150 px high, the
            // bottom margin becomes 192 + 150 = 342 px, lifting the flashlight controls above the
            // tabs.
            if (firstLayout) {
                firstLayout = false;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lightLayout.getLayoutParams();
                // multiLayout's measured height comes from adjustViewfinderMerger, which measures
                // it in mode 2 during initView.
                int bottom = DensityUtils.dipToPx(this, 64.0f) + multiLayout.getMeasuredHeight();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.bottomMargin, layoutParams.rightMargin, bottom);
                lightLayout.setLayoutParams(layoutParams);
                cardViewfinderView.setOnTouchListener(this);

                // Places the tip at the vertical centre of the crop rectangle; a crop from 300 to
                // 900 px gives a top margin of 600 px.
                RectF cropRect = cardViewfinderView.getCropRect();
                int tipViewTop = (int) ((cropRect.top + cropRect.bottom) / 2);
                ViewGroup.MarginLayoutParams tipLayoutParams = (ViewGroup.MarginLayoutParams) takePhotoTipView.getLayoutParams();
                tipLayoutParams.setMargins(tipLayoutParams.leftMargin, tipViewTop, tipLayoutParams.rightMargin, tipLayoutParams.bottomMargin);
                takePhotoTipView.setRotation(90);
            }
        }
        // Both branches open MultiImageChooseActivity for a single image; QR cases use request
        // code 102 and card cases 101, and onActivityResult routes on that code, with mode 2
        // deciding by the tab active at tap time.
        titleBar.setTopRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0 || (mode == 2 && currentScanType == 0)) {
                    Intent intent = new Intent();
                    intent.putExtra("max", 1);
                    intent.setClass(CameraFetureBizActivity.this, MultiImageChooseActivity.class);
                    CameraFetureBizActivity.this.startActivityForResult(intent, 102);
                }
                if (mode == 1 || (mode == 2 && currentScanType == 1)) {
                    /** 添选择指定图片，支持单选 **/
                    Intent intent = new Intent();
                    intent.putExtra("max", 1);
                    intent.setClass(CameraFetureBizActivity.this, MultiImageChooseActivity.class);
                    CameraFetureBizActivity.this.startActivityForResult(intent, 101);
                }
            }
        });

    }

    /**
     * Opens QR-only mode 0 with plain startActivity, so no result comes back.
     */
    public static void launchScan(Activity activity) {
        Intent intent = new Intent(activity, CameraFetureBizActivity.class);
        intent.putExtra("mode_tag", 0);
        activity.startActivity(intent);
    }

    // 启动 namecard 页面
    public static void launchCardRecognize(Activity activity) {
        // Card-only mode 1 with no from_type, so bizType falls back to 301; no result is returned.
        Intent intent = new Intent(activity, CameraFetureBizActivity.class);
        intent.putExtra("mode_tag", 1);
        activity.startActivity(intent);
    }

    /**
     * Passes a null title, so launchWithTitle omits the title extra.
     */
    public static void launchWithType(Activity activity, int requestCode, int fromType) {
        launchWithTitle(activity, requestCode, fromType, null);
    }

    /**
     * Bounds are set from the drawable's minimum size because setCompoundDrawables draws nothing
     * without bounds; the icon sits above the tab text.
     */
    private void setTabDrawable(TextView tabView, int resid) {
        Drawable firstGuideIcon = getResources().getDrawable(resid);
        firstGuideIcon.setBounds(0, 0, firstGuideIcon.getMinimumWidth(),
                firstGuideIcon.getMinimumHeight());
        tabView.setCompoundDrawables(null, firstGuideIcon, null, null);
    }

    /**
     * Stays true until the first mode 2 layout in setupViewsByMode; switchToCardMode also reads
     * it.
     */
    private boolean firstLayout = true;

    /**
     * The layout and title bar must exist before adjustViewfinderMerger measures captureButton,
     * multiLayout and titleBar, and CaptureManager is built last, after every view it receives is
     * found.
     */
    private void initView() {
        setContentView(R.layout.act_camera_layout);
        initTitleBar(this);

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        cardViewfinderView = (CardViewfinderView) findViewById(R.id.card_viewfinder_view);
        scanBarImage = (ImageView) findViewById(R.id.iv_scan_bar);
        lightOpenImage = (ImageView) findViewById(R.id.iv_qrcode_light_open);
        lightText = (TextView) findViewById(R.id.tv_qrcode_light_text);
        lightLayout = (LinearLayout) findViewById(R.id.ll_light);
        qrViewfinderView = (QrCodeForegroundPreview) findViewById(R.id.qr_viewfinder_view);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        multiLayout = (LinearLayout) findViewById(R.id.ll_bottom_multi);
        codeTabView = (TextView) findViewById(R.id.tv_code);
        cardTabView = (TextView) findViewById(R.id.tv_card);
        takePhotoTipView = (TextView) findViewById(R.id.tv_click_take_photo_tip);
        lightOpenImage.setOnClickListener(this);
        captureButton = (ImageView) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        codeTabView.setOnClickListener(this);
        cardTabView.setOnClickListener(this);
        adjustViewfinderMerger();

        //通过intent的“title_bar_name”来配置view的title
        String titleName = this.getIntent().getStringExtra("title_bar_name");
        if (!StringUtils2.isEmpty(titleName)) {
            this.titleBar.setTopTitle(titleName);
        }
        lightOpenImage.setOnClickListener(this);
        // Receives this activity as its listener, so surface and camera callbacks arrive in
        // onSurfaceReady, onCameraOpened and onCameraError.
        cameraHelper = new CaptureManager(this, previewView, qrViewfinderView,
                scanBarImage, this);
    }

    /**
     * The icon and text show the action of the next tap, so turning the light on shows the close
     * image; lightOn is stored only after setTorch returns, and a thrown exception leaves it
     * unchanged and shows a toast.
     */
    private void setFlashlight(boolean lightOn) {
        try {
            if (lightOn) {
                lightOpenImage.setImageResource(R.drawable.qrcode_scan_light_close);
                lightText.setText(getResources().getString(
                        R.string.qrcode_scan_light_close));
            } else {
                lightOpenImage.setImageResource(R.drawable.qrcode_scan_light_open);
                lightText.setText(getResources().getString(
                        R.string.qrcode_scan_light_open));
            }
            TrackUtils.reportWithLabel("scan_flashlight",
                    lightOn ? "打开" : "关闭");
            cameraHelper.setTorch(lightOn);
            this.lightOn = lightOn;
        } catch (Exception e) {
            ToastUtils.showShortToast(this,
                    CursorUtils.getStringById(R.string.qrcode_scan_open_flashlight_error));
        }


    }

    /**
     * Opens card-only mode 1 with from_type 300 and returns a result to the caller.
     */
    public static void launchPhotoRecognize(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CameraFetureBizActivity.class);
        intent.putExtra("from_type", 300);
        intent.putExtra("mode_tag", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a loading dialog first; onScanProgress and onScanError dismiss it, and onScanError
     * also shows a toast.
     */
    private void recognizeImage(String path) {
        LoadingDialogHelper.getInstance().showDialog(this, CursorUtils.getStringById(R.string.recognizing));
        QrcodeEncoder.newImageScanner(this, path, sourceTypeKey).registerListener(new QrcodeCallback() {
            @Override
            public void onScanProgress(int dataId, Object result) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            @Override
            public void onScanError(String error) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToast(CameraFetureBizActivity.this, getString(R.string.toast_2));
            }

            @Override
            public void onScanComplete() {
                
            }
        });
    }

    /**
     * Measures with UNSPECIFIED specs because nothing is laid out yet during initView; for
     * example, a 180 px capture button with a 40 px bottom margin and a 144 px title bar gives
     * setMerger(144, 220), while mode 0 measures nothing here, leaves the bottom at 0 and takes
     * whatever height titleBar already has.
     */
    public void adjustViewfinderMerger() {

        int bottomMerger = 0;
        if (this.mode == 1) {
            int widMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            this.captureButton.measure(widMeasureSpec, heightMeasureSpec);
            RelativeLayout.LayoutParams lpToolbar = (RelativeLayout.LayoutParams) this.captureButton.getLayoutParams();
            int cameraH = this.captureButton.getMeasuredHeight();
            bottomMerger = cameraH + lpToolbar.bottomMargin + 0;

            this.titleBar.measure(widMeasureSpec, heightMeasureSpec);

        } else if (mode == 2) {
            int widMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            multiLayout.measure(widMeasureSpec, heightMeasureSpec);
            RelativeLayout.LayoutParams lpToolbar = (RelativeLayout.LayoutParams) multiLayout.getLayoutParams();
            int cameraH = multiLayout.getMeasuredHeight();
            bottomMerger += cameraH + lpToolbar.bottomMargin;
            this.titleBar.measure(widMeasureSpec, heightMeasureSpec);
        }
        int topMerger = this.titleBar.getMeasuredHeight();
        this.cardViewfinderView.setMerger(topMerger, bottomMerger);
    }

    /**
     * Hands the decoded text to QrcodeEncoder; decoding is requested again only in onScanComplete,
     * while an error only shows a toast.
     */
    @Override
    public void onScanResult(QrCodeResult textResult) {
        QrcodeEncoder.newScannerWithText(this, textResult, sourceTypeKey).registerListener(new QrcodeCallback() {
            @Override
            public void onScanProgress(int dataId, Object result) {

            }

            @Override
            public void onScanError(String error) {
                ToastUtils.showShortToast(CameraFetureBizActivity.this, getString(R.string.toast_1));
            }

            @Override
            public void onScanComplete() {
                cameraHelper.requestDecode();
            }
        });
    }

    /**
     * Asks for CAMERA with request code 1003; granting opens the camera and lays out the views,
     * and denial shows a toast and finishes.
     */
    @Override
    public void onSurfaceReady() {
        requestPermissions(1003, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                //开启相机
                cameraHelper.openCamera();
                //初始化页面的基本设置
                setupViewsByMode();
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                ToastUtils.showShortToastById(CameraFetureBizActivity.this, R.string.permission_fail_camera);
                CameraFetureBizActivity.this.finish();
            }
        }, Manifest.permission.CAMERA);


    }

    /**
     * The fade animator and the card scanner are created here, so resumeScan, pauseScan and the
     * card capture rely on the camera having opened first.
     */
    @Override
    public void onCameraOpened() {
        // The card scanner shoots with the camera that has just opened.
        controller = new BusinessCardScanner(this, ((CaptureManager) cameraHelper).getCameraManager(),
                cardViewfinderView, this, bizType);
        // Mode 1 and the mode 2 card tab stop QR decoding and hide the scan bar, and the card tab
        // also shows the tip and starts the card scanner; every other case keeps the scan bar
        // visible and leaves decoding running.
        initFadeAnimator();
        if (mode == 1) {
            scanBarImage.setVisibility(View.GONE);
            cameraHelper.stopDecoding();
        } else if (mode == 2 && currentScanType == 1) {
            scanBarImage.setVisibility(View.GONE);
            cameraHelper.stopDecoding();
            takePhotoTipView.setVisibility(View.VISIBLE);
            controller.onResume();
        } else {
            scanBarImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any camera failure reported by the capture control ends in the finish dialog.
     */
    @Override
    public void onCameraError() {
        showCameraErrorDialog();
    }

    /**
     * Returns the preview surface's width at index 0 and height at index 1, in pixels, and both
     * are 0 before layout.
     */
    @Override
    public int[] getPreviewSize() {
        int[] size = new int[2];
        size[0] = previewView.getWidth();
        size[1] = previewView.getHeight();
        return size;
    }

    /**
     * Only hides the tab bar; this method itself does not touch the camera.
     */
    @Override
    public void stopPreview() {
        multiLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the pulsing tip animator built in onCameraOpened.
     */
    @Override
    public void resumeScan() {
        fadeAnimator.start();
    }

    /**
     * Skipped while the activity is finishing or before onCameraOpened has built the animator.
     */
    @Override
    public void pauseScan() {
        if (!ActivityUtils.isActivityFinishing(this) && fadeAnimator != null) {
            fadeAnimator.end();
        }
    }

    /**
     * Sets the light style with a cancel text on the left and the album button on the right, whose
     * click setupViewsByMode wires, plus a full-screen bar with status bar padding.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setBtnStyleLight(true);
        titleBar.setLeftBtnText(CursorUtils.getStringById(R.string.act_freecall_failed_tv_cancel_text));
        titleBar.setLeftBtnTextColor(R.color.fc6);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(CursorUtils.getStringById(R.string.album));
        WindowBarUtils.setFullScreenBar(this);
        WindowBarUtils.applyStatusBarPadding(this);

        titleBar.setTitleBgColorAndStyle(R.color.zx_titlebar_bg, false, true);
    }

    /**
     * Acts only on RESULT_OK; code 101 passes the path of the last listed image to the card
     * scanner, so an empty list leaves url as "", and code 102 recognizes the first image as a QR
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                String url = "";
                Bundle result = data.getExtras();
                List<MediaItem> imageList = (List<MediaItem>) result.get("result");
                for (MediaItem mediaItem : imageList) {
                    url = mediaItem.getData();
                }
                controller.recognize(url, false);
            } else if (requestCode == 102) {
                Bundle result = data.getExtras();
                List<MediaItem> imageList = (List<MediaItem>) result.get("result");
                File imageFile = new File(imageList.get(0).getData());
                // new File never returns null, so the Glide cache lookup runs when the picked path
                // does not exist on disk.
                if (imageFile == null || !imageFile.exists()) {
                    imageFile = GlideCacheFiles.getCacheFileForUrl(this, imageList.get(0).getData());
                }
                if (imageFile != null) {
                    recognizeImage(imageFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Tapping the tab that is already active does nothing; currentScanType is updated after the
     * switch call returns, and the animation callbacks read it later.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_capture:
                controller.takePicture();
                break;
            case R.id.iv_qrcode_light_open:
                setFlashlight(!lightOn);
                break;
            case R.id.tv_code:
                if (currentScanType != 0) {
                    switchToQrMode();
                    currentScanType = 0;
                }
                break;
            case R.id.tv_card:
                if (currentScanType != 1) {
                    switchToCardMode();
                    currentScanType = 1;
                }
                break;
        }
    }

    /**
     * Without a login it shows a dialog, starts StartActivity with clear-top and returns before
     * initView, so cameraHelper stays null; onPause and onResume guard against that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountChecks.isLoggedIn()) {
            ToastDisplay.showOkDialog(this, getString(R.string.mobile_checkin_login));
            IntentHelper.startActivityClearTop(this, StartActivity.class);
            return;
        }
        readIntentExtras();
        initView();
        prepareState();

    }

    /**
     * Decoding is stopped only in modes 0 and 2, since mode 1 already stopped it in
     * onCameraOpened; the capture is paused before super.onPause.
     */
    @Override
    protected void onPause() {
        if (cameraHelper != null) {
            if (mode == 0 || mode == 2) {
                cameraHelper.stopDecoding();
            }
            cameraHelper.pause();
        }

        super.onPause();
    }

    /**
     * super.onResume runs first; cameraHelper is null when the login check returned early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cameraHelper != null) {
            cameraHelper.resume();
        }
    }

    /**
     * Returning false outside mode 2's card tab lets the view handle touches; returning true
     * otherwise consumes ACTION_DOWN so ACTION_UP arrives here, and for example a down at x 200
     * and an up at x 230, y 500, inside a crop of 100 to 980 by 300 to 900, travels 30 px, under
     * 50, so it takes the picture and hides the tip, while vertical travel is not measured.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mode != 2 || currentScanType != 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = touchX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchX = event.getX();
                touchY = event.getY();

                RectF cropRect = cardViewfinderView.getCropRect();
                // a short tap inside the crop area takes the picture
                if (Math.abs(touchX - touchDownX) < 50) {
                    if (cropRect.left < touchX && touchX < cropRect.right && cropRect.top < touchY && touchY < cropRect.bottom) {
                        controller.takePicture();
                        takePhotoTipView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
        }
        return true;
    }

}
