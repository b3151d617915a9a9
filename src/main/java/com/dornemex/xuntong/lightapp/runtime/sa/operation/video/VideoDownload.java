/*
 * Serves a page request for a video by its server id, handing back local file details once the
 * file is on disk. A non-empty file named after the id in FileUtils2.localFileDir is reported at
 * once. Otherwise the code builds a download URL on the configured host and starts a resumable
 * DownloadTask that saves to that same path. Progress events go to the page as "progress"
 * callbacks and download errors go to onFail. Both the cached path and the completed download end
 * in reportLocalVideo, which adds a thumbnail, size and duration before callbackSuccess.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.download.lib.core.FingerprintCallback;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video.VideoDownloadData;
import com.galvonex.download2.RequestClientHolder;
import com.galvonex.networksdk.SdkConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownload extends JsBridgeOperation<VideoDownloadData> implements UrlListProvider {

    private final String TAG = getClass().getSimpleName();

    private DownloadTask downloadTask = null;
    /**
     * Taken from the RequestClientHolder singleton when the operation is built, and passed to
     * DownloadTask.start to run the download.
     */
    private FingerprintCallback downloadListener = RequestClientHolder.getInstance().getClient();

    @Override
    protected void handleData(final VideoDownloadData data) {

        // A null request or an empty serverId stops here with the generic bridge message, before
        // any file path or URL is built from the id.
        if (data == null || TextUtils.isEmpty(data.serverId)) {
            onFail(CursorUtils.getStringById(R.string.js_bridge_2));
            return;
        }

        File localFile = new File(FileUtils2.localFileDir + data.serverId);
        // The md5 field is passed on as the task's cookie; the literal text "null" in any letter
        // case is turned into a real null.
        String cookie = data.md5;
        if (null != cookie && cookie.equalsIgnoreCase("null")) {
            cookie = null;
        }
        // A zero-length file counts as absent, so an empty leftover leads to a new download rather
        // than a report of an empty video.
        if (localFile.exists() && localFile.length() > 0) {
            reportLocalVideo(data.serverId, FileUtils2.localFileDir + data.serverId);
        } else {
            // serverId and the current network id fill the two %s slots of the query string.
            String url = String.format(ServerConfig.host
                    + "/docrest/doc/user/downloadfile?fileId=%s&networkId=%s", data.serverId, UserPrefs.getNetworkId());

            String openToken = SdkConfig.getInstance().getOpenToken();
            Map<String, String> h = new HashMap<>(2);
            h.put("openToken", openToken);
            h.put("Accept-Encoding", "gzip");

            // The save path matches the one checked above, so a later request for the same id
            // finds the finished file and skips the network; setResume(true) lets a partial file
            // be continued.
            downloadTask = DownloadTask.create().setHeaders(h).setResume(true).setCookie(cookie).setSavePath(FileUtils2.localFileDir + data.serverId).setReferer(data.serverId).setUserAgent(FileUtils2.localFileDir).setUrl(url).setListener(new DownloadListener2() {
                @Override
                public void onStatusChanged(String msg, int status, long progress, long max) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("serverId", data.serverId);
                        object.put("message", msg);
                        // When max is 0 the progress key is left out, which avoids dividing by
                        // zero; for example 512 of 2048 bytes gives 512*100/2048 = 25.
                        if (max != 0) {
                            object.put("progress", progress * 100 / max);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackWithResult("progress", "307", object);
                }

                @Override
                public void onError(String msg, int status) {
                    Log.e(TAG, "freeloadFailed status:" + status);
                    onFail("status:" + status + " | " + msg);
                }

                @Override
                public void onComplete(String msg, int status) {
                    // The file is reported from the same path the task was told to save to.
                    reportLocalVideo(data.serverId, FileUtils2.localFileDir + data.serverId);
                }
            }).start(downloadListener);
        }
    }

    /**
     * 上报下载成功消息
     */
    private void reportLocalVideo(String localId, String localFilePath) {
        // The file is checked again because this method is also reached after a download, where
        // the file may not have been written.
        File file = new File(localFilePath);
        //检测文件是否存在
        if (!file.exists()) {
            onFail(SystemUtils.getString2(R.string.local_file_not_exist));
        } else {
            //生成缩略图
            Bitmap thumbnail = BitmapUtils.createVideoThumbnail(file.getPath(), 1);
            //显示名的文件名是serverId,缩略图的名字使用serverId+"_"+当前时间ms+".jpg"方式命名,然后从FileUtils2.localFileDir下获取
            String thumbnailId = null;
            if (thumbnail != null) {
                thumbnailId = localId + "_" + System.currentTimeMillis() + ".jpg";
                BitmapUtils.saveBitmap(FileUtils2.localFileDir + thumbnailId, 90, thumbnail);
            }
            String duration = FileUtils2.extractMediaDurationMs(file.getPath());
            int dur = 0;
            try {
                // The text is read as milliseconds and turned into whole seconds by integer
                // division, so "65432" gives 65; a null or non-numeric value throws
                // NumberFormatException and leaves 0.
                dur = Integer.valueOf(duration) / 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            JSONObject result = new JSONObject();
            try {
                result.put("localId", localId);
                result.put("size", file.length());
                // If no thumbnail was made, thumbnailId is null and org.json's put drops the key
                // rather than storing a null.
                result.put("thumbnailId", thumbnailId);
                result.put("duration", dur);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackSuccess(result);
        }
    }

    @Override
    public String[] getUrlList() {
        // Lists the two network permissions this operation declares.
        return new String[]{
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE
        };
    }
}
