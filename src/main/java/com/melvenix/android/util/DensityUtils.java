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

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.ui.activity.PhotoFilterActivity;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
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

    /*
     * Screen size in pixels and dip-to-pixel conversion.
     */

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        return DensityUtils.dipToPx(context, dip);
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

    public static String createVideoFileName() {
        return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
    }

    /**
     * Picks one image from the gallery; the result's data is the image's Uri.
     */
    public static Intent createPickImageIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public static void openImagePicker(Activity activity, int requestCode) {
        activity.startActivityForResult(createPickImageIntent(activity), requestCode);
    }

    /**
     * Opens the camera without an output file; the result's extras hold a small bitmap.
     */
    public static void openCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * Shows the attachments' photos from index in the photo screen (rotate, delete); it returns
     * the list as "sl" and the changed position as "mdp" to onActivityResult with requestCode.
     */
    public static void openPhotoFilter(Activity activity, ArrayList<StatusAttachment> attachments, int requestCode, int index) {
        Intent intent = new Intent(activity, PhotoFilterActivity.class);
        intent.putExtra("sl", attachments);
        intent.putExtra("ipl", index);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Text colours for the pressed, selected, focused and normal states, in that order.
     */
    public static ColorStateList createColorStateList(int pressed, int selected, int focused, int normal) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{}};
        return new ColorStateList(states, new int[]{pressed, selected, focused, normal});
    }

    /**
     * text with every occurrence of each of words in color.
     */
    public static SpannableString highlightMatches(int color, String text, String[] words) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null || words == null) {
            return spannable;
        }
        for (String word : words) {
            if (isEmpty(word)) {
                continue;
            }
            int start = text.indexOf(word);
            while (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(word, start + word.length());
            }
        }
        return spannable;
    }

    /**
     * Colours keyword inside the text the view already shows; a null color uses fc5.
     */
    public static void highlightTextView(Context context, TextView textView, Integer color, String keyword) {
        int c = color != null ? color : context.getResources().getColor(R.color.fc5);
        CharSequence text = textView.getText();
        textView.setText(highlightMatches(c, text == null ? "" : text.toString(), new String[]{keyword}));
    }

    /**
     * A file or directory name without the characters a file system refuses.
     */
    public static boolean isValidName(String name) {
        return name != null && !Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).find();
    }

    public static boolean isInvalidName(String name) {
        return !isValidName(name);
    }

    /**
     * Random letters and digits, such as a request nonce.
     */
    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * True when mock locations are allowed on the device (the chat then refuses to send a
     * location and shows the mock-location dialog).
     */
    public static boolean isImageCaptureDisabled(Context context) {
        String allow = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        return allow != null && !"0".equals(allow);
    }

    public interface Predicate {
        boolean test(Object object);
    }

    /**
     * The first item that predicate accepts, or null.
     */
    public static <T> T findFirst(List<T> list, Predicate predicate) {
        if (list == null) {
            return null;
        }
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Opens the camera, which writes the picture to file; the result comes to
     * onActivityResult with requestCode.
     */
    public static void startCameraCapture(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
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
