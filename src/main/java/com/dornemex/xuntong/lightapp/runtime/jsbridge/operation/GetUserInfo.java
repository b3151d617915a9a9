/*
 * Returns the signed-in user's profile to a web page in one synchronous reply. email is put
 * without a check. Every other field from CurrentUser or UserPrefs is added only when it is
 * non-empty, so the page must treat those keys as optional.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class GetUserInfo extends BaseOperation {

    public GetUserInfo(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest json, final JsResponse response) throws Exception {
        response.setSuccess(true);
        response.setKeepCallback(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", CurrentUser.get().email);
        // These checks call length() directly, so they require the open_ fields and oId to be
        // non-null. The later checks use TextUtils.isEmpty, which also accepts null.
        if (CurrentUser.get().open_eid.length() > 0) {
            jsonObject.put("eid", CurrentUser.get().open_eid);
        }
        if (CurrentUser.get().open_bizId.length() > 0) {
            jsonObject.put("bizId", CurrentUser.get().open_bizId);
        }
        if (CurrentUser.get().open_name.length() > 0) {
            jsonObject.put("name", CurrentUser.get().open_name);
        }
        if (CurrentUser.get().open_photoUrl.length() > 0) {
            jsonObject.put("photoUrl", CurrentUser.get().open_photoUrl);
        }
        if (CurrentUser.get().open_gender.length() > 0) {
            jsonObject.put("gender", CurrentUser.get().open_gender);
        }
        if (CurrentUser.get().oId.length() > 0) {
            jsonObject.put("openId", CurrentUser.get().oId);
        }
        // wbnetworkid and wbuserid come from UserPrefs rather than CurrentUser.
        if (!TextUtils.isEmpty(UserPrefs.getNetworkId())) {
            jsonObject.put("wbnetworkid", UserPrefs.getNetworkId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getWbUserId())) {
            jsonObject.put("wbuserid", UserPrefs.getWbUserId());
        }
        // getCurrentCompanyName is called twice, once for the check and once for the value.
        if (!TextUtils.isEmpty(CurrentUser.get().getCurrentCompanyName())) {
            jsonObject.put("companyName", CurrentUser.get().getCurrentCompanyName());
        }
        // Sends the finished object; success was already set at the start of execute.
        response.succeed(jsonObject);
    }
}
