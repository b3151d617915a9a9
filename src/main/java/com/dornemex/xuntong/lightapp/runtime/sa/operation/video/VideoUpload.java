/*
 * Uploads a local video named by the page and returns the server's file name and id. handleData
 * resolves localId first under FileUtils2.localFileDir, then as a raw path. It checks the location
 * with isAllowedFile and registers with the shared uploader. It then uploads either the file
 * itself or a compressed copy. When compression fails, the original file is uploaded instead. The
 * uploader's success or failure callback answers the page and unregisters this listener.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.os.SystemClock;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.iceteck.silicompressorr.VideoCompress;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.upload.RecorderFactory;
import com.melvenix.android.upload.core.Uploader;
import com.melvenix.android.util.FileUtils2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video.VideoUploadData;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUpload extends JsBridgeOperation<VideoUploadData> implements Uploader.UploadListener, UrlListProvider {

    private Uploader uploader;
    private VideoUploadData videoData;

    @Override
    protected void handleData(VideoUploadData data) {
        // Stored before the null check, so it can hold null when the request is rejected.
        videoData = data;

        if (data == null || TextUtils.isEmpty(data.localId)) {
            onFail(CursorUtils.getStringById(R.string.js_bridge_2));
            return;
        }
        File file = new File(FileUtils2.localFileDir, data.localId);

        if (!file.exists()) {
            file = new File(data.localId);
        }

        // A missing or disallowed file gets code 404 with the js_bridge_15 message.
        if (!file.exists() || !isAllowedFile(file)) {
            onFail(404, CursorUtils.getStringById(R.string.js_bridge_15));
        } else {
            // Registration comes before any upload starts, so the success or failure callback
            // reaches this operation.
            uploader = RecorderFactory.getUploader();
            uploader.register(this);
            if (data.compress) {
                compressVideo(file.getAbsolutePath());
            } else {
                List<String> list = new ArrayList<>();
                list.add(file.getAbsolutePath());
                uploader.upload(list);
            }
        }
    }

    /**
     * The canonical path is checked, with ".." and links resolved. A file is allowed if it lies
     * under the local file dir or anywhere outside the app's data dir. If the data dir is /d/app,
     * then /d/app/db/x is refused and /sdcard/v.mp4 passes. An IOException refuses the file.
     */
    private static boolean isAllowedFile(File file) {
        try {
            // A trailing separator is added to every path so a prefix check cannot match a
            // sibling, e.g. /d/app2/ does not start with /d/app/.
            String path = file.getCanonicalPath() + File.separator;
            String localDir = new File(FileUtils2.localFileDir, ".").getCanonicalPath() + File.separator;
            String dataDir = new File(MelvenixApplication.getContext().getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return path.startsWith(localDir) || !path.startsWith(dataDir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 视频转码
     */
    private void compressVideo(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Compressed copies go to a "videoCompress" folder under the cache root, which is created
        // if missing.
        final String outputPath = ru.truba.touchgallery.util.FileUtils2.getCacheRoot(MelvenixApplication.getContext()) + File.separator
                + "videoCompress" + File.separator;
        File dir = new File(outputPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = FilenameUtils.getName(path);
        // When no name can be taken from the path, the thread's CPU time in milliseconds plus
        // ".mp4" is used.
        if (TextUtils.isEmpty(fileName)) {
            fileName = SystemClock.currentThreadTimeMillis() + ".mp4";
        }
        final String finalName = fileName;
        // Either outcome leads to one upload: the compressed file on success, the original path on
        // failure.
        VideoCompress.compressVideo(path, outputPath + fileName, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                List<String> list = new ArrayList<>();
                list.add(outputPath + finalName);
                uploader.upload(list);
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFail() {
                List<String> list = new ArrayList<>();
                list.add(path);
                uploader.upload(list);
            }
        });
    }

    @Override
    public String[] getUrlList() {
        return new String[]{
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE
        };
    }

    @Override
    public void onUploadFailed(String error) {
        // The failure is reported before unregistering, so the uploader's listener list changes
        // only after the page is answered.
        onFail(error);
        uploader.unregister(this);
    }

    @Override
    public void onUploadSuccess(String fileName, String serverId, String url) {
        // The JSON keeps only fileName and serverId; a JSONException is logged and the partial
        // object is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("fileName", fileName);
            object.put("serverId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackSuccess(object);
        uploader.unregister(this);
    }
}
