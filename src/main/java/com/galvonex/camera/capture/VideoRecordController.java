/*
 * Drives camera preview on a SurfaceView, still photos, and MediaRecorder recording of video or
 * audio only, handing camera work to CameraManager and rotation to CameraOrientationHelper. The
 * expected order is construct, setRecordMode and setOutputPath, then setSurfaceView, which
 * registers this object as the holder callback; surfaceCreated records the view's size, starts
 * preview, fits the view and builds videoProfile from the preview size. toggleRecording prepares a
 * recorder from that profile and starts it, and toggleRecording, stopAndSave or stopAndDiscard
 * stop it. The recording flag, mediaRecorder, videoProfile and outputPath are shared by all of
 * these paths.
 */
package com.galvonex.camera.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.melvenix.android.util.DeviceUtils;
import com.melvenix.android.util.FileUtils2;
import com.galvonex.camera.device.CameraManager;
import com.galvonex.camera.device.CameraOrientationHelper;
import com.galvonex.camera.util.ImageSaver;
import com.galvonex.common.thread.WorkerHandlers;
import com.galvonex.utils.Logger;

import java.io.IOException;

/**
 * VideoRecordController
 * <p>
 * 1. 负责小视频录制与拍照控制
 * </p>
 */
public class VideoRecordController implements SurfaceHolder.Callback {

    private static final String TAG = VideoRecordController.class.getSimpleName();

    /**
     * 用于获取摄像头方向以及控制摄像头的管理类
     */
    private CameraManager cameraManager;

    /**
     * Camera旋转控制
     */
    private CameraOrientationHelper orientationHelper;

    /**
     * 当期输出文件路径
     */
    private String outputPath;

    /**
     * MediaRecorder
     */
    private MediaRecorder mediaRecorder;

    /**
     * 视频属性配置
     */
    private CamcorderProfile videoProfile;

    /**
     * 是否正在录制
     */
    private boolean recording;


    /**
     * 预览宽高
     */
    private int previewWidth, previewHeight;

    /**
     * 根据SurfaceView大小计算最合适的预览宽高
     */
    private int mMaxHeight, mMaxWidth;

    /**
     * Fitted to the preview's aspect ratio in resizeSurfaceView; its size, read in the first
     * surfaceCreated, caps that fit.
     */
    private SurfaceView mSurfaceView;
    /**
     * Replaced by the holder handed to surfaceCreated; resetPreviewSize restarts preview on
     * whichever holder is stored here.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * 录制模式：1 录像，0 录音，2 传给预览设置
     */
    private int recordMode;

    /**
     * Used as the context when ImageSaver saves a photo.
     */
    private Activity activity;

    /**
     * 构造函数
     *
     * @param activity      当前activity
     * @param callback      监听camera各种状态的接口
     */
    public VideoRecordController(Activity activity, CameraManager.CameraStateListener callback) {
        // One orientationHelper feeds CameraManager, JPEG rotation and the recorder's orientation
        // hint, so all three rotate from the same source.
        this.activity = activity;
        orientationHelper = new CameraOrientationHelper(activity);
        cameraManager = new CameraManager(orientationHelper, callback);
    }


    /**
     * Decodes the JPEG and turns it by the rotation the helper reports for the current camera
     * facing; filtering is on, to smooth the rotated pixels.
     */
    private Bitmap rotateJpeg(byte[] data) {
        Bitmap temptImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        int rotate = orientationHelper.getPictureRotation(cameraManager.getCameraFacing());
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        Bitmap result = Bitmap.createBitmap(temptImage, 0, 0, temptImage.getWidth(), temptImage.getHeight(), matrix, true);
        // When createBitmap hands back the source itself, that bitmap is the result and must not
        // be recycled.
        if (result != temptImage && !temptImage.isRecycled()) {
            temptImage.recycle();
        }
        return result;
    }

