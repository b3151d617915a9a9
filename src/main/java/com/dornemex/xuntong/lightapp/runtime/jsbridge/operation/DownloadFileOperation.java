/*
 * Downloads the file named by the request's serverId through the shared FileDownloader, copies it
 * into FileUtils2.localFileDir under the serverId, and replies with that id as localId. execute
 * validates the parameters, may show a loading dialog, registers this object as the download
 * callback and starts the download. The reply is sent later from onDownloadError or
 * onDownloadSuccess, and each of them dismisses the dialog and unregisters. The fileDownloader
 * field carries the downloader from execute to those callbacks, so they depend on execute having
 * run first.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.download.DownloadManager;
import com.melvenix.android.download.core.FileDownloader;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import org.apache.commons.io.FileUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileOperation extends BaseOperation implements FileDownloader.DownloadCallback {
    private FileDownloader fileDownloader;

    public DownloadFileOperation(Activity activity, Object... injects) {
        super(activity, injects);
    }

    @Override
    public void execute(JsRequest request, JsResponse cb) throws Exception {
        //绑定动态回调
        mResponse.setKeepCallback(true);

        JSONObject params = request.getParams();
        // A missing params object and an empty serverId both fail the same way: error code 1, the
        // same message, and an immediate dispatch.
        if (params == null) {
            cb.setSuccess(false);
            cb.setError(SystemUtils.getString2(R.string.js_bridge_2));
            cb.setErrorCode(1);
            mResponse.dispatch();
            return;
        }

        String serverId = params.optString("serverId", null);
        // isShowProgressTips defaults to 1. Any nonzero value, such as 2, shows the dialog; only 0
        // hides it.
        boolean showProgressTips = params.optInt("isShowProgressTips", 1) != 0;
        if (TextUtils.isEmpty(serverId)) {
            cb.setSuccess(false);
            cb.setError(SystemUtils.getString2(R.string.js_bridge_2));
            cb.setErrorCode(1);
            mResponse.dispatch();
            return;
        }
        if (showProgressTips) {
            // The dialog is shown on the main thread; the call itself runs on the bridge's pool.
            post(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check keeps a second dialog from opening while one is already
                    // shown.
                    if (!LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().showDialog(mActivity, SystemUtils.getString2(R.string.enterprise_sort_3));
                    }
                }
            });
        }
        fileDownloader = DownloadManager.getDownloader();
        fileDownloader.register(this);
        fileDownloader.download(serverId);
    }

    @Override
    public void onDownloadError(String error) {
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }
        mResponse.setSuccess(false);
        mResponse.setError(error);
        mResponse.dispatch();

        // Unregistering on both outcomes keeps this operation from staying registered with the
        // shared downloader.
        fileDownloader.unregister(this);
    }

    @Override
    public void onDownloadProgress(String serverId, int progress) {

    }

    @Override
    public void onDownloadSuccess(String serverId, String loc) {
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }

        // Unregistering happens before the file checks, so the early returns below still leave the
        // downloader without this callback.
        fileDownloader.unregister(this);

        // loc is the downloaded file. If it no longer exists, the call fails with the
        // local-file-not-exist message.
        File loc_ = new File(loc);
        if (!loc_.exists()) {
            mResponse.onFail(SystemUtils.getString2(R.string.local_file_not_exist));
            return;
        }

        // The target is serverId appended to localFileDir by plain concatenation, so a serverId
        // such as "../x" would resolve outside that directory. The canonical-path check rejects
        // such a target.
        File to = new File(FileUtils2.localFileDir + serverId);
        if (!isInsideLocalFileDir(to)) {
            mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // An existing file at the target is deleted first, so the copy replaces it.
        if (to.exists()) {
            to.delete();
            to = new File(FileUtils2.localFileDir + serverId);
        }

        try {
            FileUtils.copyFile(loc_, to);
        } catch (IOException e) {
            e.printStackTrace();
            // A copy failure is reported with the IOException's message.
            mResponse.onFail(e.getMessage());
            return;
        }
        mResponse.setSuccess(true);
        JSONObject jsonObject = new JSONObject();
        try {
            // The reply carries serverId, the file name under localFileDir, not the full path.
            jsonObject.put("localId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mResponse.setData(jsonObject);
        mResponse.dispatch();
    }

    /**
     * Both paths are resolved canonically, and the target must start with the base plus a trailing
     * separator. For example, a base of /data/files gives the prefix /data/files/, so
     * /data/files2/x is rejected even though it starts with /data/files. An IOException during
     * resolution counts as outside.
     */
    private static boolean isInsideLocalFileDir(File file) {
        try {
            String base = new File(FileUtils2.localFileDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
