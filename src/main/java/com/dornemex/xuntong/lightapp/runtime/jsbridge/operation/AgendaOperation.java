/*
 * Answers a page's request for calendar agenda entries in a time window given in epoch
 * milliseconds. execute checks the params, resets the shared agenda error type in AppSettings to
 * 0, works out the window, and asks PermissionManager for READ_CALENDAR. The result always arrives
 * later through the permission callback. On grant it builds the agenda with AgendaManager and
 * passes the error type then held in AppSettings to sendAgendaResult. On denial it stores and
 * passes 5, then shows a denial dialog on the UI thread.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.tencent.mars.xlog.Log;
import com.galvonex.agenda.AgendaManager;
import com.galvonex.agenda.model.AgendaParentBean;
import com.galvonex.agenda.provider.AgendaPayloadFactory;
import com.galvonex.permission.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaOperation extends BaseOperation {

    public AgendaOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest request, final JsResponse response) throws Exception {
        Log.d("AgendaOperation", "handle dispose");
        JSONObject jsonObject = request.getParams();
        if (jsonObject == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // Set before the permission request because the response is dispatched later from the
        // permission callback, not when execute returns.
        response.setKeepCallback(true);

        //初始化错误日志
        AppSettings.setParseAgendaErrorType(0);

        // Both values are strings of epoch milliseconds; optString gives "" for a missing key,
        // which selects the default window below.
        String startDate = jsonObject.optString("startDate");
        String endDate = jsonObject.optString("endDate");
        long start;
        long end;
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            // A non-numeric string makes Long.parseLong throw NumberFormatException, which leaves
            // execute through its throws clause.
            start = Long.parseLong(startDate);
            end = Long.parseLong(endDate);
            // Zero, negative or reversed bounds fall back to the default. For example, start=1000
            // and end=500 give now to now + 2,592,000,000 ms (30 × 86,400,000).
            if (end <= 0 || start <= 0 || end < start) {
                start = System.currentTimeMillis();
                end = start + 2592000000L; //30天
            }
        } else {
            start = System.currentTimeMillis();
            end = start + 2592000000L; //30天
        }
        // The anonymous callback can only capture final values, so the chosen bounds are copied
        // here.
        final long startTime = start;
        final long endTime = end;
        PermissionManager.getInstance().requestPermissions2(mActivity, 0, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                Log.d("AgendaOperation", "fetch read calendar permission success.");
                AgendaParentBean parent = AgendaManager.getInstance().buildAgendaParent(startTime, endTime);
                //解析错误
                int errorType = AppSettings.getParseAgendaErrorType();
                sendAgendaResult(response, parent, errorType);
            }

            @Override
            public void onDenied() {
                Log.d("AgendaOperation", "fetch read calendar permission fail.");
                // Stored as well as passed, so both the shared setting and the response report the
                // permission case. The value 5 sends sendAgendaResult into its js_bridge_20 /
                // 16302 branch.
                AppSettings.setParseAgendaErrorType(5);
                sendAgendaResult(response, null, 5);
                //没有权限
                showPermissionDialog();
            }
        }, Manifest.permission.READ_CALENDAR);
    }

    /**
     * Turns the error type into exactly one dispatch. A value of 0 or below serializes parent
     * through AgendaPayloadFactory and succeeds, and a JSONException there becomes 16301. Values 1
     * to 4 give 16301 with js_bridge_2. 5 and above give 16302 with js_bridge_20, the same string
     * the denial dialog shows. For example, errorType 3 yields success=false and code 16301.
     */
    private void sendAgendaResult(JsResponse response, AgendaParentBean parent, int errorType) {

        //数据发送
        if (errorType <= 0) {
            try {
                JSONObject jsonObject = AgendaPayloadFactory.toJson(parent);
                response.setData(jsonObject);
                response.setSuccess(true);
                response.dispatch();
            } catch (JSONException e) {
                response.setSuccess(false);
                response.setErrorCode(16301);
                response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                response.dispatch();
            }
        } else {
            if (errorType < 5) {
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_2));
                response.setErrorCode(16301);
                response.dispatch();
            } else {
                response.setSuccess(false);
                response.setError(SystemUtils.getString2(R.string.js_bridge_20));
                response.setErrorCode(16302);
                response.dispatch();
            }
        }
    }

    /**
     * Skipped when the activity is finishing, because a dialog cannot be attached to a closing
     * window. Otherwise the dialog is posted with runOnUiThread, since the denial callback is not
     * guaranteed to run on the UI thread.
     */
    private void showPermissionDialog() {
        if (mActivity.isFinishing()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The click listener is empty, so the buttons only dismiss the dialog.
                com.galvonex.permission.PermissionDialogs.showDeniedDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, SystemUtils.getString2(R.string.js_bridge_20));
            }
        });
    }
}
