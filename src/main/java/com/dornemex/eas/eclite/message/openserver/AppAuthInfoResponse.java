/*
 * Decodes a response whose data field holds an authorization description and maps it with Gson
 * onto the inner AuthInfo type. Callers read the result through getAuthInfo once decodeBody has
 * run.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class AppAuthInfoResponse extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        // optString gives an empty string when data is missing, and Gson returns null for empty
        // input, so mAuthInfo can end up null.
        String dataJson = body.optString("data");
        mAuthInfo = new Gson().fromJson(dataJson, AuthInfo.class);
    }
    /**
     授权信息
     */
    private AuthInfo mAuthInfo;

    /**
     * Gson fills these private fields by matching JSON keys to field names such as openType, auto
     * and personIds.
     */
    public class AuthInfo implements Serializable{
        /**
         授权类型
         */
        private String openType;
        /**
         是否全员可使用该应用
         */
        private int auto;
        /**
         * 有权使用该应用的人员列表
         */
        private List<String> personIds;
        /**
         权限下的组织列表
         */
        private List<String> orgIds;
        /**
         权限下的角色列表
         */
        private List<String> roleIds;

        public String getOpenType() {
            return openType;
        }

        public int getAuto() {
            return auto;
        }

        public List<String> getPersonIds() {
            return personIds;
        }

        public List<String> getOrgIds() {
            return orgIds;
        }

        public List<String> getRoleIds() {
            return roleIds;
        }
    }

    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }
}