    /**
     * 调整预览的surfaceView宽高
     *
     * @param size 调整预览的surfaceView宽高
     */
    private void resizeSurfaceView(Camera.Size size) {
        // Treats the shorter side as width and the longer as height, then scales by the smaller
        // ratio so the view fits the bounds with its aspect kept. Example: preview 1920x1080 in a
        // 1080x2000 area gives ratios 1.0 and 1.04, scale 1.0, view 1080x1920.
        int width = Math.min(size.width, size.height);
        int height = Math.max(size.width, size.height);
        float scalePercent = Math.min((float) mMaxWidth / width, (float) mMaxHeight / height);

        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = (int) (width * scalePercent);
        params.height = (int) (height * scalePercent);
        mSurfaceView.setLayoutParams(params);
        Logger.d(TAG, "resetSurfaceViewSize: " + mSurfaceView.getBottom());

    }

    /**
     * 配置MediaRecorder参数
     */
    private boolean prepareRecorder() {
        // Returns true only when both configuration and prepare succeed; any failure releases the
        // recorder, leaving mediaRecorder null. If videoProfile has not been built yet, the video
        // branch throws inside this try and false is returned.
        Logger.d(TAG, "prepareRecord start.");
        try {
            mediaRecorder = new MediaRecorder();
            // 录像
            if (recordMode == 1) {
                // The camera must be unlocked before MediaRecorder.setCamera can take it over;
                // toggleRecording locks it again after stopping. Sources come before the output
                // format and the format before sizes and encoders, as MediaRecorder requires.
                cameraManager.unlock();
                mediaRecorder.setCamera(cameraManager.getCamera());
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOutputFormat(videoProfile.fileFormat);
                mediaRecorder.setVideoFrameRate(videoProfile.videoFrameRate);
                /*
                 * 部分机型使用前置摄像头时，视频尺寸取摄像头管理类提供的尺寸
                 */
                if ((DeviceUtils.isFrontVideoQuirkDevice() || DeviceUtils.isFrontVideoQuirkPlatform()) && cameraManager.isFrontCamera()) {
                    // When the quirk path has no optimal size, no video size is set at all and the
                    // recorder keeps its own default.
                    if (cameraManager.getOptimalSize() != null) {
                        Camera.Size size = cameraManager.getOptimalSize();
                        mediaRecorder.setVideoSize(size.width, size.height);
                    }
                } else {
                    mediaRecorder.setVideoSize(videoProfile.videoFrameWidth, videoProfile.videoFrameHeight);
                }
                mediaRecorder.setVideoEncodingBitRate(videoProfile.videoBitRate);
                mediaRecorder.setVideoEncoder(videoProfile.videoCodec);
                // Audio bitrate, channels, sample rate and encoder are applied only when the
                // profile's quality lies outside the time-lapse quality range.
                if (videoProfile.quality < CamcorderProfile.QUALITY_TIME_LAPSE_LOW || videoProfile.quality > CamcorderProfile.QUALITY_TIME_LAPSE_QVGA) {
                    mediaRecorder.setAudioEncodingBitRate(videoProfile.audioBitRate);
                    mediaRecorder.setAudioChannels(videoProfile.audioChannels);
                    mediaRecorder.setAudioSamplingRate(videoProfile.audioSampleRate);
                    mediaRecorder.setAudioEncoder(videoProfile.audioCodec);
                }
                // The hint stores the rotation in the file so players show the video upright,
                // using the same angle as rotated photos.
                mediaRecorder.setOrientationHint(orientationHelper.getPictureRotation(cameraManager.getCameraFacing()));
            } else if (recordMode == 0) {
                // Audio-only mode never unlocks or attaches the camera. For modes other than 0 and
                // 1 no source or format is configured here.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setOutputFile(outputPath);
        } catch (Exception e) {
            Logger.d(TAG, "prepareRecord init failed at:" + e.getMessage());
            releaseRecorder();
            return false;
        }

        // Kept in its own try so that prepare's two checked failure types are each logged before
        // the recorder is released.
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Logger.d(TAG, "prepareRecord failed at IllegalStateException:" + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Logger.d(TAG, "prepareRecord failed at IOException:" + e.getMessage());
            releaseRecorder();
            return false;
        }
        Logger.d(TAG, "prepareRecord end.");
        return true;
    }

    /**
     * 释放MediaRecorder
     */
    private void releaseRecorder() {
        // The null check makes repeated calls harmless; nulling the field is what surfaceDestroyed
        // and prepareRecorder rely on to see that no recorder exists.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            Logger.d(TAG, "release Recorder");
        }
    }

