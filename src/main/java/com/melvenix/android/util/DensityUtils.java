package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Screen units, text checks, camera and crop intents, and the background countdown that decides
 * when the gesture lock shows again.
 */
public class DensityUtils {

    /**
     * SessionConfig.pageSize at or above this value means the app has just started; the
     * countdown that runs while the app is in the background counts it down from one below.
     */
    public static final int defaultRequestCode = 60;

    public static final int PAGE_SIZE = defaultRequestCode;

    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    private static Timer countdownTimer;

    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String createImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * Opens the camera, which writes the picture to file; the result comes to
     * onActivityResult with requestCode.
     */
    public static void startCameraCapture(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(activity, ServerConfig.fileProviderAuthority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A square crop of source into outFile; grantRead lets the crop app read a content:// source.
     */
    public static Intent buildCropIntent(Context context, File outFile, Uri source, boolean grantRead) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        if (grantRead) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }

    /**
     * A gesture was just set: the app counts as unlocked until it next goes to the background.
     */
    public static void onGestureSaved() {
        cancelCountdown();
        SessionConfig.pageSize = defaultRequestCode - 1;
    }

    /**
     * Counts SessionConfig.pageSize down by one a second, from start to 0.
     */
    public static synchronized void startCountdown(int start) {
        cancelCountdown();
        SessionConfig.pageSize = start;
        countdownTimer = new Timer("gesture-countdown", true);
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (SessionConfig.pageSize > 0) {
                    SessionConfig.pageSize--;
                } else {
                    cancel();
                }
            }
        }, 1000, 1000);
    }

    public static synchronized void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
