/*
 * Opens and configures one legacy android.hardware.Camera at a time and hands it to callers.
 * startPreview opens the camera for the current facing if needed, picks the sizes, sets JPEG
 * output and a continuous focus mode, starts the preview and then tells its CameraStateListener.
 * The other methods all act on the same mCamera field: flash, zoom and tap focus edit its
 * parameters, switchCamera closes it and opens the camera of the other facing, and lock, unlock
 * and release pass it to and from other users. While mCamera is null, most methods do nothing or
 * answer off.
 */
package com.galvonex.camera.device;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.camera.capture.FlashMode;
import com.galvonex.camera.util.CameraSizeUtils;
import com.galvonex.camera.util.ImageSaver;
import com.galvonex.common.util.StatusBarUtil;
import com.galvonex.utils.Logger;

import java.util.List;

import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

public class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();
    /**
     * Null before the first startPreview and after close, release, or a switchCamera that finds no
     * camera of the other facing.
     */
    private Camera mCamera;
    /**
     * Preview size from the last startPreview that got past size selection; stays null until then.
     */
    public Camera.Size optimalSize;

    /**
     * Starts at the back camera; the same value is passed to Camera.open and getDisplayOrientation
     * as the camera id.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraOrientationHelper orientation;
    /**
     * One-shot flag so onPreviewStarted fires only on the first successful preview of this
     * manager; nothing resets it.
     */
    private boolean previewStarted;

    private CameraStateListener previewListener;
    /**
     * Both callbacks run synchronously inside startPreview, on the caller's thread.
     */
    public interface CameraStateListener {
        void onPreviewStarted();
        void onPreviewReady();
    }

    public interface PictureResultListener {
        void onPhotoTaken(boolean success, Bitmap bitmap, int errCode);
        void onVideoStateChanged(boolean started);
    }

    public interface AutoFocusListener {
        void onAutoFocusResult(boolean result);
    }

    public CameraManager(CameraOrientationHelper orientation, CameraStateListener listener) {
        this.orientation = orientation;
        previewListener = listener;
    }


    /**
     * Stops any auto-focus sweep in progress, then picks continuous-video focus or falls back to
     * auto focus; if neither is supported the mode stays as it was, but the parameters are still
     * written back.
     */
    private void setContinuousVideoFocus() {
        mCamera.cancelAutoFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        if (CameraSizeUtils.containsString(parameters.getSupportedFocusModes(), FOCUS_MODE_CONTINUOUS_VIDEO)) {
            if(!TextUtils.equals(parameters.getFocusMode(), FOCUS_MODE_CONTINUOUS_VIDEO)){
                parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        } else {
            setAutoFocusMode(parameters);
        }
        mCamera.setParameters(parameters);
    }

    private void setContinuousPictureFocus() {
        mCamera.cancelAutoFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        // Set continuous picture focus, if it's supported
        if (CameraSizeUtils.containsString(parameters.getSupportedFocusModes(), FOCUS_MODE_CONTINUOUS_PICTURE)) {
            if(!TextUtils.equals(parameters.getFocusMode(), FOCUS_MODE_CONTINUOUS_PICTURE)){
                parameters.setFocusMode(FOCUS_MODE_CONTINUOUS_PICTURE);

            }
        } else {
            setAutoFocusMode(parameters);
        }
        mCamera.setParameters(parameters);
    }

    /**
     * Only edits the given Parameters; the caller must pass them to setParameters.
     */
    private void setAutoFocusMode(Camera.Parameters parameters) {
        // Set auto focus, if it's supported
        if (CameraSizeUtils.containsString(parameters.getSupportedFocusModes(), FOCUS_MODE_AUTO)) {
            if(!TextUtils.equals(parameters.getFocusMode(), FOCUS_MODE_AUTO)){
                parameters.setFocusMode(FOCUS_MODE_AUTO);
            }
        }
    }

    /**
     * Stops the preview before releasing; the cleared field lets switchCamera or startPreview open
     * a fresh camera.
     */
    private void close() {
        //释放相机
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns the chosen preview size, or null when the camera did not open or any setup step
     * threw.
     */
    public Camera.Size startPreview(SurfaceHolder surfaceHolder, int optimalWidth, int optimalHeight, boolean isPhotoMode) {
        // An already open camera is reused, so calling again only reconfigures it; Camera.open
        // runs outside the try, so an exception from it reaches the caller.
        if (mCamera == null) {
            //打开指定摄像头
            mCamera = Camera.open(cameraFacing);
        }
        if (mCamera != null) {

            //通过旋转参数调整预览画面的旋转角度
            mCamera.setDisplayOrientation(orientation.getDisplayOrientation(cameraFacing, true));

            // Parameters are read once, edited and written back before startPreview, so the
            // preview size is in place when the preview begins; focus mode is applied right after.
            try {
                //设置预览显示
                mCamera.setPreviewDisplay(surfaceHolder);
                //获取相机当前参数配置,以便修改配置后重新配置生效
                Camera.Parameters parameters = mCamera.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                int screenHeight = StatusBarUtil.getScreenHeight();

                Camera.Size optimalPreviewSize;
                Camera.Size opticalMediaSize;
                // Photo mode picks the preview and picture sizes separately, each from its own
                // supported list, so their resolutions can differ.
                if (isPhotoMode) {
                    List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                    optimalPreviewSize = ImageSaver.chooseSizeByRatio(sizes, optimalWidth, optimalHeight);
                    opticalMediaSize = ImageSaver.chooseSizeByRatio(pictureSizes, optimalWidth, optimalHeight);
                    parameters.setPictureSize(opticalMediaSize.width, opticalMediaSize.height);
                    Logger.debug(TAG, "startPreView_photo: optimalPicSize W=" + opticalMediaSize.width + ", H=" + opticalMediaSize.height);
                    Logger.debug(TAG, "startPreView_photo: optimalPreviewSize W=" + optimalPreviewSize.width + ", H=" + optimalPreviewSize.height);
                } else {
                    // Video mode takes one size from CameraSizeUtils.chooseOptimalSize and uses it
                    // for both preview and recording.
                    List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
                    opticalMediaSize = CameraSizeUtils.chooseOptimalSize(supportedVideoSizes, sizes, optimalWidth, optimalHeight, screenHeight, 1000, false);
                    // 设置适应手机的宽高比
                    Logger.debug(TAG, "startPreView_video: optimalVideoSize W=" + opticalMediaSize.width + ", H=" + opticalMediaSize.height);
                    Logger.debug(TAG, "startPreView_video: optimalPreviewSize W=" + opticalMediaSize.width + ", H=" + opticalMediaSize.height);
                    optimalPreviewSize = opticalMediaSize;
                }
                // Stored before setParameters, so optimalSize keeps this value even if a later
                // step throws and null is returned.
                optimalSize = optimalPreviewSize;
                parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
                Logger.debug(TAG, "startPreView optimalPreviewSizeW=" + optimalPreviewSize.width + ",optimalSizeH =" + optimalPreviewSize.height);
                Logger.debug(TAG, "startPreView optimalMediaSizeW=" + opticalMediaSize.width + ",optimalMediaSizeH =" + opticalMediaSize.height);

                //设置图像格式
                if (CameraSizeUtils.containsInt(parameters.getSupportedPictureFormats(), PixelFormat.JPEG)) {
                    parameters.setPictureFormat(PixelFormat.JPEG);
                    parameters.setJpegQuality(100);
                }
                //设置以上参数重新生效
                mCamera.setParameters(parameters);
                //设置自动连续对焦(如果支持)
                if (isPhotoMode) {
                    // Focus comes after the main setParameters because each focus helper re-reads
                    // and rewrites the parameters itself.
                    setContinuousPictureFocus();
                } else {
                    setContinuousVideoFocus();
                }
                mCamera.startPreview();
                // With no listener, neither callback fires and previewStarted stays false.
                if (previewListener != null) {
                    if (!previewStarted) {
                        previewStarted = true;
                        previewListener.onPreviewStarted();
                    }
                    previewListener.onPreviewReady();
                }
                return optimalSize;
            } catch (Exception e) {
                // The failure is printed and the method returns null, leaving the camera open.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置闪光灯模式
     */
    public FlashMode setFlashMode(FlashMode flashMode) {
        // Returns the mode to show, which is not always the one asked for. Auto stays auto and on
        // stays on even when unsupported, torch comes back as on, and anything else as off. No
        // camera, no current flash mode, no supported list or any exception also gives off.
        // Parameters are written only when the mode is supported and differs from the current one.
        try {
            // Camera.Parameters reports a null flash mode when flash is unsupported, which lands
            // in the off branch.
            if (null != mCamera && null != mCamera.getParameters() && !TextUtils.isEmpty(mCamera.getParameters().getFlashMode())) {
                Camera.Parameters mParameters = mCamera.getParameters();
                // 获取相机支持的设置
                List<String> flashModes = mParameters.getSupportedFlashModes();
                // 相机支持的设置不为null, 且元素个数大于0
                if (null != flashModes && flashModes.size() > 0) {
                    if (flashMode == FlashMode.auto) {
                        // 相机支持自动闪光灯
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                            if (!TextUtils.equals(mParameters.getFlashMode(), Camera.Parameters.FLASH_MODE_AUTO)) {
                                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                                mCamera.setParameters(mParameters);
                            }
                        }

                        flashMode = FlashMode.auto;
                    } else if (flashMode == FlashMode.torch) {
                        // 相机支持手电筒模式
                        if (flashModes.contains(FLASH_MODE_TORCH)) {
                            if (!TextUtils.equals(mParameters.getFlashMode(), FLASH_MODE_TORCH)) {
                                mParameters.setFlashMode(FLASH_MODE_TORCH);
                                mCamera.setParameters(mParameters);
                            }
                        }
                        // A torch request is reported back as on, not torch.
                        flashMode = FlashMode.on;
                    } else if (flashMode == FlashMode.on) {
                        // 相机支持强制闪光
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            if (!TextUtils.equals(mParameters.getFlashMode(), Camera.Parameters.FLASH_MODE_ON)) {
                                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                mCamera.setParameters(mParameters);
                            }
                        }

                        flashMode = FlashMode.on;
                    } else {
                        // 关灯
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            if (!TextUtils.equals(mParameters.getFlashMode(), Camera.Parameters.FLASH_MODE_OFF)) {
                                mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                mCamera.setParameters(mParameters);
                            }
                        }
                        flashMode = FlashMode.off;
                    }
                } else {
                    flashMode = FlashMode.off;
                }
            } else {
                flashMode = FlashMode.off;
            }
        } catch (Exception e) {
            flashMode = FlashMode.off;
        }
        return flashMode;
    }

    /**
     * Switches to FOCUS_MODE_AUTO and runs one sweep; only a successful sweep restores continuous
     * focus, and a failed one leaves auto mode set. Without auto support the listener gets false
     * at once; with no camera it is never called.
     */
    public void autoFocus(final boolean isPhotoMode, final AutoFocusListener listener) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (CameraSizeUtils.containsString(parameters.getSupportedFocusModes(), FOCUS_MODE_AUTO)) {
                //设置自动
                if (!TextUtils.equals(parameters.getFocusMode(), FOCUS_MODE_AUTO)){
                    parameters.setFocusMode(FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(parameters);
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            if (isPhotoMode) {
                             setContinuousPictureFocus();
                            } else {
                                setContinuousVideoFocus();
                            }
                        }

                        if (listener != null) {
                            listener.onAutoFocusResult(success);
                        }
                    }
                });
            } else if (listener != null) {
                listener.onAutoFocusResult(false);
            }
        }
    }

    public Camera.Size getOptimalSize() {
        return optimalSize;
    }

    /**
     * A system feature check that ignores mCamera, so it answers for the device and works before
     * any camera is open.
     */
    public boolean hasFlash() {
        return MelvenixApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Closes the current camera, then opens the first one whose facing differs and adopts that
     * facing. The preview is not restarted, so startPreview must run again. If no other facing
     * exists, mCamera stays null and cameraFacing is unchanged.
     */
    public void switchCamera(){
        close();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing != cameraFacing) {
                cameraFacing = cameraInfo.facing;
                //打开另一个朝向的摄像头
                mCamera = Camera.open(cameraFacing);
                break;
            }
        }
    }

    /**
     * Unlike setFlashMode, torch is reported as torch here; any unlisted value gives off.
     */
    public FlashMode getFlashMode2(){
        FlashMode flashMode;
        if (null != mCamera && null != mCamera.getParameters() && !TextUtils.isEmpty(mCamera.getParameters().getFlashMode())) {
            String flash = mCamera.getParameters().getFlashMode();
            if (android.text.TextUtils.equals(flash, Camera.Parameters.FLASH_MODE_AUTO)) {
                flashMode = FlashMode.auto;
            } else if (android.text.TextUtils.equals(flash, FLASH_MODE_TORCH)) {
                flashMode = FlashMode.torch;
            } else if (android.text.TextUtils.equals(flash, Camera.Parameters.FLASH_MODE_ON)) {
                flashMode = FlashMode.on;
            } else {
                flashMode = FlashMode.off;
            }
        } else {
            flashMode = FlashMode.off;
        }

        return flashMode;
    }

    /**
     * Writes off only when it is supported and not already set; failures are printed and
     * swallowed.
     */
    public void turnOffFlash() {
        try {
            if (null != mCamera && null != mCamera.getParameters()) {
                Camera.Parameters mParameters = mCamera.getParameters();
                // 获取相机支持的设置
                List<String> flashModes = mParameters.getSupportedFlashModes();
                // 相机支持的设置不为null, 且元素个数大于0
                if (null != flashModes && flashModes.size() > 0) {
                    // 相机支持关闭闪光灯
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && !TextUtils.equals(Camera.Parameters.FLASH_MODE_OFF, mParameters.getFlashMode())) {
                        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(mParameters);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Camera getCamera(){
        return mCamera;
    }

    public void lock(){
        if (mCamera != null){
            Logger.debug(TAG,"camera lock.");
            mCamera.lock();
        }
    }

    /**
     * Unlike close, this does not stop the preview first; the next startPreview reopens the
     * camera.
     */
    public void release(){
        if (mCamera != null){
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Caps the request at the camera's maximum, e.g. 20 with a max zoom of 10 becomes 10. Nothing
     * changes when zoom is unsupported or the maximum is 0.
     */
    public void setZoom(int zoomValue) {
        if (mCamera != null){
            Logger.debug(TAG, "setZoom at zoomValue:"+zoomValue);
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()){
                int maxZoom = parameters.getMaxZoom();
                if (maxZoom != 0){
                    parameters.setZoom(zoomValue>maxZoom?maxZoom:zoomValue);
                    mCamera.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Lets another user such as MediaRecorder take the camera; lock takes it back.
     */
    public void unlock() {
        if (mCamera != null){
            Logger.debug(TAG,"camera unlock.");
            mCamera.unlock();
        }
    }
}
