/*
 * Opens a person's profile page for an openId sent by a web page. Ids ending in the server's
 * external suffix are opened directly by id. Any other id is first resolved into a Person by a
 * network request that carries the stored open token, and the profile opens from that request's
 * callback when the response is OK. Missing parameters or an empty openId mark the response as
 * failed with a localized message.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.openserver.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByOidsRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class OpenPersonOperation extends BaseOperation {

    public OpenPersonOperation(Activity mContext) {
        super(mContext);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        JSONObject obj = jsRequest.getParams();

        if (obj == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
        } else {
            String openId = obj.optString("openId");
            if (!StringUtils2.isEmpty(openId)) {
                // Ids with the external suffix skip the lookup and open straight away, with -1
                // passed as the request code.
                if (openId.endsWith(ServerConfig.extSuffix)) {
                    IntentHelper.openUserInfoByIdForResult(mActivity, openId, -1);
                } else {
                    PersonsByOidsRequest request = new PersonsByOidsRequest();
                    request.setOId(openId);
                    request.setToken(AppPrefs.getInstance().getOpenToken());
                    // The lookup is asynchronous, so execute returns before the profile opens, and
                    // this path writes nothing to jsResponse.
                    NetRequestHelper.execute2(request, new PersonDetailResponse(), new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            handleResponse((BaseResponse) result);
                        }

                        public void handleResponse(BaseResponse response) {
                            // The activity may have finished while the request was in flight; in
                            // that case no screen is opened from it.
                            if (ActivityUtils.isActivityFinishing(mActivity)) {
                                return;
                            }
                            // A response that is not OK opens nothing and reports nothing back to
                            // the page.
                            if (response.isOk()) {
                                Person person = ((PersonDetailResponse) response).getPersonDetail();
                                IntentHelper.openUserInfoNoResult(mActivity, person);
                            }
                        }
                    });
                }
            } else {
                jsResponse.setSuccess(false);
                jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            }
        }
    }
}
