/*
 * Opens the chat record of a merged message, picked by the page's mergeId, with an optional title.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * Description: 提供查看合并消息的接口
 *
 *
 */
public class MergeMsgRecordOperation extends BaseOperation {
    public MergeMsgRecordOperation(Activity activity, Object... dependencies) {
        super(activity, dependencies);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject json = request.getParams();
        if (null == json) {
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        // optString gives an empty string for a missing key, so the isEmpty check also catches an
        // absent mergeId.
        final String mergeId = json.optString("mergeId");
        if (TextUtils.isEmpty(mergeId)) {
            response.onFail(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        final String title = json.optString("title");

        // The activity is started later on the main thread through post, while succeed runs right
        // away. So the page gets success before the screen opens, whatever happens to
        // startActivity.
        post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity,
                        MergeMsgChatRecordActivity.class);
                intent.putExtra("mergeId", mergeId);
                intent.putExtra("title",title);
                mActivity.startActivity(intent);
            }
        });

        response.succeed(null);
    }


}
