package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * Opens the user's files: the list the page names in "type" (myupload, mydownload, mystow,
 * mycomputer), or the my-files screen when it names none.
 */
public class GotoMyFileOperation extends BaseOperation {

    public GotoMyFileOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        String type = params == null ? null : params.optString("type");
        final String fileType = TextUtils.isEmpty(type) ? "myFile" : type;
        post(new Runnable() {
            @Override
            public void run() {
                LightAppLauncher.openMyFileByType(mActivity, fileType);
            }
        });
    }
}
