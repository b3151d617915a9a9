/*
 * Sends a corrected check-in to the attendance update_sign endpoint. AmendCheckInParams holds the
 * check-in fields and has two constructor families: one with a sign ID and corrected plus original
 * coordinates, and one without coordinates that carries a manager ID and an in-company flag.
 * SignRequest reuses the same holder. The caller calls setParams first and then addPhotoIds,
 * because setParams clears the photo IDs. getParams copies the held fields, the optional photo
 * IDs, the clock-in time and device info into the form, and the reply comes back as a raw
 * JSONObject.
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
import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补签到
 */
public class AmendCheckInRequest extends ApiRequest<JSONObject> {

    /**
     * Must be set through setParams before getParams runs, since getParams reads its fields with
     * no null check.
     */
    private AmendCheckInParams mParams;

    public static class AmendCheckInParams implements IProguardKeeper{
        public String mManagerId;
        /**
         * Stays 0 unless a coordinate-less constructor sets it.
         */
        public int mIncompany = 0;
        public String mSignId;
        public double mLat;
        public double mLon;
        public double mOrgLat;
        public double mOrgLon;
        public String mFeatureName;
        public String mDetailAddress;
        public String mRemark;
        public String mClockInType;
        public String mInterfaceUrl;
        public String mClockInTime;

        /**
         * @param signId         签到ID
         * @param lat            纠正的坐标
         * @param lon            纠正的坐标
         * @param orgLat         原坐标
         * @param orgLon         原坐标
         * @param feature        建筑名
         * @param address        地址
         * @param remark         备注
         * @param clockInType    签到的类型
         */
        public AmendCheckInParams(String signId, double lat, double lon, double orgLat, double orgLon,
                                    String feature, String address, String remark, String clockInType) {
            mSignId = signId;
            mLat = lat;
            mLon = lon;
            mOrgLat = orgLat;
            mOrgLon = orgLon;
            mFeatureName = feature;
            mDetailAddress = address;
            mRemark = remark;
            mClockInType = clockInType;

            mInterfaceUrl = "/attendance/update_sign.json";
        }

        public AmendCheckInParams(String signId, double lat, double lon, double orgLat, double orgLon,
                                  String feature, String address, String remark, String clockInType, String clockInTime) {
            // Delegates first, so all coordinate fields and the path are set, then adds the
            // clock-in time, which getParams sends only when it is non-empty.
            this(signId, lat, lon, orgLat, orgLon, feature, address, remark, clockInType);
            mClockInTime = clockInTime;
        }

        /**
         * 无坐标
         * @param remark 备注
         * @param clockInType 签到的类型
         */
        public AmendCheckInParams(String remark, String clockInType, String managerId, int incompany) {
            // In this form the sign ID, coordinates, feature name and address keep their defaults
            // of null and 0.0.
            mManagerId = managerId;
            mRemark = remark;
            mClockInType = clockInType;
            mIncompany = incompany;
            mInterfaceUrl = "/attendance/sign.json";
        }

        public AmendCheckInParams(String remark, String clockInType, String managerId, int incompany, String clockInTime) {
            this(remark, clockInType, managerId, incompany);
            mClockInTime = clockInTime;
        }

    }

    /**
     * Holds photo IDs from an earlier upload. They are sent as photoId only when not empty, and
     * setParams clears them.
     */
    private String mPhotoIDs;

    public AmendCheckInRequest(RequestCallback<JSONObject> callback) {
        // No URL is passed here; initUrl below supplies it.
        super(1, callback);
    }

    /**
     * 调用该方法，需要在之前图片上传接口取得的picId
     */
    public void addPhotoIds(String photoIDs){
        mPhotoIDs = photoIDs;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        if(!StringUtils2.isEmpty(mPhotoIDs)){
            params.put("photoId", mPhotoIDs);
        }
        // String.valueOf turns each coordinate into text, so a latitude of 30.5 is sent as "30.5"
        // and an unset one as "0.0".
        params.put("id", mParams.mSignId);
        params.put("latitude", String.valueOf(mParams.mLat));
        params.put("longitude", String.valueOf(mParams.mLon));
        params.put("org_latitude", String.valueOf(mParams.mOrgLat));
        params.put("org_longitude", String.valueOf(mParams.mOrgLon));
        params.put("featurename", String.valueOf(mParams.mFeatureName));
        params.put("featurenamedetail", String.valueOf(mParams.mDetailAddress));
        params.put("remark", String.valueOf(mParams.mRemark));
        // clockInType is put as it stands, so a null type maps to null in the HashMap.
        params.put("clockInType", mParams.mClockInType);
        if (!StringUtils2.isEmpty(mParams.mClockInTime)) params.put("clockInTime", mParams.mClockInTime);

        // Device info is serialised by Gson into one JSON string field; when DeviceInfoUtils
        // returns null, the field is left out.
        DeviceInfo deviceInfo = DeviceInfoUtils.getDeviceInfo();
        if (deviceInfo != null){
            Gson gson = new Gson();
            String deviceStr = gson.toJson(deviceInfo);
            params.put("deviceInfo", deviceStr);
        }
        return params;
    }

    @Override
    protected String initUrl() {
        // Built from the current session network.
        return UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/update_sign.json");
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            // The whole response body becomes the result. Text that is not a JSON object raises
            // JSONException, which is rethrown as JsonParseException2.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(AmendCheckInParams params) {
        // Because mPhotoIDs is reset here, any photo IDs added before this call are dropped, so
        // addPhotoIds has to come afterwards.
        mParams = params;
        mPhotoIDs = null;
    }
}
