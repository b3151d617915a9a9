/*
 * Opens the built-in video player for a file the page names by localId. The id is first tried as a
 * file name under FileUtils2.localFileDir, then as a full path. Success is reported at once, while
 * the player itself is started on the UI thread.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.FileUtils2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video.VideoPlayData;
import com.galvonex.camera.ui.activity.CompleteVideoActivity;

import java.io.File;

public class VideoPlay extends JsBridgeOperation<VideoPlayData> implements UrlListProvider {

    /**
     * Kept as a field so the posted Runnable reads whichever path was resolved below.
     */
    private String localPath;

    @Override
    protected void handleData(VideoPlayData data) {

        if (data == null || TextUtils.isEmpty(data.localId)) {
            onFail(CursorUtils.getStringById(R.string.js_bridge_2));
            return;
        }

        localPath = FileUtils2.localFileDir + data.localId;
        File file = new File(localPath);

        // Falls back to treating localId as an absolute path when no file of that name exists in
        // the local directory.
        if (!file.exists()) {
            file = new File(data.localId);
            localPath = data.localId;
        }

        if (!file.exists()) {
            onFail(CursorUtils.getStringById(R.string.local_file_not_exist));
        } else {
            // The activity is started from the UI handler. callbackSuccess below runs right after
            // posting, so the page is answered before the player opens.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    long fileLength = FileUtils2.getFileLength(localPath);
                    String duration = FileUtils2.getMediaDurationText(localPath);
                    CompleteVideoActivity.startWithPath(mActivity, localPath, duration, fileLength, 1);
                }
            });
            callbackSuccess(null);
        }
    }

    @Override
    public String[] getUrlList() {
        // An empty array: playback declares no permissions.
        return new String[0];
    }
}
