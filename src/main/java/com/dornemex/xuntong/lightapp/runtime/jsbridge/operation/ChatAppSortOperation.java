/*
 * Opens the chat app sort screen for a group and reports back to the page once that screen closes.
 * execute reads the group id, type and range from the request, keeps the JS callback open and
 * starts the screen with requestCode29. onActivityResult later matches that same code, and
 * handleSortResult dispatches success or failure on the stored response.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.ui.activity.ChatAppSortActivity;
import com.galvonex.ui.activity.ChatAppSortActivityCompat;

import org.json.JSONObject;

/**
 * 操作栏轻应用图标排序
 */
public class ChatAppSortOperation extends BaseOperation implements ActivityResultListener {

    public ChatAppSortOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            // Keeping the callback open lets the response be dispatched later from
            // handleSortResult, after the sort screen returns, instead of ending with this call.
            response.setKeepCallback(true);
            String groupId = params.optString("groupId");
            String groupType = params.optString("groupType");
            String groupRange = params.optString("groupRange");

            Intent intent;
            // Devices at Honeycomb (API 11) or above get ChatAppSortActivity and older ones get
            // the compat activity. Both receive the same three extras, keyed by
            // ChatAppSortActivity's constants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent = new Intent(mActivity, ChatAppSortActivity.class);
            } else {
                intent = new Intent(mActivity, ChatAppSortActivityCompat.class);
            }

            intent.putExtra(ChatAppSortActivity.EXTRA_GROUP_ID, groupId);
            intent.putExtra(ChatAppSortActivity.EXTRA_GROUP_RANGE, groupRange);
            intent.putExtra(ChatAppSortActivity.EXTRA_GROUP_TYPE, groupType);
            mActivity.startActivityForResult(intent, RequestCodes.requestCode29);
        }
    }

    /**
     * Only the result code is used; the returned intent is not read. RESULT_OK yields success with
     * an empty JSON object as data. Any other code, a cancel included, yields failure with error
     * code 1.
     */
    private void handleSortResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 如果成功返回一个空json
            JSONObject returnObj = new JSONObject();
            mResponse.setData(returnObj);
            mResponse.setSuccess(true);
            mResponse.dispatch();
        } else {
            mResponse.setSuccess(false);
            mResponse.setErrorCode(1);
            mResponse.dispatch();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.requestCode29) {
            handleSortResult(resultCode, data);
        }
        return false;
    }
}
