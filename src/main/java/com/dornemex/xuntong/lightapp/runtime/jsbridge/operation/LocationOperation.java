package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.locate.LocationFetcher;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在定位
 * 
 * 
 */
public class LocationOperation extends BaseOperation implements ActivityResultListener {

	public LocationOperation(Activity activity) {
		super(activity);
	}

	@Override
	public void execute(final JsRequest jsRequest, final JsResponse jsResponse) throws Exception {
		// Kept open because the location arrives later through the listener.
		jsResponse.setKeepCallback(true);
		post(new Runnable() {
			@Override
			public void run() {
				// Uses the fetcher's default start, with no interval, unlike
				// StartLocationOperation.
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
						// is left open.
						if (ActivityUtils.isActivityFinishing(mActivity))
							return;
						if (locations == null || locations.isEmpty()) {
							jsResponse.setSuccess(false);
							jsResponse.setError(CursorUtils.getString(R.string.js_bridge_11));
							jsResponse.dispatch();
						} else {
							// Only the first location is returned; an empty list or a null first
							// entry is reported as failure.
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
				}).requestNearAddresses();
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are never handled by this operation.
		return false;
	}
}