    /**
     * 释放Camera
     */
    private void releaseCamera() {
        cameraManager.release();
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        // The recording flag is set only after start succeeds; if start throws, the recorder is
        // released and the flag stays false.
        Logger.d(TAG, "startRecordThread.");
        if (prepareRecorder()) {
            try {
                mediaRecorder.start();
                recording = true;
                Logger.d(TAG, "Start Record successful.");
            } catch (RuntimeException e) {
                Logger.d(TAG, "startRecordThread failed:" + e.getMessage());
                releaseRecorder();
            }
        }
    }

    /**
     * 初始化预览
     *
     */
    private void startPreview(SurfaceHolder holder) {
        // Mode 2 is passed to CameraManager as a flag. A null size changes nothing, so
        // videoProfile and the preview fields keep their earlier values.
        Camera.Size previewSize = cameraManager.startPreview(holder, mMaxWidth, mMaxHeight, recordMode == 2);
        if (previewSize != null) {
            // 设置宽高
            resizeSurfaceView(previewSize);
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            Logger.d(TAG, "startPreView previewW=" + previewWidth + ",previewH =" + previewHeight);
            // 设置Profile
            videoProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            videoProfile.videoFrameWidth = previewSize.width;
            videoProfile.videoFrameHeight = previewSize.height;
            videoProfile.videoBitRate = previewSize.width * 2 * previewSize.height;
            videoProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            videoProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            videoProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        }
    }

