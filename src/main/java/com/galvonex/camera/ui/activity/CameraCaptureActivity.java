/*
 * Shows one camera screen that either takes a photo or records a video, chosen by the int capture
 * type read from the launching intent. A value of 1003 builds a CameraPresenter and starts in
 * shoot mode; any other value builds a VideoRecorder and starts in makeVideo mode. onCreate runs
 * initView before readIntentExtras and initCamera, because initCamera switches modes and styles
 * views that initView looks up. The activity passes itself to the controller as the callback that
 * reports saved photos, recording progress, saved videos and errors. Those callbacks, button
 * clicks and sub-activity results drive the captureMode and pendingAction fields, which decide
 * which controls show and what the send and edit buttons do, and results reach the caller through
 * setResult before finish.
 */
package com.galvonex.camera.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;

import com.galvonex.camera.capture.CaptureController;
import com.galvonex.camera.capture.CaptureStep;
import com.galvonex.camera.capture.FlashMode;
import com.galvonex.camera.capture.PhotoAction;
import com.galvonex.camera.capture.RecordCallback;
import com.galvonex.camera.notify.CameraNotifyInfo;
import com.galvonex.camera.preview.CameraPresenter;
import com.galvonex.camera.recorder.VideoRecorder;
import com.galvonex.camera.ui.widget.FlashSwitchPopup;
import com.galvonex.camera.util.ImageSaver;
import com.welrirex.imagechoose.view.customview.CircleProgress;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionDialogs;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相机页面<br>
 * 此页面负责根据 intent 中的数值来控制显示录制视频/拍照
 * 相关逻辑由 presenter 来实现，此类中只处理 xml 解析和控件控制事件
 */
