package com.dornemex.eas.eclite.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.domain.KdFile;
import com.dornemex.eas.eclite.ui.MyFileListActivity;
import com.dornemex.eas.eclite.message.SaveToCloudDiskRequest;
import com.hqy.yzj.R;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Message2;
import com.galvonex.im.message.FavoriteHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * Hands a downloaded attachment to other apps: share, open in WPS, open with the default or a
 * system app. A file counts as downloaded when its final path (FilePaths) exists.
 */
public class FileShareHelper {

    private static final String WPS_PACKAGE = "cn.wps.moffice_eng";

    /** The file transfer assistant: the account whose chat reaches the user's own computer. */
    private static final String FILE_HELPER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";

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

    /**
     * Opens one list of "my files" (uploaded, downloaded or collected by me), the one whose title
     * is given; MyFileListActivity picks the list by its "titleName".
     */
    public static void openFileShareByTitle(Activity activity, String title) {
        Intent intent = new Intent(activity, MyFileListActivity.class);
        intent.putExtra("titleName", title);
        activity.startActivity(intent);
    }

    /** The answer of a save to the cloud disk. */
    public interface ShareCallback {
        void onSuccess(String msg);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Saves the file (by its file id) into the user's cloud disk; the result is shown as a toast.
     */
    public static void saveToCloudDisk(KdFile file) {
        saveToCloudDisk(file, null);
    }

    /**
     * Saves the file (by its file id) into the user's cloud disk and tells the callback, or shows
     * a toast when there is none.
     */
    public static void saveToCloudDisk(KdFile file, final ShareCallback callback) {
        SaveToCloudDiskRequest request = new SaveToCloudDiskRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                if (callback != null) {
                    callback.onSuccess(null);
                } else {
                    ToastUtils.showShortToast(CursorUtils.getAppContext(), CursorUtils.getString(R.string.save_success));
                }
            }

            @Override
            protected void onError(NetworkException error) {
                if (callback != null) {
                    callback.onFail(error.getErrorCode(), error.getErrorMessage());
                } else {
                    ToastUtils.showShortToast(CursorUtils.getAppContext(), CursorUtils.getString(R.string.save_error));
                }
            }
        });
        request.setFileId(file.getFileId());
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * "My computer": opens the chat with the file transfer assistant, where files go to and come
     * from the user's own computer.
     */
    public static void openMyComputer(Activity activity) {
        IntentHelper.openChatWithUser(activity, FILE_HELPER_ID, null);
    }

    /** "Send to computer": the same chat with the file transfer assistant. */
    public static void openFileShare(Activity activity) {
        openMyComputer(activity);
    }

    /**
     * Collects (favorites) the file by its file id, as a file message (msgType 8) whose param
     * carries the id; the result is shown as a toast.
     */
    public static void openByFileId(String fileId, Activity activity) throws JSONException {
        Message2 message2 = new Message2();
        message2.msgType = 8;
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("file_id", fileId);
        message2.paramJson = jsonParam.toString();
        FavoriteHelper.collectMessage(activity, message2, null);
    }
}
