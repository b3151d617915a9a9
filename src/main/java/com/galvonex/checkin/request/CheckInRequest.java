/*
 * Sends a location check-in and turns the reply into a Sign. A caller fills the fields through one
 * of the setParams overloads, getParams turns them into form fields, and initUrl builds the sign
 * endpoint from the current SessionConfig network each time it runs. parseNetworkResponse replaces
 * the base parsing. It reads the raw bytes, checks the "success" flag and errorCode itself, and
 * returns either a success wrapping a Sign or an error, so parse plays no part in the result.
 */
package com.galvonex.checkin.request;

import com.hqy.yzj.R;
import com.google.gson.Gson;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.DeviceInfo;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.domain.SignExtraInfo;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckInRequest extends ApiRequest<Sign> {
    private static final String TAG = "CheckInRequest";
    private double mLat;
    private double mLon;
    private String mClockInType;
    private boolean mIsExpand;
    private DeviceInfo mDeviceInfo;
    private String ssid;
    private String bssid;
    /**
     * Only the SignExtraInfo overload of setParams sets this, so the five-argument overload leaves
     * any earlier value in place.
     */
    private String mPhotoId;

    /**
     * The Wi-Fi identifiers default to empty strings, so getParams sends "" rather than null when
     * no network info is supplied.
     */
    public CheckInRequest(NetworkResponse2.RequestCallback<Sign> callback) {
        super(1, callback);
        bssid = "";
        ssid = "";
    }

    public CheckInRequest(String SSID, String BSSID, NetworkResponse2.RequestCallback<Sign> callback) {
        super(1, callback);
        this.bssid = BSSID;
        this.ssid = SSID;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The same coordinates are sent twice, as latitude/longitude and as
        // org_latitude/org_longitude; before setParams runs, both pairs read "0.0".
        params.put("latitude", String.valueOf(mLat));
        params.put("longitude", String.valueOf(mLon));
        params.put("org_latitude", String.valueOf(mLat));
        params.put("org_longitude", String.valueOf(mLon));
        params.put("clockInType", mClockInType);
        params.put("isExpand", String.valueOf(mIsExpand));
        params.put("bssid", bssid);
        params.put("ssid", ssid);

        // deviceInfo is serialized to a JSON string with Gson and sent only when present; photoId
        // is added only when StringUtils2 reports it non-empty.
        if (mDeviceInfo != null) {
            Gson gson = new Gson();
            String deviceInfo = gson.toJson(mDeviceInfo);
            params.put("deviceInfo", deviceInfo);
        }
        if (!StringUtils2.isEmpty(mPhotoId)) {
            params.put("photoId", mPhotoId);
        }
        return params;
    }

    @Override
    protected String initUrl() {
        return UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/sign.json");
    }

    @Override
    protected Sign parse(String raw) throws JsonParseException2 {
        // Returns null because parseNetworkResponse below builds the Sign itself.
        return null;
    }

    @Override
    public NetworkResponse2<Sign> parseNetworkResponse(NetworkResponse response) {
        Logger.info(TAG, "请求成功，开始解析结果");
        try {
            String signJson = new String(response.getData(), "UTF-8");
            JSONObject object = new JSONObject(signJson);
            // getBoolean throws if "success" is missing or not a boolean, and that lands in the
            // generic catch as a NetworkException.
            boolean success = object.getBoolean("success");
            int error = 0;
            // errorCode may arrive as a string or a number. "42" gives 42, an empty string or an
            // absent or null key leaves 0, and the number 7 gives 7; a value such as "abc" or 3.5
            // fails Integer.valueOf and becomes a NetworkException.
            Object errorCodeObj = object.opt("errorCode");
            if (errorCodeObj != null && errorCodeObj != JSONObject.NULL) {
                if (errorCodeObj instanceof String) {
                    if (!((String) errorCodeObj).isEmpty()) {
                        error = Integer.valueOf(errorCodeObj.toString()).intValue();
                    }
                } else {
                    error = Integer.valueOf(errorCodeObj.toString()).intValue();
                }
            }

            String errorMsg = null;
            if (object.has("errorMessage")) {
                errorMsg = object.getString("errorMessage");
            }
            // A failure without a message gets fallback text from string resource ext_265, so the
            // ServerException still gets a message.
            if (!success && StringUtils2.isEmpty(errorMsg)) {
                errorMsg = CursorUtils.getString(R.string.ext_265);
            }
            if (!success) {
                // The ServerException is thrown only to be caught a few lines down, where it is
                // logged and returned as an error response instead of propagating.
                throw new ServerException(error, errorMsg);
            } else {
                // On success the Sign is built from the whole response text, not from a nested
                // data object.
                Sign resultSign = new Sign(signJson);
                Logger.info(TAG, "解析结果成功：" + (resultSign == null ? "Void" : resultSign.getClass().getSimpleName()));
                return NetworkResponse2.<Sign>success(resultSign);
            }
        } catch (ServerException e) {
            Logger.error(TAG, "服务端返回失败：errorCode=" + e.getErrorCode() + "errorMsg=" + e.getErrorMessage());
            return NetworkResponse2.<Sign>error(e);
        } catch (Exception e) {
            Logger.error(TAG, "处理数据失败：", e);
            return NetworkResponse2.<Sign>error(new NetworkException(e));
        }
    }

    /**
     * Call this or the other overload before sending; until then the coordinates are 0 and
     * clockInType is null.
     */
    public void setParams(double latitude, double longitude, String clockInType, boolean isExpand, DeviceInfo deviceInfo) {
        this.mLat = latitude;
        this.mLon = longitude;
        this.mClockInType = clockInType;
        this.mIsExpand = isExpand;
        this.mDeviceInfo = deviceInfo;
    }

    public void setParams(SignExtraInfo stateIntent) {
        this.mLat = stateIntent.getLat();
        this.mLon = stateIntent.getLon();
        this.mClockInType = stateIntent.getClockInType();
        this.mIsExpand = stateIntent.isExpand();
        this.mDeviceInfo = stateIntent.getDeviceInfo();
        this.mPhotoId = stateIntent.getPhotoId();
    }
}
