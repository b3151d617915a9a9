package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.locate.LocationFetcher;
import com.galvonex.logsdk.LogSdk2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在定位
 * 
 * 
 */
public class StartLocationOperation extends BaseOperation implements UrlListProvider, ActivityResultListener {

	/**
	 * Stays 0 unless the request supplies one; the field keeps its value from an earlier call on
	 * the same instance.
	 */
	private int interval;

	public StartLocationOperation(Activity activity, Object... objects) {
		super(activity, objects);
	}

	@Override
	public String[] getUrlList() {

		// This operation is listed under the fine location permission.
		return new String[] { "android.permission.ACCESS_FINE_LOCATION" };
	}

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void execute(final JsRequest jsRequest, final JsResponse jsResponse) throws Exception {
        // Kept open because the location arrives later through the listener.
        jsResponse.setKeepCallback(true);
        JSONObject params = jsRequest.getParams();
        // interval 参数可选
        if (params != null && params.has("interval")) {
            // getInt throws when interval is not numeric, and execute then fails before locating
            // starts.
            interval = params.getInt("interval");
            LogSdk2.i("StartLocationOperation", "dispose: >>> interval is " + interval);
        }
        post(new Runnable() {
            @Override
            public void run() {
                new LocationFetcher(mActivity, new LocationFetcher.LocationListener() {
                    @Override
                    public void onError(int resultCode, String desc, int retryCount) {
                        jsResponse.setSuccess(false);
                        jsResponse.setError(CursorUtils.getString(R.string.js_bridge_11));
                        jsResponse.dispatch();
                    }

                    @Override
                    public void onResult(int locationType, List<KDLocation> locations, int locateTimeCost) {
                        // Nothing is dispatched once the activity is finished, so the JS callback
                        // stays unanswered.
                        if (ActivityUtils.isActivityFinishing(mActivity))
                            return;
                        if (locations == null || locations.isEmpty()) {
                            jsResponse.setSuccess(false);
                            jsResponse.setError(CursorUtils.getString(R.string.js_bridge_11));
                            jsResponse.dispatch();
                        } else {
                            // Only the first location is returned; a null first entry counts as
                            // failure.
                            KDLocation kdLocation = locations.get(0);
                            if (kdLocation != null) {
                                try {
                                    JSONObject jsonObject = KDLocation.kdLocationToJson(kdLocation);
                                    jsResponse.setData(jsonObject);
                                    jsResponse.dispatch();
                                } catch (JSONException e) {
                                    jsResponse.setSuccess(false);
                                    jsResponse.setError(CursorUtils.getString(R.string.js_bridge_11));
                                    jsResponse.dispatch();
                                }
                            } else {
                                jsResponse.setSuccess(false);
                                jsResponse.setError(CursorUtils.getString(R.string.js_bridge_11));
                                jsResponse.dispatch();
                            }
                        }
                    }

                    @Override
                    public void onLocationError(int locationType, String failureReason, int locateTimeCost) {
                        jsResponse.setSuccess(false);
                        jsResponse.setError(CursorUtils.getString(R.string.js_bridge_11));
                        jsResponse.dispatch();
                    }
                }).locateWithInterval(interval);
            }
        });
    }
}
