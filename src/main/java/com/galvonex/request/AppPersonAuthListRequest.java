/*
 * Requests the list of application authorizations for one user and turns the JSON array reply into
 * AppPersonAuth objects. The four fields are filled through the setters before the body is built.
 * getPureJSON reads them into a JSON object, and parse maps each array element to a new
 * AppPersonAuth. equals, hashCode and toString all cover the same four fields, so two requests
 * holding equal values compare equal and hash alike.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用用户授权列表
 */
public class AppPersonAuthListRequest extends BaseRequest<List<AppPersonAuthListRequest.AppPersonAuth>> {

    /**
     * 用户id
     */
    private String oid;
    /**
     * AccessToken
     */
    private String openToken;
    /**
     * 用户权限级别
     */
    private String type;

    /**
     * 网络id
     */
    private String eid;

    /**
     * The endpoint path is fixed and only the callback varies, so oid, openToken, type and eid
     * must be set before getPureJSON runs.
     */
    public AppPersonAuthListRequest(RequestCallback<List<AppPersonAuth>> resp) {
        super(UrlUtils.getServerUrl("openapi/client/v1/authorization/rest/personauth/list"), resp);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Each field is written even when unset, but org.json removes a key whose value is null,
        // so an unset field is absent from the body rather than sent as null.
        JSONObject params = new JSONObject();
        params.put("oid", oid);
        params.put("openToken", openToken);
        params.put("type", type);
        params.put("eid", eid);
        return params.toString();
    }

    @Override
    protected List<AppPersonAuth> parse(String result) throws JsonParseException2 {
        List<AppPersonAuth> list = new ArrayList<>();
        try {
            // The reply must be a top-level JSON array. An object or plain text throws
            // JSONException here, and the method returns the empty list.
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, and the catch then ends
                // the loop. Entries parsed before the bad element are kept and the rest are
                // dropped, so for [{"appId":"a"}, 5] the result holds one entry.
                JSONObject jsonObject = array.getJSONObject(i);
                AppPersonAuth personAuth = new AppPersonAuth();
                // The opt readers never throw on a missing key: a missing string becomes "" and a
                // missing status becomes 0. Every object element therefore yields an entry, even
                // an empty one.
                personAuth.setAppName(jsonObject.optString("appName"));
                personAuth.setAppId(jsonObject.optString("appId"));
                personAuth.setStatus(jsonObject.optInt("status"));
                personAuth.setOid(jsonObject.optString("oid"));
                list.add(personAuth);
            }
        } catch (JSONException e) {
            // Parse errors are only printed and no JsonParseException2 is raised, so the caller
            // gets a list, possibly empty, instead of an exception.
            e.printStackTrace();
        }

        return list;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    /**
     * Both sides must accept each other in equals. A subclass that overrides canEqual can refuse
     * to equal a plain instance, which keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AppPersonAuthListRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AppPersonAuthListRequest)) {
            return false;
        }
        AppPersonAuthListRequest other = (AppPersonAuthListRequest) o;
        // canEqual is called on the other object, not on this one, which lets a subclass on the
        // other side reject the comparison.
        if (!other.canEqual(this)) {
            return false;
        }
        // Each string field counts as equal when both values are null or both are equal by value.
        if (getOid() == null ? other.getOid() != null : !getOid().equals(other.getOid())) {
            return false;
        }
        if (getOpenToken() == null ? other.getOpenToken() != null : !getOpenToken().equals(other.getOpenToken())) {
            return false;
        }
        if (getType() == null ? other.getType() != null : !getType().equals(other.getType())) {
            return false;
        }
        return getEid() == null ? other.getEid() == null : getEid().equals(other.getEid());
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field as result*59 plus the field's hash, with 43 used for
        // null. With all four fields null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642,
        // 357642*59+43=21100921.
        final int PRIME = 59;
        int result = 1;
        String oid = getOid();
        result = result * PRIME + (oid == null ? 43 : oid.hashCode());
        String openToken = getOpenToken();
        result = result * PRIME + (openToken == null ? 43 : openToken.hashCode());
        String type = getType();
        result = result * PRIME + (type == null ? 43 : type.hashCode());
        String eid = getEid();
        result = result * PRIME + (eid == null ? 43 : eid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AppPersonAuthListReq(oid=" + getOid() + ", openToken=" + getOpenToken() + ", type=" + getType()
                + ", eid=" + getEid() + ")";
    }

    /**
     * Inner, non-static class, so each instance is bound to an enclosing request. parse supplies
     * that request implicitly; code outside it must write request.new AppPersonAuth().
     */
    public class AppPersonAuth{
        /**
         * 应用 名称
         */
        private String mAppName;
        /**
         * 应用授权 ID
         */
        private String mAppId;
        /**
         * 授权状态
         */
        private int mStatus;

        /**
         * Filled from each element's "oid" key in parse.
         */
        private String mOId;

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String mAppName) {
            this.mAppName = mAppName;
        }

        public String getAppId() {
            return mAppId;
        }

        public void setAppId(String mAppId) {
            this.mAppId = mAppId;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int mStatus) {
            this.mStatus = mStatus;
        }

        public String getOid() {
            return mOId;
        }

        public void setOid(String mOId) {
            this.mOId = mOId;
        }

        protected boolean canEqual(Object other) {
            return other instanceof AppPersonAuth;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof AppPersonAuth)) {
                return false;
            }
            AppPersonAuth other = (AppPersonAuth) o;
            if (!other.canEqual(this)) {
                return false;
            }
            if (getAppName() == null ? other.getAppName() != null : !getAppName().equals(other.getAppName())) {
                return false;
            }
            if (getAppId() == null ? other.getAppId() != null : !getAppId().equals(other.getAppId())) {
                return false;
            }
            // status is a primitive int, so it is compared with != and has no null case.
            if (getStatus() != other.getStatus()) {
                return false;
            }
            return getOid() == null ? other.getOid() == null : getOid().equals(other.getOid());
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            String appName = getAppName();
            result = result * PRIME + (appName == null ? 43 : appName.hashCode());
            String appId = getAppId();
            result = result * PRIME + (appId == null ? 43 : appId.hashCode());
            // The int status is added directly, so a status of 0 contributes nothing beyond the
            // multiplication.
            result = result * PRIME + getStatus();
            String oid = getOid();
            result = result * PRIME + (oid == null ? 43 : oid.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AppPersonAuthListReq.PersonAuth(mAppName=" + getAppName() + ", mAppId=" + getAppId()
                    + ", mStatus=" + getStatus() + ", mOId=" + getOid() + ")";
        }
    }
}
