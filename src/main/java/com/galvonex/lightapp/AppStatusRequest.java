/*
 * Asks the server whether one app is enabled and which authorisation entries exist for it, and
 * returns them as an AppStatus. The app id is fixed at construction, and the payload pairs it with
 * the stored open token. Headers add the fixed appkey and the EnvConfig signature. parse reads
 * isOpen and an optional authDatas array into the result.
 */
package com.galvonex.lightapp;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于获取应用的状态
 */
public class AppStatusRequest extends BaseRequest<AppStatusRequest.AppStatus> {
    private String appId;

    public AppStatusRequest(String appId,NetworkResponse2.RequestCallback<AppStatus> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/lightapp/getCustAppStatus"), requestCallback);
        this.appId = appId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> headers = super.getHeaders();
        // The base headers are kept, and these two keys are added or replaced.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // If appId is null, JSONObject.put leaves the key out instead of sending a null value.
        object.put("appId", appId);
        object.put("token", AppPrefs.getInstance().getOpenToken());
        return object.toString();
    }

    @Override
    protected AppStatus parse(String json) throws JsonParseException2 {
        try {
            JSONObject reuslt = new JSONObject(json);
            AppStatus appStatus = new AppStatus();
            // 是否启用
            boolean isOpen = reuslt.optBoolean("isOpen");
            // isOpen is read with optBoolean, so an absent or non-boolean value gives false.
            appStatus.setOpen(isOpen);
            // 用户授权信息
            JSONArray authDatas = reuslt.optJSONArray("authDatas");
            // Without authDatas the field stays null, so callers of getAuthDatas must handle null
            // as well as an empty array.
            if(authDatas != null) {
                String[] authData = new String[authDatas.length()];
                for (int i = 0; i < authDatas.length(); i++) {
                        // Each element becomes text through toString: the number 3 becomes "3", a
                        // nested object becomes its JSON text, and a JSON null becomes "null".
                        authData[i] = authDatas.get(i).toString();
                }
                appStatus.setAuthDatas(authData);
            }


            return appStatus;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }


    /**
     * Plain holder that only parse fills. authDatas may be null when the reply has no such array.
     */
    public static class AppStatus {

        /**
         * 用户授权信息
         */
        private String[] authDatas;
        /**
         * 应用是否启用
         */
        private boolean isOpen;

        public AppStatus() {
        }

        public String[] getAuthDatas() {
            return authDatas;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setAuthDatas(String[] authDatas) {
            this.authDatas = authDatas;
        }

        public void setOpen(boolean open) {
            this.isOpen = open;
        }
    }
}
