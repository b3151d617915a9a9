/*
 * Uploads the file at the request's "localId" and returns the server id. execute validates the id,
 * registers this object with the uploader from MediaFactory and starts the upload. onSuccess or
 * onError then fills mResponse, dispatches it and unregisters. The id goes to the uploader as
 * given, with no existence check and no loading dialog.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.media.MediaFactory;
import com.melvenix.android.media.manager.FileUploader;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMedia extends BaseOperation implements FileUploader.UploadCallback {

    private FileUploader uploader;

    public UploadMedia(Activity activity) {
        super(activity);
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

        // The null fallback makes an absent key fail the isEmpty check below.
        String localId = json.optString("localId",null);
        if(TextUtils.isEmpty(localId)){
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.dispatch();
            return;
        }

        // register comes before upload so that the callbacks reach this object.
        uploader = MediaFactory.getUploader();
        uploader.register(this);

        final List<String> path = new ArrayList<String>();
        path.add(localId);
        uploader.upload(path);
    }

    @Override
    public void onSuccess(String localId, String serverId, String fileId) {
        mResponse.setSuccess(true);

        JSONObject res = new JSONObject();
        try {
            // Only serverId is returned; the callback's localId and fileId are not included.
            res.put("serverId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mResponse.setData(res);
        mResponse.dispatch();
        uploader.unregister(this);
    }

    @Override
    public void onError(String msg) {
        mResponse.setSuccess(false);
        mResponse.setError(msg);
        mResponse.dispatch();
        // Unregistering after each result keeps this object from receiving callbacks for later
        // uploads.
        uploader.unregister(this);
    }
}
