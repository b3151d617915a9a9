/*
 * Models one check-in record, parsed from a server response or restored from stored JSON. The
 * String constructor and the single-JSONObject constructor require the envelope's success flag and
 * a data object; otherwise they throw WeiboException, using the server's errorMessage and
 * errorCode when success is false. The two-argument constructor either unwraps the envelope
 * without throwing or parses a bare record. All three constructors parse through constructJson,
 * while fromCursor and fromJson bypass it and let Gson fill the fields by their Java names.
 */
package com.galvonex.checkin.domain;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.exception.WeiboException;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Sign extends JsonBean implements IProguardKeeper, Serializable {
    private static final long serialVersionUID = -5669817420860892639L;
    public String id;
    public String content;

    public String featureName;

    public String featureNameDetail;
    public String extraRemark;
    public String attendSetId;
    public String photoIds;
    public String clockInType;
    public String exceptionType;
    public int exceptionMinitues;
    public String workTime;
    public int hasLeader;
    public String clockInRemark;
    public String exceptionFeedbackReason;
    /**
     * The -1 default holds only until constructJson runs, which stores whatever optDouble returns;
     * for an absent key that is NaN.
     */
    public double latitude = -1;
    public double longitude = -1;
    public int status;
    public long datetime;
    public ArrayList<StatusAttachment> statusAttachments;
    public boolean isOffLine;
    public String mbShare = "";
    //勋章信息
    public SignMedal signMedal;

    /**
     * 星级打卡用到的积分信息
     */
    public AttendanceTip attendanceTips;

    /**
     * 签到广告
     */
    public CheckinAd ad;

    public Sign() {

    }

    /**
     * A JSONException from malformed text is rewrapped as WeiboException with the raw text
     * appended, so callers handle a single exception type.
     */
    public Sign(String json) throws WeiboException {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optBoolean("success")) {
                if (object.optJSONObject("data") != null) {
                    constructJson(object.optJSONObject("data"));
                } else {
                    throw new WeiboException("json is " + json);
                }
            } else {
                String error = object.optString("errorMessage");
                int errorCode = object.optInt("errorCode");
                throw new WeiboException(error, errorCode);
            }
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + json, e);
        }
    }

    /**
     * Performs the same checks as the String form, except that a null object yields an empty Sign
     * instead of an exception.
     */
    public Sign(JSONObject object) throws WeiboException {
        if (object != null) {
            if (object.optBoolean("success")) {
                if (object.optJSONObject("data") != null) {
                    constructJson(object.optJSONObject("data"));
                } else {
                    throw new WeiboException("json is " + object.toString());
                }
            } else {
                String error = object.optString("errorMessage");
                int errorCode = object.optInt("errorCode");
                throw new WeiboException(error, errorCode);
            }
        }
    }

    /**
     * When checkIsSuccess is true, data is parsed only if success is set and data exists; a
     * failure leaves every field at its default and throws nothing. When it is false, jo is itself
     * the record, which is how SignList parses each array entry.
     */
    public Sign(JSONObject jo, boolean checkIsSuccess) {
        if (checkIsSuccess) {
            if (jo != null) {
                if (jo.optBoolean("success")) {
                    if (jo.optJSONObject("data") != null) {
                        constructJson(jo.optJSONObject("data"));
                    }
                } else {
                    String error = jo.optString("errorMessage");
                    int errorCode = jo.optInt("errorCode");
                }
            }
        } else {
            if (jo != null) {
                constructJson(jo);
            }
        }
    }

    /**
     * The cursor must already be positioned on a row that has a json column.
     */
    public static Sign fromCursor(Cursor cursor) {
        String str = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(str, Sign.class);
    }

    public static Sign fromJson(String json) {
        return new Gson().fromJson(json, Sign.class);
    }

    /**
     * Absent string keys become empty strings and absent numbers become 0, following the org.json
     * opt accessors.
     */
    public void constructJson(JSONObject object) {
        id = object.optString("id");
        content = object.optString("content");
        status = object.optInt("status");
        datetime = object.optLong("datetime");
        // The server key is the lowercase featurename. The detail falls back to featureName when
        // empty: featurename "A" with no featurenameDetail sets both fields to "A".
        featureName = object.optString("featurename");
        featureNameDetail = object.optString("featurenameDetail");
        if (TextUtils.isEmpty(featureNameDetail)) {
            featureNameDetail = featureName;
        }
        latitude = object.optDouble("latitude");
        longitude = object.optDouble("longitude");
        mbShare = object.optString("mbShare");
        attendSetId = object.optString("attendSetId");
        photoIds = object.optString("photoIds");
        extraRemark = object.optString("extraRemark");
        clockInType = object.optString("clockInType");
        exceptionMinitues = object.optInt("exceptionMinitues");
        exceptionType = object.optString("exceptionType");
        workTime = object.optString("workTime");
        hasLeader = object.optInt("hasLeader");
        clockInRemark = object.optString("clockInRemark");
        exceptionFeedbackReason = object.optString("exceptionFeedbackReason");
        // signMedal is reset to null when no medal object is present, so parsing again does not
        // keep an earlier medal.
        JSONObject medal = object.optJSONObject("medal");
        if (medal == null) {
            this.signMedal = null;
        } else {
            this.signMedal = new SignMedal(medal);
        }

        // optString returns an empty string for an absent key, which Gson converts to null, so
        // attendanceTips and ad can be null afterwards.
        this.attendanceTips = new Gson().fromJson(object.optString("attendanceTips"), AttendanceTip.class);
        this.ad = new Gson().fromJson(object.optString("attendanceActivity"), CheckinAd.class);
    }
}
