/*
 * Sends an update to one user's authorization of one application, with status carrying the new
 * state. The fields are set through setters, getPureJSON writes all five into a JSON body, and
 * parse discards the reply. equals, hashCode and toString cover the same five fields.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户授权包含拒绝授权与允许授权
 */
public class AppPersonAuthUpdateRequest extends BaseRequest<Object> {
    /**
     * 用户id
     */
    private String oid;
    /**
     *应用id
     */
    private String appId;
    /**
     * 网络id
     */
    private String eid;
    /**
     * 用户权限级别
     */
    private int type;
    /**
     * 授权状态
     */
    private int status;

    /**
     * The endpoint is fixed. oid, appId, eid, type and status must be set before the body is
     * built.
     */
    public AppPersonAuthUpdateRequest(RequestCallback<Object> resp) {
        super(UrlUtils.getServerUrl("openapi/client/v1/authorization/rest/personauth/update"), resp);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("oid", oid);
        params.put("appId", appId);
        params.put("eid", eid);
        // type and status are primitive ints, so unset ones are sent as 0. The string fields
        // behave differently: a null there leaves the key out.
        params.put("type", type);
        params.put("status", status);
        return params.toString();
    }

    @Override
    protected String parse(String result) throws JsonParseException2 {
        // The reply text is ignored and null is returned every time. The narrower String return
        // type is allowed because String is a subtype of Object.
        return null;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected boolean canEqual(Object other) {
        return other instanceof AppPersonAuthUpdateRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AppPersonAuthUpdateRequest)) {
            return false;
        }
        AppPersonAuthUpdateRequest other = (AppPersonAuthUpdateRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (getOid() == null ? other.getOid() != null : !getOid().equals(other.getOid())) {
            return false;
        }
        if (getAppId() == null ? other.getAppId() != null : !getAppId().equals(other.getAppId())) {
            return false;
        }
        if (getEid() == null ? other.getEid() != null : !getEid().equals(other.getEid())) {
            return false;
        }
        // The ints are compared by value, with no null case.
        if (getType() != other.getType()) {
            return false;
        }
        return getStatus() == other.getStatus();
    }

    @Override
    public int hashCode() {
        // Same scheme as the other requests: 59 as multiplier and 43 for a null string. With all
        // strings null, type 1 and status 2: 102, 6061, 357642, then 357642*59+1=21100879, then
        // 21100879*59+2=1244951863. Larger values wrap around silently as int overflow.
        final int PRIME = 59;
        int result = 1;
        String oid = getOid();
        result = result * PRIME + (oid == null ? 43 : oid.hashCode());
        String appId = getAppId();
        result = result * PRIME + (appId == null ? 43 : appId.hashCode());
        String eid = getEid();
        result = result * PRIME + (eid == null ? 43 : eid.hashCode());
        result = result * PRIME + getType();
        result = result * PRIME + getStatus();
        return result;
    }

    @Override
    public String toString() {
        return "AppPersonAuthUpdateReq(oid=" + getOid() + ", appId=" + getAppId() + ", eid=" + getEid()
                + ", type=" + getType() + ", status=" + getStatus() + ")";
    }
}
