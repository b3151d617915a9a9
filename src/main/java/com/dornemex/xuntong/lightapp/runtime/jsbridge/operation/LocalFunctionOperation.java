/*
 * Runs a native function named by the page through LightAppLauncher.handleJsAction. Because it
 * implements ActivityResultListener, it also receives activity results when a result model is set.
 * When the action is accepted the callback is kept, so onActivityResult can send the reply later.
 * Otherwise handleRequest's finally block sends the response as it stands.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;

import java.util.List;

import org.json.JSONObject;

/**
 * Description: 用于打开本地的一些功能，定义在native中的
 *
 * <br></br>

 */
public class LocalFunctionOperation extends BaseOperation implements ActivityResultListener {


    public LocalFunctionOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {

        JSONObject json = request.getParams();
        if (null == json) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            response.dispatch();
            return;
        }

        String name = json.optString("name");
        JSONObject param = json.optJSONObject("param");

        // If the activity is null or finishing, nothing runs or is dispatched here. Since the
        // callback is not kept, handleRequest then sends the untouched response.
        if(mActivity != null && !mActivity.isFinishing()){
            if (!StringUtils2.isEmpty(name)) {
                if(LightAppLauncher.handleJsAction(mActivity, name, param)) {
                    // Keeping the callback also keeps this listener registered, because
                    // handleRequest removes it only for calls that were not kept.
                    response.setKeepCallback(true);
                }
            } else {
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                response.dispatch();
            }
        }
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        switch (requestCode) {
            // 语音会议选人返回
            case 28:
                if (Activity.RESULT_OK == resultCode) {
                    List personDetails = (List) SelectedPersonStore.getInstance().getObject();
                    VoiceMeetingLauncher.startWithMembers(mActivity, personDetails, 2);
                    SelectedPersonStore.getInstance().clear();
                }
                // The page is told success even when the picker was cancelled. The selection is
                // read from the shared store and cleared only on RESULT_OK.
                mResponse.succeed(null);
                break;
            default:
                break;
        }
        return false;
    }


}
