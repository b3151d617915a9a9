/*
 * Sends a check-in to the attendance sign endpoint. It carries Wi-Fi ssid and bssid, remark,
 * clock-in type and in-company flag, plus an optional manager, clock-in time, photo IDs and device
 * info. It reuses AmendCheckInRequest.AmendCheckInParams but reads only the remark, type,
 * in-company, manager and clock-in-time fields, which the coordinate-less constructors fill.
 * setParams must be called before sending; photo IDs can be added before or after it, since
 * setParams here leaves them alone. The reply is returned as a raw JSONObject.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.DeviceInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequest extends ApiRequest<JSONObject> {

    /**
     * Both default to empty strings, so the one-argument constructor still sends bssid and ssid,
     * with empty values.
     */
    private String bassid = "";
    private String ssid = "";
    private AmendCheckInRequest.AmendCheckInParams mParams;
    private String mPhotoIDs;

    public SignRequest(RequestCallback<JSONObject> callback) {
        // No URL is passed here; initUrl supplies the sign endpoint.
        super(1, callback);
    }

    /**
     * The parameter order is ssid first, then bassid.
     */
    public SignRequest(String ssid, String bassid, RequestCallback<JSONObject> callback) {
        super(1, callback);
        this.bassid = bassid;
        this.ssid = ssid;
    }

    /**
     * 调用该方法，需要在之前图片上传接口取得的picId
     */
    public void addPhotoIds(String photoIDs) {
        mPhotoIDs = photoIDs;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // Unlike AmendCheckInRequest, photoId is always put, and it holds null when addPhotoIds
        // was not called.
        params.put("photoId", mPhotoIDs);
        // Coordinates are always sent as "0", and feature name and address as empty strings,
        // whatever the params hold.
        params.put("latitude", String.valueOf(0));
        params.put("longitude", String.valueOf(0));
        params.put("org_latitude", String.valueOf(0));
        params.put("org_longitude", String.valueOf(0));
        params.put("featurename", "");
        params.put("featurenamedetail", "");
        params.put("remark", mParams.mRemark);
        params.put("clockInType", mParams.mClockInType);
        // Comes from the params and is 0 unless a coordinate-less constructor set it; 1 is sent as
        // "1".
        params.put("inCompany", String.valueOf(mParams.mIncompany));
        // The bassid field is sent under the key bssid.
        params.put("bssid", bassid);
        params.put("ssid", ssid);
        // managerOId and clockInTime are sent only when StringUtils2 finds them non-empty.
        if (!StringUtils2.isEmpty(mParams.mManagerId))
            params.put("managerOId", mParams.mManagerId);
        if (!StringUtils2.isEmpty(mParams.mClockInTime))
            params.put("clockInTime", mParams.mClockInTime);

        // Device info is serialised by Gson into one JSON text field and left out when
        // DeviceInfoUtils returns null.
        DeviceInfo deviceInfo = DeviceInfoUtils.getDeviceInfo();
        if (deviceInfo != null) {
            Gson gson = new Gson();
            String deviceStr = gson.toJson(deviceInfo);
            params.put("deviceInfo", deviceStr);
        }

        return params;
    }

    @Override
    protected String initUrl() {
        return UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/sign.json");
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            // The whole body becomes the result; text that is not a JSON object is rethrown as
            // JsonParseException2.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(AmendCheckInRequest.AmendCheckInParams params) {
        mParams = params;
    }

}
