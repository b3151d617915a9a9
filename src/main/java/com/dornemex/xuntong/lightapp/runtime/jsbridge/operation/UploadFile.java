/*
 * Uploads a local file named by "localId" and reports the server id back to the JS page. execute
 * resolves the id to a file, checks it with isAllowedFile, and optionally posts a loading dialog.
 * It then registers this object with the uploader from MediaFactory and starts the upload. The
 * uploader's onSuccess or onError closes the dialog, dispatches mResponse and unregisters. The id
 * is kept in a field because onSuccess echoes the requested id rather than the one the uploader
 * passes back.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.media.MediaFactory;
import com.melvenix.android.media.manager.FileUploader;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile extends BaseOperation implements FileUploader.UploadCallback {

    private FileUploader uploader;

    /**
     * Holds the id exactly as the JS page sent it; it is returned unchanged in the success reply.
     */
    private String localId = "";

    public UploadFile(Activity activity, Object... objects) {
        super(activity, objects);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception{
        this.mResponse.setKeepCallback(true);
        JSONObject json = request.getParams();

        if(json == null){
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }

        localId = json.optString("localId",null);
        // Progress tips are on unless "isShowProgressTips" is 0; an absent key or any other value
        // shows them.
        final boolean showTips = json.optInt("isShowProgressTips", 1) != 0;
        if(TextUtils.isEmpty(localId)){
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }

        // Try the local file directory first, then the id as a plain path
        File audioFile = new File(FileUtils2.localFileDir + localId);
        // The id is first appended directly to localFileDir. If that file is missing, the id
        // itself is used as a path, so an absolute path such as /sdcard/a.amr is tried as given.
        if (!audioFile.exists()) {
            audioFile = new File(localId);
        }
        // A missing file and a file rejected by isAllowedFile both give the same not-exist failure
        // through onFail.
        if (!audioFile.exists() || !isAllowedFile(audioFile)) {
            this.mResponse.onFail(SystemUtils.getString2(R.string.local_file_not_exist));
            return;
        }


        post(new Runnable() {

            @Override
            public void run() {
                // The dialog is shown only when none is already visible, so the single shared
                // dialog is not opened twice.
                if (showTips && !LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().showMessage(mActivity, SystemUtils.getString2(R.string.enterprise_sort_3), true, true);
                }
            }
        });

        uploader = MediaFactory.getUploader();
        uploader.register(this);

        final List<String> path = new ArrayList<String>();
        path.add(audioFile.getAbsolutePath());
        uploader.upload(path,true);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before checking.
     * Files under localFileDir pass. Otherwise, the app's data directory and anything beneath it
     * are rejected, and every other path passes. Example: with dataDir /data/data/app,
     * /data/data/app/x fails while /sdcard/x passes. The separator suffix keeps a sibling such as
     * /data/data/app2 from matching the prefix.
     */
    private boolean isAllowedFile(File file) throws IOException {
        String path = file.getCanonicalPath();
        String localDir = new File(FileUtils2.localFileDir).getCanonicalPath();
        if (path.startsWith(localDir + File.separator)) {
            return true;
        }
        String dataDir = new File(mActivity.getApplicationInfo().dataDir).getCanonicalPath();
        return !path.equals(dataDir) && !path.startsWith(dataDir + File.separator);
    }

    @Override
    public void onSuccess(String localId, String serverId, String fileId) {

        // Here the dialog is dismissed directly, while onError posts the dismissal.
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }

        mResponse.setSuccess(true);

        JSONObject res = new JSONObject();
        try {
            res.put("serverId", serverId);
            // Echoes this.localId, the requested id, not the callback's localId argument.
            res.put("localId", this.localId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mResponse.setData(res);
        mResponse.dispatch();
        uploader.unregister(this);
    }

    @Override
    public void onError(String msg) {
        // The dismissal is posted, but the failure is dispatched at once without waiting for it.
        post(new Runnable() {

            @Override
            public void run() {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }
        });
        mResponse.setSuccess(false);
        mResponse.setError(msg);
        mResponse.dispatch();
        uploader.unregister(this);
    }
}
