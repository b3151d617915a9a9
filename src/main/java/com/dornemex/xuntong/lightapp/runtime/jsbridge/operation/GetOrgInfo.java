/*
 * Looks up the signed-in user's organization details and returns them to a web page. execute
 * builds a PersonInfoRequest whose ids field is JSON array text holding only the current user's
 * id. It sends the request through NetRequestHelper.execute2 with a UserListResponse to fill, and
 * handleResponse turns the first returned person into orgId, department and fulldepartment. Every
 * failure path replies with success false: js_bridge_9 for a failed or empty response, and
 * analyse_params_error for any exception.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.UserListResponse;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOrgInfo extends BaseOperation {

    public GetOrgInfo(Activity activity) {
        super(activity);
    }


    @Override
    public void execute(JsRequest json, final JsResponse response) throws Exception {
        PersonInfoRequest request = new PersonInfoRequest();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(CurrentUser.get().id);
        // With one id u1, JSONArray turns the list into the text ["u1"].
        request.ids = new JSONArray(ids).toString();
        response.setKeepCallback(true);
        NetRequestHelper.execute2(request, new UserListResponse(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                handleResponse((BaseResponse) data);
            }

            public void handleResponse(BaseResponse baseResponse) {
                try {
                    // No reply is sent once the activity is finishing.
                    if (ActivityUtils.isActivityFinishing(mActivity)) {
                        return;
                    }
                    // The cast to UserListResponse below is reached only when the response reports
                    // ok.
                    if (baseResponse.isOk() == false) {
                        response.setSuccess(false);
                        response.setError(CursorUtils.getString2(R.string.js_bridge_9));
                        response.dispatch();
                    } else {
                        UserListResponse userListResponse = (UserListResponse) baseResponse;
                        if (userListResponse.users == null || userListResponse.users.isEmpty()) {
                            response.setSuccess(false);
                            response.setError(CursorUtils.getString2(R.string.js_bridge_9));
                            response.dispatch();
                        } else {
                            // Only the first user is read, which matches the single id sent.
                            ContactPerson person = userListResponse.users.get(0);
                            if (person == null) {
                                response.setSuccess(false);
                                response.setError(CursorUtils.getString2(R.string.js_bridge_9));
                                response.dispatch();
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("orgId", person.orgId);
                                jsonObject.put("department", person.department);
                                jsonObject.put("fulldepartment",person.fulldepartment);
                                response.setData(jsonObject);
                                response.dispatch();
                            }
                        }
                    }
                } catch (Exception e) {
                    response.setSuccess(false);
                    response.setError(CursorUtils.getString2(R.string.analyse_params_error));
                    response.dispatch();
                }
            }
        });
    }
}
