/*
 * Saves a new or edited check-in point and loads one point's details, each through an asynchronous
 * request handed to the shared RequestManager. Results go to the CheckPointCallback given at
 * construction, and every result path skips it when it is null. Saving packs the point's location
 * fields and its four clock times into pipe-separated strings. It also serialises the other sign
 * points, meaning every point except the one being saved, into JSON for the same request.
 */
package com.galvonex.checkin.presenter;

import com.google.gson.Gson;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.request.AttendSetEditRequest;
import com.galvonex.checkin.request.SaveAttSetRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckPointPresenter {

    /**
     * Receives every save and load result; when null, each result is silently dropped.
     */
    private CheckPointCallback callback;

    public CheckPointPresenter(CheckPointCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns an empty string, not "[]", for a null or empty list; otherwise a JSON array of every
     * point whose pointId differs from currentId, ignoring case. Example: points "A" and "b" with
     * currentId "B" serialise only "A". When currentId is null, all points are kept, and a point
     * with a null pointId is always kept.
     */
    private String buildOtherPointsJson(String currentId, List<SignPointInfo> signPoints) {
        String points = "";
        if (signPoints == null || signPoints.isEmpty()) {
            return points;
        }
        List<SignPointInfo> others = new ArrayList<>();
        for (SignPointInfo p : signPoints) {
            if (currentId == null || !currentId.equalsIgnoreCase(p.pointId)) {
                others.add(p);
            }
        }
        return new Gson().toJson(others);
    }

    /**
     * 保存新增或者编辑签到点
     *
     * @param checkPointInfo 待保存的签到点信息
     */
    public void submitCheckPoint(final CheckPointInfo checkPointInfo, List<SignPointInfo> signPoints) {
        // The failure message for transport errors and exceptions comes from the network_error
        // string resource; server-side failures pass the server's errorMsg instead.
        SaveAttSetRequest saveAttSetRequest = new SaveAttSetRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onCheckPointSaved(false, null, MelvenixApplication.getContext().getResources().getString(R.string.network_error));
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            protected void handleResponse(JSONObject jsonObject) {
                try {
                    // A success response without a "data" object throws on data.optString, and the
                    // catch below reports it as a network error.
                    if (jsonObject != null && jsonObject.optBoolean("success")) {
                        if (callback != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            callback.onCheckPointSaved(true, data.optString("attendanceSetId"), null);
                        }
                    } else {
                        // When jsonObject itself is null, optString throws here, and that case
                        // also ends in the catch with the network error text.
                        if (callback != null) {
                            callback.onCheckPointSaved(false, null, jsonObject.optString("errorMsg"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onCheckPointSaved(false, null, MelvenixApplication.getContext().getResources().getString(R.string.network_error));
                    }
                }
            }
        });

        // Layout is name|address|remark|lng|lat|offset, and a blank remark becomes an empty field.
        // Example: "HQ", "Main St", null remark, 113.2, 23.1, 300 gives "HQ|Main
        // St||113.2|23.1|300"; a null name or address is appended as the text "null".
        StringBuilder point = new StringBuilder();
        point.append(checkPointInfo.positionName)
                .append("|")
                .append(checkPointInfo.address)
                .append("|")
                .append(StringUtils2.isBlank(checkPointInfo.positionNameRemark) ? "" : checkPointInfo.positionNameRemark)
                .append("|")
                .append(checkPointInfo.lng)
                .append("|")
                .append(checkPointInfo.lat)
                .append("|")
                .append(checkPointInfo.offset);

        // The order is start-work begin, start-work end, end-work begin, end-work end, four fields
        // with three separators.
        String clockTimes = checkPointInfo.startWorkBegin + "|"
                + checkPointInfo.startWorkEnd + "|"
                + checkPointInfo.endWorkBegin + "|"
                + checkPointInfo.endWorkEnd;

        // Excludes the point being saved so it is not duplicated among the others; a new point
        // with a null id leaves the whole list in.
        String others = buildOtherPointsJson(checkPointInfo.id, signPoints);
        saveAttSetRequest.setParams(point.toString(), clockTimes, others, checkPointInfo.clockInSectionTimes);
        // Returns at once; the result arrives later through the callback above.
        RequestManager.getInstance().executeAsync(saveAttSetRequest);
    }

    /**
     * 查询签到点详情
     * @param id 签到点 id
     */
    public void queryCheckPoint(String id) {
        AttendSetEditRequest attendSetEditRequest = new AttendSetEditRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onCheckPointLoaded(false, null);
                }
            }

            @Override
            protected void onSuccess(Object o) {
                handleCheckPoint((CheckPointInfo) o);
            }

            // Wraps the single parsed point in a one-element list to fit the list-based callback
            // signature.
            protected void handleCheckPoint(CheckPointInfo checkPointInfo) {
                List<CheckPointInfo> list = new ArrayList<>();
                list.add(checkPointInfo);
                if (callback != null) {
                    callback.onCheckPointLoaded(true, list);
                }
            }
        });
        attendSetEditRequest.setParams(id);
        RequestManager.getInstance().executeAsync(attendSetEditRequest);
    }

    public interface CheckPointCallback {
        /**
         * On success attSetId carries the server's attendanceSetId and error is null; on failure
         * attSetId is null and error holds a message.
         */
        void onCheckPointSaved(boolean success, String attSetId, String error);

        void onCheckPointLoaded(boolean success, List<CheckPointInfo> checkPoints);
    }
}
