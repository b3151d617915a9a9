/*
 * Validates an open token for a client and device, sending the values as a string map, and reads
 * back a home page plus optional search settings. setParams fills the four fields, and getParams
 * builds a new map on each call. parse builds an AuthTokenResult that holds a SearchExtra only
 * when the reply has a non-null extraData object. Any failure while reading the reply surfaces as
 * JsonParseException2.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * AuthToken验证请求
 */
public class AuthTokenRequest extends ApiRequest<AuthTokenRequest.AuthTokenResult> {
    private String openToken;
    private String appClientId;
    private String deviceId;
    /**
     * Starts as an empty string, but setParams replaces it with whatever is passed, null included.
     */
    private String deviceToken = "";

    public AuthTokenRequest(RequestCallback<AuthTokenResult> resp) {
        super(1, UrlUtils.getServerUrl("/xuntong/authToken.action"), resp);
    }

    public void setParams(String openToken, String appClientId, String deviceId, String deviceToken) {
        this.openToken = openToken;
        this.appClientId = appClientId;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    @Override
    public Map<String, String> getParams() {
        // HashMap accepts null values, so an unset field is still present as a key mapped to null.
        // deviceTokenVer is always the string "1".
        Map<String, String> params = new HashMap<>();
        params.put("openToken", openToken);
        params.put("appClientId", appClientId);
        params.put("deviceId", deviceId);
        params.put("deviceToken", deviceToken);
        params.put("deviceTokenVer", String.valueOf(1));
        return params;
    }

    @Override
    protected AuthTokenResult parse(String result) throws JsonParseException2 {
        try {
            AuthTokenResult authTokenResult = new AuthTokenResult();
            JSONObject json = new JSONObject(result);
            // When the key is absent, homePage stays null in the result.
            if (json.has("homePage")) {
                String temp = json.getString("homePage");
                authTokenResult.setHomePage(temp);
            }
            // Both checks are needed: has() alone would accept "extraData": null, and
            // getJSONObject would then throw. When extraData is missing or null, extraInfo stays
            // null.
            if (json.has("extraData") && !json.isNull("extraData")) {
                JSONObject extraJson = json.getJSONObject("extraData");
                if (extraJson != null) {
                    SearchExtra extraInfo = new SearchExtra();
                    // The whole extraData object is kept, so callers can read keys beyond the
                    // three parsed below.
                    extraInfo.setExtraJson(extraJson);

                    if (extraJson.has("tab")) {
                        // getInt throws when tab is not a number, which aborts the entire parse,
                        // homePage included.
                        int tab = extraJson.getInt("tab");
                        extraInfo.setTab(tab);
                    }
                    if (extraJson.has("searchSummary")) {
                        String summary = extraJson.getString("searchSummary");
                        extraInfo.setSearchSummary(summary);
                    }
                    if (extraJson.has("hasOrgPermission")) {
                        boolean permission = extraJson.getBoolean("hasOrgPermission");
                        extraInfo.setHasOrgPermission(permission);
                    }
                    authTokenResult.setExtraInfo(extraInfo);
                }
            }

            return authTokenResult;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public static class SearchExtra {
        private int tab;
        /**
         * Each key absent from extraData keeps its default: tab 0, searchSummary "" and
         * hasOrgPermission true.
         */
        private String searchSummary = "";//搜索结果总结展示文字
        private boolean hasOrgPermission = true;//是否有查看组织架构权限
        public JSONObject extraJson;

        public void setExtraJson(JSONObject json) {
            extraJson = json;
        }


        public void setHasOrgPermission(boolean hasOrgPermission) {
            this.hasOrgPermission = hasOrgPermission;
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

        public void setSearchSummary(String searchSummary) {
            this.searchSummary = searchSummary;
        }
    }

    public static class AuthTokenResult {
        private String homePage;
        private SearchExtra extraInfo;

        public void setExtraInfo(SearchExtra extra) {
            this.extraInfo = extra;
        }

        public void setHomePage(String homePage) {
            this.homePage = homePage;
        }
    }
}
