package com.galvonex.ui.todonoticenew.request;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.TodoNotice;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class TodoDetailResponse extends BaseResponse {

    public TodoNotice todo = null;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        if (body == null) {
            return;
        }

        JSONObject data = body.optJSONObject("data");
        if (data != null) {
            String title = data.optString("title");
            if (null != title) {
                // The raw JSON is saved before the model is built.
                TeamSettings.saveTodoNoticeParent(data.toString());
                todo = new TodoNotice(data);
            }
        }
    }
}
