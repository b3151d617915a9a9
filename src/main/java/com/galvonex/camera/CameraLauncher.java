/*
 * Launches CameraCaptureActivity for a photo or a short video through an Intent whose extras carry
 * a capture type, an output path and, for photos, a hide-edit flag. Each public entry point
 * creates a CaptureIntentBuilder, chains setters that write extras onto that builder's single
 * Intent, and calls start last, because extras written after start are not part of the launched
 * Intent. shouldUseNewCamera stands apart and only reads two settings.
 */
package com.galvonex.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.galvonex.camera.ui.activity.CameraCaptureActivity;

/**
 * 类描述:拍照或录制小视频的入口类 <br>
 *
 */

public class CameraLauncher {
    /**
     * 开始拍照
     */
    private static void startCaptureActivity(Context context, final String saveFilePath, final boolean hidePicEdit, int requestCode) {
        // Photos pass capture type 1003 while takeVideo passes 1004, and only the photo path
        // writes the hide-edit extra.
        createBuilder(context)
                .setCaptureType(1003)
                .setOutputPath(saveFilePath)
                .setHidePicEdit(hidePicEdit)
                .start(requestCode);
    }


    /**
     * 是否使用自定义拍照
     */
    public static boolean shouldUseNewCamera() {
        // True when either setting is on; evaluation short-circuits, so the app flag is read only
        // when the team photo type is not 1.
        return TeamSettings.getTakePhotoType() == 1 || AppSettings.isEnableCustomCamera();
    }

    /**
     * 拍照并回传，不隐藏图片编辑
     *
     * @param context     上下文
     * @param output      生成的图片存放路径
     * @param requestCode 请求码
     */
    public static void takePhoto(Context context, String output, int requestCode) {
        startCaptureActivity(context, output, false, requestCode);
    }

    private static CaptureIntentBuilder createBuilder(Context context) {
        return new CaptureIntentBuilder(context);
    }

    /**
     * 拍摄小视频并回传
     *
     * @param context     上下文
     * @param output      生成视频的存放路径
     * @param requestCode 请求码
     */
    public static void takeVideo(Context context, String output, int requestCode) {
        createBuilder(context)
                .setCaptureType(1004)
                .setOutputPath(output)
                .start(requestCode);
    }

    /**
     * 拍摄无存储路径的小视频并回传
     *
     * @param context     上下文
     * @param requestCode 请求码
     */
    public static void takeVideoNoPath(Context context, int requestCode) {
        // Passing null means the output-path extra is written with a null value rather than left
        // out.
        takeVideo(context, null, requestCode);
    }

    /**
     * Every setter writes into the one Intent made in the constructor and returns this for
     * chaining; setting the same key twice keeps the last value.
     */
    public static class CaptureIntentBuilder {

        private Context mContext;
        private Intent mIntent;

        public CaptureIntentBuilder(Context context) {
            this.mContext = context;
            this.mIntent = new Intent(context, CameraCaptureActivity.class);
        }

        public CaptureIntentBuilder setHidePicEdit(boolean hidePicEdit) {
            this.mIntent.putExtra("extra_hide_pic_edit", hidePicEdit);
            return this;
        }

        public CaptureIntentBuilder setCaptureType(int type) {
            this.mIntent.putExtra("extra_camera_capture_type", type);
            return this;
        }

        public void start(int requestCode) {
            // From an Activity the result returns to that Activity's onActivityResult under
            // requestCode; the else branch never uses requestCode.
            if (this.mContext instanceof Activity) {
                ((Activity) this.mContext).startActivityForResult(this.mIntent, requestCode);
            } else {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity
                // context; no result is delivered in this case.
                this.mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(this.mIntent);
            }
        }

        public CaptureIntentBuilder setOutputPath(String path) {
            this.mIntent.putExtra("extra_capture_output_path", path);
            return this;
        }
    }
}
