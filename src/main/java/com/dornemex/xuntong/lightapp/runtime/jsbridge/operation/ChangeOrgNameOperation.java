/*
 * Lets a light app's script open the organisation-name editing screen and get back the outcome.
 * execute only starts SetNavorgNameActivity, with a flag marking the request as coming from a
 * light app. The answer arrives later in onActivityResult, which reads the error code and new name
 * from the returned intent and reports them through mResponse, so that path depends on execute
 * having run first.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.SetNavorgNameActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeOrgNameOperation extends BaseOperation implements ActivityResultListener {

    public ChangeOrgNameOperation(Activity activity) {
        super(activity);
    }

    private void startOrgNameActivity() {
        // Kept open because the reply is sent later from onActivityResult, not from execute.
        mResponse.setKeepCallback(true);
        Intent intent = new Intent();
        intent.setClass(mActivity, SetNavorgNameActivity.class);
        intent.putExtra("intent_is_from_light_app", true);
        // requestCode31 must match the check in onActivityResult, which ignores results with any
        // other code.
        mActivity.startActivityForResult(intent, RequestCodes.requestCode31);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        startOrgNameActivity();
    }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        if (requestCode == RequestCodes.requestCode31) {
            // A cancelled screen or a missing intent fails with a fixed resource message and no
            // error code.
            if (data == null || responseCode != Activity.RESULT_OK) {
                mResponse.onFail(CursorUtils.getResString(R.string.js_bridge_1));
            } else {
                // -1 is the default when the extra is absent, so it lands in the error branch.
                int errorCode = data.getIntExtra("result_change_name_errorcode", -1);
                String newName = data.getStringExtra("result_change_name_newname");
                // 14300 is the code for a successful rename
                if (14300 == errorCode) {
                    if (!StringUtils2.isEmpty(newName)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            mResponse.setSuccess(true);
                            jsonObject.put("name", newName);
                            mResponse.setData(jsonObject);
                            mResponse.dispatch();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other code, such as -1 from a missing extra, is handed to the script as
                    // the error code.
                    mResponse.setErrorCode(errorCode);
                    mResponse.setSuccess(false);
                    mResponse.dispatch();
                }
            }
        }
        return false;
    }

}