public class CameraCaptureActivity extends SwipeBackActivity implements View.OnClickListener,
        PermissionCallback,
        RecordCallback,
        FlashSwitchPopup.FlashSwitchListener {

    /**
     * Assigned only in initCamera, to either a CameraPresenter or a VideoRecorder, and used only
     * through the CaptureController interface after that, so nothing may call into it before
     * initCamera has run.
     */
    private CaptureController cameraController;

    private ImageView recordButton;
    private ImageView changeCameraButton;
    private ImageView recordPoint;
    private ImageView flashButton;
    private ImageView shootButton;

    private ImageView photoPreview;
    private ImageView holderImage;
    private TextView photoEditHintText;
    private TextView backHintText;
    private TextView recordTimeText;
    private SurfaceView mSurfaceView;
    private ImageView focusTip;

    private CircleProgress progressView;
    private RelativeLayout topOperation;
    private RelativeLayout bottomBar;
    private View cameraHolder;
    private FlashSwitchPopup flashPopup;

    /**
     * Frame animation of the blinking record dot, taken from recordPoint's drawable in initView;
     * it is started when recording starts and stopped on reset and in onDestroy.
     */
    private AnimationDrawable recordPointAnim;

    /**
     * Read from extra_hide_pic_edit; when true, the edit hint stays hidden in showPhoto mode.
     */
    private boolean hidePhotoEdit;
    /**
     * Target file path from the intent, handed to the controller's constructor; it is null when
     * the extra is absent.
     */
    private String outputPath;

    /**
     * 1003 selects photo capture; any other value selects video recording. It stays 1004 when the
     * intent is null or lacks the extra.
     */
    private int captureType = 1004;
    /**
     * Current screen step; every write goes through switchMode except the initial value, so views
     * and mode change together.
     */
    private CaptureStep captureMode = CaptureStep.makeVideo;
    /**
     * Action requested while the photo was not yet saved. onPhotoSaved performs it after a
     * successful save, and it is reset to none when performed or when the editor returns.
     */
    private PhotoAction pendingAction = PhotoAction.none;
    /**
     * Whole seconds taken from the last progress value. It is also sent back to the caller as the
     * video length on request 36.
     */
    int recordedSeconds;            // 当前录制了多少秒
    /**
     * Camera count reported by onOrientationChanged; with 0 or 1, onChangeCamera only shows a
     * toast.
     */
    int cameraCount = 0;

    /**
     * 录制得到的视频大小，单位为 Bytes
     */
    private long videoSize;

    /**
     * 录制得到的视频路径
     */
    private String videoPath;

    /**
     * 录制视频时间 mm:ss
     */
    private String timeText;

    /**
     * 拍照动作执行完标识
     */
    private boolean photoConfirmed;

    /**
     * With no intent the defaults stay: video mode, edit hint shown and a null output path.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        captureType = intent.getIntExtra("extra_camera_capture_type", 1004);
        hidePhotoEdit = intent.getBooleanExtra("extra_hide_pic_edit", false);
        outputPath = intent.getStringExtra("extra_capture_output_path");
    }

    /**
     * Stores the mode and sets the visibility of each control for it; a value outside the three
     * handled steps changes only the field. It returns its argument unchanged. The preview surface
     * is disabled only in showPhoto.
     */
    private CaptureStep switchMode(CaptureStep newMode) {
        captureMode = newMode;
        // step_1 to take a photo
        if (newMode == CaptureStep.shoot) {
            backHintText.setText(R.string.cancel);
            photoEditHintText.setVisibility(View.GONE);
            changeCameraButton.setVisibility(View.VISIBLE);
            shootButton.setVisibility(View.VISIBLE);
            // The same shootButton captures here and sends in showPhoto; onShootClicked chooses
            // the action from captureMode.
            shootButton.setImageResource(R.drawable.bg_shoot);

            progressView.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            hideRecordControls();
            hideHolderViews();
            mSurfaceView.setEnabled(true);
        }

        // step_2 to record a video
        else if (newMode == CaptureStep.makeVideo) {
            backHintText.setText(R.string.cancel);
            photoEditHintText.setVisibility(View.GONE);
            changeCameraButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            shootButton.setVisibility(View.GONE);

            hideHolderViews();
            mSurfaceView.setEnabled(true);
        }
        // step_2 to edit photo
        else if (newMode == CaptureStep.showPhoto) {
            backHintText.setText(R.string.act_complete_video_tv_rephotograph_text);
            // The edit hint appears only after a shot, and only if the intent did not ask to hide
            // it.
            photoEditHintText.setVisibility(hidePhotoEdit ? View.GONE : View.VISIBLE);
            changeCameraButton.setVisibility(View.GONE);
            shootButton.setVisibility(View.VISIBLE);
            shootButton.setImageResource(R.drawable.bg_shoot_send);

            hideHolderViews();
            mSurfaceView.setEnabled(false);
            hideRecordControls();
        }
        return newMode;
    }

    /**
     * 录制完成后打开视频编辑控制页面
     */
    private void openCompleteVideo(int requestCode, String path, long size) {
        videoPath = path;
        videoSize = size;
        CompleteVideoActivity.startForResult(this, path, timeText, size, requestCode);
        resetRecordState();
    }

    /**
     * Photo mode asks only for CAMERA (request 1002). Video mode asks for RECORD_AUDIO (1001), and
     * onPermissionsGranted then chains the CAMERA request. The controller is created right after
     * the request, not in the grant callback. updateFlashButton has to come after that creation
     * because it queries the controller.
     */
    private void initCamera() {
        boolean isStartWithCamera = (captureType == 1003);
        setShootMode(isStartWithCamera);
        applyBottomBarStyle(isStartWithCamera);
        // 启动获取相机权限
        if (isStartWithCamera) {
            requestPermissions(1002, this, Manifest.permission.CAMERA);
            WindowBarUtils.setNavigationBarColor2(this, ResourcesCompat.getColor(getResources(), R.color.black, null));
            cameraController = new CameraPresenter(this, outputPath, this);
        } else {
            requestPermissions(1001, this, Manifest.permission.RECORD_AUDIO);
            WindowBarUtils.setTranslucentStatusFlag(this);
            cameraController = new VideoRecorder(this, outputPath, this);
        }
        updateFlashButton(false);
    }

    private void hideRecordControls() {
        recordTimeText.setVisibility(View.GONE);
        recordPoint.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        recordButton.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        shootButton.setOnClickListener(this);
        backHintText.setOnClickListener(this);
        photoEditHintText.setOnClickListener(this);
    }

    /**
     * Returns the record button, progress ring, timer text and blinking dot to their idle state.
     * It also works when nothing is recording, because the animation is stopped only if it is
     * running.
     */
    private void resetRecordState() {
        timeText = "00:00";
        recordButton.setImageResource(R.drawable.shape_video_start);
        progressView.setProgress(0);
        recordButton.setEnabled(true);
        recordPoint.setVisibility(View.GONE);
        recordTimeText.setText(timeText);
        recordTimeText.setVisibility(View.GONE);
        if (recordPointAnim.isRunning()) {
            recordPointAnim.stop();
        }
    }

    private void hideHolderViews() {
        cameraHolder.setVisibility(View.GONE);
        photoPreview.setVisibility(View.GONE);
        holderImage.setVisibility(View.GONE);
    }

    /**
     * Clears the confirmed flag and the controller's output path, goes back to shoot mode and
     * refreshes the flash button, which isPhotoEditMode kept disabled while the photo was shown.
     */
    private void retakePhoto() {
        photoConfirmed = false;
        cameraController.setOutputPath(null);
        cameraController.getVideoSize();
        switchMode(CaptureStep.shoot);
        updateFlashButton(false);
    }

    /**
     * 拍照与结果回传管理
     */
    private void onShootClicked() {
        // Only photo mode reacts; in video mode switchMode hides this button. In shoot mode the
        // click goes to the controller's resume(). In showPhoto it tries to return the photo.
        if (captureType == 1003) {
            if (captureMode == CaptureStep.shoot) {
                cameraController.resume();
            } else if (captureMode == CaptureStep.showPhoto) {
                // return result
                confirmPhotoOrPrompt();
            }
        }
    }

    /**
     * If the photo is not saved yet, this records send as the pending action and shows a loading
     * dialog, which onPhotoSaved later dismisses before finishing. While that dialog is showing,
     * further taps change nothing, so the first requested action wins.
     */
    private void confirmPhotoOrPrompt() {
        if (!photoConfirmed) {
            if (!LoadingDialogHelper.getInstance().isShowing()) {
                pendingAction = PhotoAction.send;
                LoadingDialogHelper.getInstance().showDialog(this, SystemUtils.getString2(R.string.ext_258));
            }
        } else {
            finishWithPhoto();
        }
    }

    /**
     * Returns the controller's output path under extra_capture_file_return. If the path is empty
     * or the file is missing, the activity stays open and returns nothing, though pendingAction is
     * already cleared.
     */
    private void finishWithPhoto() {
        pendingAction = PhotoAction.none;
        String path = cameraController.getControllerOutputPath();
        if (!TextUtils.isEmpty(path) && FileUtils2.isFileExist(path)) {
            Intent intent = new Intent();
            intent.putExtra("extra_capture_file_return", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Uses the same wait-then-act scheme as confirmPhotoOrPrompt, with phone_edit as the pending
     * action and sendPhotoToEdit as the final step. Nothing happens unless a captured photo is
     * shown in photo mode.
     */
    private void onPhotoEditClicked() {
        if (isPhotoEditMode()) {
            if (!photoConfirmed) {
                if (!LoadingDialogHelper.getInstance().isShowing()) {
                    pendingAction = PhotoAction.phone_edit;
                    LoadingDialogHelper.getInstance().showDialog(this, SystemUtils.getString2(R.string.ext_258));
                }
            } else {
                sendPhotoToEdit();
            }
        }
    }


    /**
     * Shows the saved photo in holderImage, then hands the path to ImageSaver.editPhoto. The
     * editor's reply is handled under request 37 in onActivityResult.
     */
    private void sendPhotoToEdit() {
        pendingAction = PhotoAction.none;
        String path = cameraController.getControllerOutputPath();
        if (!TextUtils.isEmpty(path) && FileUtils2.isFileExist(path)) {
            showHolderImage(path);
            ImageSaver.editPhoto(this, path);
        }
    }

    private void setShootMode(boolean isStartWithCamera) {
        switchMode(isStartWithCamera ? CaptureStep.shoot : CaptureStep.makeVideo);
    }

    /**
     * Photo mode gets a black 120dp bottom bar; video mode gets an 80dp bar in the overlay color.
     * The top bar always uses the overlay color. The insets listener sets the bar's bottom margin
     * to the bottom system window inset each time insets are applied.
     */
    private void applyBottomBarStyle(boolean isStartWithCamera) {

        int bottomColor = ResourcesCompat.getColor(getResources(), isStartWithCamera ? R.color.black : R.color.make_video_layer_color, null);
        int topColor = ResourcesCompat.getColor(getResources(), R.color.make_video_layer_color, null);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        layoutParams.height = DensityUtils.dip2px(MelvenixApplication.getContext(), isStartWithCamera ? 120.0F : 80.0F);
        bottomBar.setLayoutParams(layoutParams);

        bottomBar.setBackgroundColor(bottomColor);
        topOperation.setBackgroundColor(topColor);

        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
                return insets;
            }
        });
    }

    /**
     * Must run before any method that touches views. The ring's maximum is 30000 because
     * onProgress passes milliseconds straight in, so the ring fills at 30 s. The cast to
     * AnimationDrawable depends on video_record_point_anim being an animation drawable.
     */
    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        focusTip = (ImageView) findViewById(R.id.iv_focus_tip);
        recordButton = (ImageView) findViewById(R.id.act_make_video_iv_record);
        topOperation = (RelativeLayout) findViewById(R.id.rl_top_operation);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        backHintText = (TextView) findViewById(R.id.tv_back_hint);
        photoEditHintText = (TextView) findViewById(R.id.tv_photo_edit_hint);
        changeCameraButton = (ImageView) findViewById(R.id.iv_change_camera);
        recordPoint = (ImageView) findViewById(R.id.iv_point_record);
        flashButton = (ImageView) findViewById(R.id.iv_light_forbidden);
        recordTimeText = (TextView) findViewById(R.id.tv_video_record_time);
        shootButton = (ImageView) findViewById(R.id.act_shoot_iv);

        // for photo preview
        photoPreview = (ImageView) findViewById(R.id.iv_photo_camera);
        holderImage = (ImageView) findViewById(R.id.iv_holder);
        cameraHolder = findViewById(R.id.fl_camera_holder);

        progressView = (CircleProgress) findViewById(R.id.act_make_video_cpv);
        progressView.setMax(30000);
        recordPoint.setImageResource(R.drawable.video_record_point_anim);
        recordPointAnim = (AnimationDrawable) recordPoint.getDrawable();
    }

    /**
     * Maps controller error codes to toasts. 10001 and 10003 share the permission tip, and
     * unmatched codes show nothing. Inside this class only 10008 is passed, from
     * onRecordEnabledChanged.
     */
    private void showCaptureError(int code) {
        switch (code) {
            case 10001:
            case 10003:
                ToastUtils.showShortToastById(this, R.string.camera_permission_not_open_tip);
                break;
            case 10002:
                ToastUtils.showShortToastById(this, R.string.toast_71);
                break;
            case 10004:
                ToastUtils.showShortToastById(this, R.string.tip_storage_no_free);
                break;
            case 10008:
                ToastUtils.showShortToastById(this, R.string.tip_shoot_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the holder and photo views, sizes the image view against the controller's values, then
     * loads the file into it.
     */
    private void showPhotoPreview(String outputPath) {
        cameraHolder.setVisibility(View.VISIBLE);
        photoPreview.setVisibility(View.VISIBLE);
        ImageSaver.adjustPreviewLayout(photoPreview, cameraController);
        ImageLoader.loadImageWithPlaceholder((Context) this, outputPath, photoPreview, 0);
    }

    /**
     * Loads only while holderImage is not visible, so repeated edit requests don't reload it.
     * hideHolderViews, called by switchMode, re-arms the load.
     */
    private void showHolderImage(String outputPath) {
        if (holderImage.getVisibility() != View.VISIBLE) {
            holderImage.setVisibility(View.VISIBLE);
            ImageSaver.adjustPreviewLayout(holderImage, cameraController);
            ImageLoader.loadImageWithPlaceholder((Context) this, outputPath, holderImage, 0);
        }
    }

    @Override
    public void onPhotoSaved(boolean success, Bitmap bitmap, int orientation) {
        LoadingDialogHelper.getInstance().dismissDialog();
        photoConfirmed = success;
        // SUCCESS return result and pending action
        if (photoConfirmed && captureMode == CaptureStep.showPhoto) {
            if (pendingAction == PhotoAction.phone_edit) {
                sendPhotoToEdit();
            } else if (pendingAction == PhotoAction.send) {
                finishWithPhoto();
            }
        }
    }

    @Override
    public void onProgress(long duration) {
        progressView.setProgress((int) duration);
        if ((int) (duration / 1000) != recordedSeconds) {
            recordedSeconds = (int) (duration / 1000);
            if (recordedSeconds < 10) {
                if (recordedSeconds == 2) {
                    recordButton.setEnabled(true);
                }
                timeText = "00:0" + recordedSeconds;
            } else if (recordedSeconds >= 30) {
                timeText = "00:" + recordedSeconds;
                recordTimeText.setText(timeText);
                return;
            } else {
                timeText = "00:" + recordedSeconds;
            }
            recordTimeText.setText(timeText);
        }
    }

    /**
     * The caller receives RESULT_CANCELED with error_code set to no_permission, which tells a
     * permission failure apart from a plain cancel.
     */
    public void finishWithNoPermission() {
        Intent data = new Intent();
        data.putExtra("error_code", "no_permission");
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * True only in photo capture after a shot; this hides the flash and focus UI.
     */
    public boolean isPhotoEditMode() {
        return captureMode == CaptureStep.showPhoto && captureType == 1003;
    }

    /**
     * Called when recording starts; the forced hide keeps the flash button disabled for the whole
     * recording.
     */
    public void hideTopControls() {
        backHintText.setVisibility(View.GONE);
        changeCameraButton.setVisibility(View.GONE);
        updateFlashButton(true);
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void onRecordStarted() {
        recordedSeconds = 0;
        hideTopControls();
        recordButton.setImageResource(R.drawable.shape_video_stop);
        recordTimeText.setVisibility(View.VISIBLE);
        recordButton.setEnabled(false);
        recordPoint.setVisibility(View.VISIBLE);
        if (!recordPointAnim.isRunning()) {
            recordPointAnim.start();
        }
    }

    @Override
    public void onRecordStopped() {
        resetRecordState();
        backHintText.setEnabled(true);
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, getString(R.string.tip),
                getString(R.string.start_video_error),
                getApplicationContext().getResources().getString(R.string.confirm_im),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View mView) {
                        finish();
                    }
                });
    }

    @Override
    public void onCameraSwitched() {
        resetRecordState();
    }

    @Override
    public void onCameraError() {
        resetRecordState();
    }

    @Override
    public void onDismissed() {
        updateFlashButton(false);
    }

    @Override
    public void onModeSelected(FlashMode mode) {
        cameraController.switchFlashMode(mode);
    }

    @Override
    public void onPermissionsGranted(int requestCodeSuccess, List<String> perms) {
        switch (requestCodeSuccess) {
            case 1001:
                requestPermissions(1002, this,
                        Manifest.permission.CAMERA);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && captureType == 1003 && captureMode == CaptureStep.showPhoto && photoPreview.getVisibility() == View.VISIBLE) {
            retakePhoto();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPermissionsDenied(int requestCodeFailure, List<String> perms) {
        switch (requestCodeFailure) {
            case 1001:
                PermissionDialogs.showDeniedDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithNoPermission();
                    }
                }, SystemUtils.getString2(R.string.no_mic_permission));
                break;
            case 1002:
                PermissionDialogs.showDeniedDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithNoPermission();
                    }
                }, SystemUtils.getString2(R.string.no_camera_permission));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLockChanged(boolean locked) {
        boolean show = !isPhotoEditMode();
        ImageSaver.hideViewAnimated(focusTip, show);
    }

    @Override
    public void onRecordEnabledChanged(boolean enabled) {
        ImageSaver.hideViewAnimated(focusTip, false);
        hideHolderViews();
        if (enabled) {
            switchMode(CaptureStep.showPhoto);
        } else {
            showCaptureError(10008);
        }
    }

    /**
     * The button is disabled with the off icon for the front camera, a forced hide, missing flash
     * support or a shown photo. Otherwise it is enabled and shows the icon of the current mode,
     * and any mode other than auto, on or torch shows off.
     */
    public void updateFlashButton(boolean forceHide) {
        FlashMode mode = cameraController.getFlashMode();
        boolean isFrontCamera = cameraController.isFrontCamera();
        boolean isFlashSupported = cameraController.isFlashSupported();
        boolean isPhotoEdit = isPhotoEditMode();
        if (isFrontCamera || forceHide || !isFlashSupported || isPhotoEdit) {
            flashButton.setEnabled(false);
            flashButton.setImageResource(R.drawable.bg_flash_light_off);
        } else {
            flashButton.setEnabled(true);
            if (mode == FlashMode.auto) {
                flashButton.setImageResource(R.drawable.btn_flash_auto);
            } else if (mode == FlashMode.on) {
                flashButton.setImageResource(R.drawable.btn_flash_on);
            } else if (mode == FlashMode.torch) {
                flashButton.setImageResource(R.drawable.btn_flash_torch);
            } else {
                flashButton.setImageResource(R.drawable.bg_flash_light_off);
            }
        }
    }

    @Override
    public void onOrientationChanged(int cameraCount) {
        this.cameraCount = cameraCount;
        if (this.cameraCount <= 1) {
            changeCameraButton.setVisibility(View.INVISIBLE);
        }
        updateFlashButton(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent newIntent = new Intent();
            switch (requestCode) {
                case 36:                // 拍摄视频返回
                    // recordedSeconds still holds the last value from onProgress, because
                    // resetRecordState does not clear it.
                    newIntent.putExtra("intent_the_path_of_video", videoPath);
                    newIntent.putExtra("intent_the_time_of_video", recordedSeconds);
                    newIntent.putExtra("intent_the_size_of_video", videoSize);
                    setResult(RESULT_OK, newIntent);
                    finish();
                    break;
                case 37:
                    // 编辑图片返回
                    pendingAction = PhotoAction.none;
                    if (captureType == 1003 && captureMode != CaptureStep.showPhoto) {
                        switchMode(CaptureStep.showPhoto);
                    }
                    Uri uri = (Uri) data.getParcelableExtra("IMAGE_URI");
                    if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                        if (data.hasExtra("IMAGE_SAVE_PATH")
                                && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
                            // The edited image is copied over the controller's original file so
                            // the output path stays the same, and the edited copy is then deleted.
                            // An IOException is only logged, and the preview then shows whatever
                            // is at the old path.
                            String newPath = data.getStringExtra("IMAGE_SAVE_PATH");
                            String oldPath = cameraController.getControllerOutputPath();
                            try {
                                FileUtils.copyFile(new File(newPath), new File(oldPath));
                                FileUtils2.deleteFileSafe(newPath);
                            } catch (IOException e) {
                                Logger.error(e.getMessage());
                            }
                            cameraController.setOutputPath(oldPath);
                            showPhotoPreview(oldPath);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == 37) {
                pendingAction = PhotoAction.none;
                // Shows the existing photo again if the preview is hidden and the file still
                // exists.
                String oldPath = cameraController.getControllerOutputPath();
                if (!TextUtils.isEmpty(oldPath) && FileUtils2.isFileExist(oldPath) && photoPreview.getVisibility() != View.VISIBLE) {
                    showPhotoPreview(oldPath);
                }
            } else if (requestCode == 36) {
                // Restores the top controls that hideTopControls hid when recording began.
                backHintText.setVisibility(View.VISIBLE);
                changeCameraButton.setVisibility(View.VISIBLE);
            }
            videoPath = null;
            videoSize = -1;
            timeText = null;
        }
    }

    public void onBackHint(View view) {
        // In photo mode the back hint means retake while a photo is shown and leave otherwise. In
        // video mode leaving is refused while recording. Any other pairing of type and mode does
        // nothing.
        if (captureType == 1003) {
            if (captureMode == CaptureStep.showPhoto) {
                retakePhoto();
            } else {
                finish();
            }
        } else if (captureType == 1004 && captureMode == CaptureStep.makeVideo) {
            if (!cameraController.isRecording()) {
                finish();
            } else {
                ToastUtils.showShortToastById(this, R.string.tip_stop_record_first);
            }
        }
    }

    public void onChangeCamera(View view) {
        // Uses the count from onOrientationChanged. A switch clears photoConfirmed, so a later
        // send or edit waits for a new save.
        if (cameraCount == 0) {
            ToastUtils.showShortToast(this, getString(R.string.no_camera));
        } else if (cameraCount == 1) {
            ToastUtils.showShortToast(this, getString(R.string.only_one_camera));
        } else {
            photoConfirmed = false;
            cameraController.switchCamera();
            updateFlashButton(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity to the handler for each of the six views bound in
        // bindClickListeners.
        if (view == recordButton) {
            onClickRecordVideo(view);
        } else if (view == changeCameraButton) {
            onChangeCamera(view);
        } else if (view == flashButton) {
            onLightForbidden(view);
        } else if (view == backHintText) {
            onBackHint(view);
        } else if (view == photoEditHintText) {
            onPhotoEditClicked();
        } else if (view == shootButton) {
            onShootClicked();
        }
    }

    public void onClickRecordVideo(View view) {
        // Needs mounted external storage. If storage is mounted, a click calls stopRecord while
        // recording and toggleRecording otherwise.
        if (!DensityUtils.isExternalStorageMounted()) {
            ToastUtils.showShortToast(this, getString(R.string.sd_error));
            return;
        }
        if (cameraController.isRecording()) {
            cameraController.stopRecord();
        } else {
            cameraController.toggleRecording();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView. The views exist before the
        // intent is read and the camera is set up, and EventBus registration comes after the
        // controller exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_camera_capture);
        initView();
        readIntentExtras();
        initCamera();
        bindClickListeners();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then releases the controller, stops the dot animation and closes a
        // flash popup that is still showing.
        EventBus.getDefault().unregister(this);
        cameraController.destroy();
        if (recordPointAnim.isRunning()) {
            recordPointAnim.stop();
        }
        if (flashPopup != null && flashPopup.isShowing()) {
            flashPopup.dismiss();
            flashPopup = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(CameraNotifyInfo info) {
        // Runs on the main thread; a notifyType of 100 closes the screen, and other types are
        // ignored.
        if (info.notifyType == 100) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While recording, back is consumed with a toast; otherwise back finishes. Every path
        // except that one returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cameraController.isRecording()) {
                ToastUtils.showShortToastById(this, R.string.tip_stop_record_first);
                return true;
            }
            this.finish();
        }
        return false;
    }

    /**
     * 按钮 点击事件 相机设置
     */
    public void onLightForbidden(View view) {
        // An open popup is dismissed before a new one replaces the reference, so the field tracks
        // only the latest popup. This activity is passed as its listener for onModeSelected and
        // onDismissed.
        if (flashPopup != null && flashPopup.isShowing()) {
            flashPopup.dismiss();
        }
        FlashMode mode = cameraController.getFlashMode();
        flashPopup = ImageSaver.createCameraWidget(this, flashButton, mode, captureType, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the controller each time the activity leaves the foreground.
        cameraController.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a loading dialog left from before the pause, hides the focus tip and redraws the
        // flash icon.
        LoadingDialogHelper.getInstance().dismissDialog();
        ImageSaver.hideViewAnimated(focusTip, false);
        updateFlashButton(false);
    }

    @Override
    public void onVideoSaved(String path, long size) {
        // Opens the review screen under request 36; its reply arrives in onActivityResult.
        updateFlashButton(false);
        openCompleteVideo(36, path, size);
    }

    @Override
    public void onFocusPoint(float x, float y) {
        // Draws the focus frame at the tap position, truncated to whole pixels, except when a
        // captured photo is shown.
        if (!isPhotoEditMode()) {
            ImageSaver.showFocusFrame(this, topOperation, bottomBar, focusTip, (int) x, (int) y);
        }
    }
}