    /**
     * 设置SurfaceView，用于预览
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        /* 初始化预览 */
        mSurfaceView = surfaceView;
        // Must run before the surface is created so surfaceCreated reaches this controller; before
        // the first preview the fixed size uses the zero preview fields.
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.setFixedSize(previewWidth, previewHeight);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(VideoRecordController.this);
        Logger.d(TAG, "setSurfaceView previewW=" + previewWidth + ",previewH =" + previewHeight);

    }

    /**
     * 拍摄图片
     */
    public void takePicture(final CameraManager.PictureResultListener listener) {
        Logger.d(TAG, "takePicture.");
        // With no camera nothing happens and the listener is never called. Autofocus is cancelled
        // first, and only the JPEG callback is supplied.
        final Camera currentCamera = cameraManager.getCamera();
        if (currentCamera != null) {
            currentCamera.cancelAutoFocus();
            currentCamera.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    // Preview stays stopped after a shot; resetPreviewSize or a new surfaceCreated
                    // restarts it.
                    currentCamera.stopSmoothZoom();
                    currentCamera.stopPreview();

                    // jpeg回调放在子线程处理
                    WorkerHandlers.getHandler(TAG).post(new Runnable() {

                        @Override
                        public void run() {
                            // The listener learns whether data was non-empty before any decoding;
                            // empty data skips rotation and saving.
                            if (listener != null) {
                                listener.onVideoStateChanged(data != null && data.length > 0);
                            }

                            // 处理JPEG
                            if (data != null && data.length > 0) {
                                // 旋转图片
                                Bitmap bitmap = rotateJpeg(data);
                                // 保存图片
                                ImageSaver.saveToAlbum(activity, bitmap, outputPath, listener);
                            }
                        }

                    });
                }
            });
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 获取预览大小
     */
    public Point getPreviewSize() {
        // Null until a preview has reported a positive size.
        if (previewHeight > 0 && previewWidth > 0) {
            return new Point(previewWidth, previewHeight);
        }
        return null;
    }

    /**
     * 未在录制时开始录制，正在录制时停止录制
     */
    public void toggleRecording() {
        Logger.d(TAG, "startRecord.");
        // Stop path: even when stop throws and the file is deleted, the recorder is released, the
        // camera relocked and the flag cleared.
        if (recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // MediaRecorder.stop()有时会抛出异常(RuntimeException,无异常描述),导致视频无法保存,捕获并删除文件
                Logger.d(TAG, "startRecord occur exception:" + e.getMessage());
                // 停止失败删除文件
                FileUtils2.deleteFileSafe(outputPath);
            }
            releaseRecorder();
            // 重新锁定摄像头
            cameraManager.lock();
            recording = false;
        } else {
            startRecording();
        }
    }

    /**
     * 停止录制并保存
     */
    public void stopAndSave() {
        Logger.d(TAG, "stopRecordSave");
        // The flag is cleared before stop, and the file is kept even when stop throws; unlike
        // toggleRecording the camera is not relocked here.
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // MediaRecorder.stop()有时会抛出异常(RuntimeException,无异常描述)
                Logger.d(TAG, "stopRecordSave failed at:" + e.getMessage());
            } finally {
                releaseRecorder();
            }
        }
    }

    /**
     * 停止录制并不报存
     */
    public void stopAndDiscard() {
        Logger.d(TAG, "stopRecordUnSave");
        // The file is deleted after the recorder is released, so it is no longer being written;
        // when stop throws, deletion is attempted twice.
        if (recording) {
            recording = false;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Logger.d(TAG, "stopRecordUnSave failed:" + e.getMessage());
                FileUtils2.deleteFileSafe(outputPath);
            } finally {
                releaseRecorder();
            }
            // 删除录制文件
            FileUtils2.deleteFileSafe(outputPath);
        }
    }

    /**
     * 获取管理相机状态类的引用
     *
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }


    /**
     * 当前是否为前置摄像头
     *
     */
    public boolean isFrontCamera() {
        return cameraManager.isFrontCamera();
    }

    /**
     * 切换镜头
     */
    public void switchCamera() {
        Logger.d(TAG, "switchCamera start.");
        // Switching stops the current preview's camera, so preview is restarted right away on the
        // stored holder.
        cameraManager.switchCamera();
        resetPreviewSize();
        Logger.d(TAG, "switchCamera end.");
    }

    /**
     * 切换镜头后重置预览大小
     *
     * @return 新预览大小
     */
    public Camera.Size resetPreviewSize() {
        // Returns the new size without resizing the view or updating previewWidth, previewHeight
        // or videoProfile; callers act on the returned size.
        return cameraManager.startPreview(surfaceHolder, mMaxWidth, mMaxHeight, recordMode == 2);
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Releases the camera and then any recorder; both release calls can run after earlier
        // releases.
        releaseCamera();
        releaseRecorder();
    }

    /**
     * 是否正在录制
     *
     * @return true:正在录制
     */
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Bounds are taken only while still zero, so later surface recreations reuse the first
        // measured size.
        if (mMaxWidth == 0) {
            mMaxWidth = mSurfaceView.getWidth();
        }

        if (mMaxHeight == 0) {
            mMaxHeight = mSurfaceView.getHeight();
        }
        Logger.d(TAG, "surfaceView maxW=" + mMaxWidth + ",maxHeight =" + mMaxHeight);
        surfaceHolder = holder;
        startPreview(holder);
    }

    /**
     * Size changes after creation are ignored; sizing happens only in surfaceCreated and
     * resetPreviewSize.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away; a later surfaceCreated starts
        // preview again.
        cameraManager.release();
        if (mediaRecorder != null) {
            releaseRecorder();
        }
    }

    /**
     * Read by every startPreview and prepareRecorder call, so set it before the surface is
     * created.
     */
    public void setRecordMode(int mRecordMode) {
        this.recordMode = mRecordMode;
    }

    /**
     * Shared by recording, photo saving and the delete-on-failure paths; set it before
     * toggleRecording or takePicture.
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

}
