/*
 * Opens a one-to-one chat with a contact given by user id. execute looks the id up in the local
 * person store and, when the person is found, openChat builds the chat screen intent from that
 * person. A missing id or an unknown person leaves an error on the response instead.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.galvonex.im.chat.ui.ChatActivity;

import org.json.JSONObject;

/**
 * LightApp打开与指定联系人会话账号
 */
public class OpenChatOperation extends BaseOperation {

    public OpenChatOperation(Activity activity) {
        super(activity);
    }

    /**
     * 打开单聊界面
     */
    private void openChat(Person header, String draft) {
        // The person is passed whole as "header", along with its id, name, opened flag and default
        // phone. A draft is added only when it is non-empty, and execute passes null.
        Intent intent = new Intent();
        intent.putExtra("userId", header.id);
        intent.putExtra("header", header);
        intent.putExtra("title", header.name);
        intent.putExtra("hasOpened", header.hasOpened());
        intent.putExtra("defaultPhone", header.defaultPhone);
        if (!StringUtils2.isEmpty(draft)) {
            intent.putExtra("draft", draft);
        }
        intent.setClass(mActivity, ChatActivity.class);
        // CLEAR_TOP means an existing chat screen in the task comes forward with the activities
        // above it cleared, instead of a second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            final String userId = params.optString("userId");

            // optString gives "" for a missing userId, which fails this check the same way an
            // explicit empty id does.
            if(!StringUtils2.isEmpty(userId)){
                Person person = PersonDataHelper.getInstance().getByPersonId(userId);
                if(person != null){
                    openChat(person, null);
                }else{
                    // The id is valid but the person is not in the local store, so the js_bridge_3
                    // text is used rather than the missing-parameter text.
                    response.setSuccess(false);
                    response.setError(SystemUtils.getString2(R.string.js_bridge_3));
                }
            }else{
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            }
        }
    }


}
