/*
 * Opens a map location picker for a bridge call and returns the chosen place as JSON. execute
 * checks params, keeps the callback open and starts SelectLocationActivityV2 under requestCode16.
 * The picker starts either without an initial point or centred on the given coordinates.
 * onActivityResult handles a cancel for any request code and sends OK results to onLocationResult.
 * onLocationResult answers through the inherited mResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.ui.activity.SelectLocationActivityV2;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSelectOperation extends BaseOperation implements UrlListProvider, ActivityResultListener {
    public LocationSelectOperation(Activity activity) {
        super(activity);
    }

    /**
     * A result without a "location" extra is reported as a user cancel, and a JSON conversion
     * error is reported with its message.
     */
    private void onLocationResult(int resultCode, Intent data) {
        KDLocation location = (KDLocation) data.getSerializableExtra("location");
        if (null != location) {
            try {
                JSONObject jsData = KDLocation.kdLocationToJson(location);

                mResponse.setData(jsData);
                mResponse.setSuccess(true);
                mResponse.dispatch();
            } catch (JSONException e1) {
                mResponse.fail(e1.getMessage());
                mResponse.dispatch();
            }
        } else {
            mResponse.fail(SystemUtils.getString2(R.string.user_cancel));
            mResponse.dispatch();
        }
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        JSONObject data = jsRequest.getParams();
        // Missing params fail immediately, and no picker is shown.
        if (data == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
            return;
        }

        jsResponse.setKeepCallback(true);

        // With org.json, a missing coordinate becomes NaN.
        double latitude = data.optDouble("latitude");
        double longitude = data.optDouble("longitude");
        boolean hideSearch = data.optBoolean("isLocation");
        boolean isFullScreen = data.optBoolean("isFullMap");
        KDLocation kdLocation = new KDLocation();
        kdLocation.setLatitude(latitude);
        kdLocation.setLongitude(longitude);

        // When isLocation is true, no initial location is passed, and the given coordinates are
        // dropped.
        Intent intent = SelectLocationActivityV2.createIntent(mActivity, hideSearch ? null : kdLocation, isFullScreen);
        mActivity.startActivityForResult(intent, RequestCodes.requestCode16);


    }


    @Override
    public String[] getUrlList() {
        // Reports the fine-location permission as its only entry.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, whatever its request code, dispatches a user-cancel failure. An OK
        // result is handled only for requestCode16 with non-null data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodes.requestCode16 && null != data) {
                onLocationResult(resultCode, data);
            }
        } else {
            mResponse.fail(SystemUtils.getString2(R.string.user_cancel));
            mResponse.dispatch();
        }
        return false;
    }
}
