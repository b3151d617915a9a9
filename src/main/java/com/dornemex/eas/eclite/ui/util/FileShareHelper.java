package com.dornemex.eas.eclite.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.domain.KdFile;

import java.io.File;
import java.util.Locale;

/**
 * Hands a downloaded attachment to other apps: share, open in WPS, open with the default or a
 * system app. A file counts as downloaded when its final path (FilePaths) exists.
 */
public class FileShareHelper {

    private static final String WPS_PACKAGE = "cn.wps.moffice_eng";

    private static final String[] MEDIA_EXTS = {
            "mp3", "amr", "wav", "aac", "m4a", "ogg", "flac", "wma", "mid",
            "mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb", "rm", "mpg", "mpeg", "m4v"
    };

    /** The local path of a downloaded file, or null while it is not on the device. */
    public static String getLocalFilePath(KdFile file) {
        String path = FilePaths.getFinalPath(file);
        if (path != null && new File(path).exists()) {
            return path;
        }
        return null;
    }

    /** Audio and video files, by the extension of the name. */
    public static boolean isMediaFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        String ext = (dot >= 0 ? fileName.substring(dot + 1) : fileName).toLowerCase(Locale.US);
        for (String media : MEDIA_EXTS) {
            if (media.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Sends the local copy to the system share chooser; nothing happens before download. */
    public static void shareFile(Activity activity, KdFile file) {
        String path = getLocalFilePath(file);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startSafely(activity, Intent.createChooser(intent, file.getFileName()));
    }

    public static void openInWps(Context context, KdFile file) {
        Intent intent = viewIntent(file);
        if (intent == null) {
            return;
        }
        intent.setPackage(WPS_PACKAGE);
        startSafely(context, intent);
    }

    public static void openDefault(Context context, KdFile file) {
        Intent intent = viewIntent(file);
        if (intent != null) {
            startSafely(context, intent);
        }
    }

    /** Lets the user pick the app each time. */
    public static void openInSystemApp(Context context, KdFile file) {
        Intent intent = viewIntent(file);
        if (intent != null) {
            startSafely(context, Intent.createChooser(intent, file.getFileName()));
        }
    }

    private static Intent viewIntent(KdFile file) {
        String path = getLocalFilePath(file);
        if (path == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static String getMimeType(KdFile file) {
        String ext = file.getFileExt() == null ? null : file.getFileExt().toLowerCase(Locale.US);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }

    private static void startSafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
