/*
 * Downloads the file named by the request's serverId through the shared FileDownloader without any
 * dialog, and replies with the downloaded file's local path as localId. execute validates
 * serverId, registers this object and starts the download. onDownloadError or onDownloadSuccess
 * later dispatches the kept response and unregisters this callback.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.download.DownloadManager;
import com.melvenix.android.download.core.FileDownloader;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回文件的本地路径
 */
public class DownloadFileQuietOperation extends BaseOperation implements FileDownloader.DownloadCallback {
    private FileDownloader fileDownloader;

    public DownloadFileQuietOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        // The response stays open because the real reply arrives from the downloader callbacks
        // after execute returns.
        mResponse.setKeepCallback(true);
        JSONObject params = request.getParams();
        // Null params and an empty serverId each fail at once with error code 1.
        if (params == null) {
            cb.setSuccess(false);
            cb.setError(SystemUtils.getString2(R.string.js_bridge_2));
            cb.setErrorCode(1);
            mResponse.dispatch();
            return;
        }

        String serverId = params.optString("serverId", null);
        if (TextUtils.isEmpty(serverId)) {
            cb.setSuccess(false);
            cb.setError(SystemUtils.getString2(R.string.js_bridge_2));
            cb.setErrorCode(1);
            mResponse.dispatch();
            return;
        }
        fileDownloader = DownloadManager.getDownloader();
        fileDownloader.register(this);
        fileDownloader.download(serverId);
    }

    @Override
    public void onDownloadError(String error) {
        mResponse.setSuccess(false);
        mResponse.setError(error);
        mResponse.dispatch();

        fileDownloader.unregister(this);
    }

    @Override
    public void onDownloadProgress(String serverId, int progress) {

    }

    @Override
    public void onDownloadSuccess(String serverId, String loc) {
        mResponse.setSuccess(true);
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike DownloadFileOperation, loc is returned as it is, with no copy into another
            // directory.
            jsonObject.put("localId", loc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mResponse.setData(jsonObject);
        mResponse.dispatch();
        // Unregistering comes after the dispatch here, so neither outcome leaves this callback
        // registered.
        fileDownloader.unregister(this);
    }
}
