/*
 * Gives a web page the device's current location. execute keeps the callback open and posts a
 * runnable that starts a LocationFetcher asking for nearby addresses. The fetcher's listener
 * answers the page: the first location in the result list is turned into JSON by
 * KDLocation.kdLocationToJson. Every failure path replies with success false and the js_bridge_11
 * error text. getUrlList returns the fine location permission, and onActivityResult returns false
 * for every result.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.checkin.locate.LocationFetcher;
import com.galvonex.checkin.domain.KDLocation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocation extends BaseOperation implements UrlListProvider,ActivityResultListener {

    public GetLocation(final Activity activity) {
        super(activity);
    }

    @Override
    public void execute(JsRequest json, final JsResponse response) throws Exception {

        response.setKeepCallback(true);
                    post(new Runnable() {
                        @Override
                        public void run() {

                            // The listener below is the only place this operation replies; execute
                            // itself returns before any location arrives.
                            new LocationFetcher(mActivity, new LocationFetcher.LocationListener() {
                                @Override
                                public void onError(int reqCode, String msg, int errorCode) {
                                    response.setSuccess(false);
                                    response.setError(CursorUtils.getString2(R.string.js_bridge_11));
                                    response.dispatch();
                                }

                                @Override
                                public void onResult(int reqCode, List<KDLocation> paramList, int errorCode) {
                                    // If the activity is finishing, the result is dropped and no
                                    // reply is dispatched.
                                    if (ActivityUtils.isActivityFinishing(mActivity)) {
                                        return;
                                    }

                                    // Only the first entry is used; a null or empty list, or a
                                    // null first entry, is a failure.
                                    if (paramList == null || paramList.isEmpty()) {
                                        response.setSuccess(false);
                                        response.setError(CursorUtils.getString2(R.string.js_bridge_11));
                                        response.dispatch();
                                    } else {
                                        KDLocation kdLocation = paramList.get(0);
                                        if (kdLocation == null) {
                                            response.setSuccess(false);
                                            response.setError(CursorUtils.getString2(R.string.js_bridge_11));
                                            response.dispatch();
                                        } else {
                                            try {
                                                // A JSONException from the conversion is caught
                                                // below and becomes the same js_bridge_11 failure.
                                                JSONObject jsonObject = KDLocation.kdLocationToJson(kdLocation);
                                                response.setData(jsonObject);
                                                response.dispatch();

                                            } catch (JSONException e) {
                                                response.setSuccess(false);
                                                response.setError(CursorUtils.getString2(R.string.js_bridge_11));
                                                response.dispatch();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onLocationError(int reqCode, String msg, int errorCode) {
                                    response.setSuccess(false);
                                    response.setError(CursorUtils.getString2(R.string.js_bridge_11));
                                    response.dispatch();
                                }
                            }).requestNearAddresses();

                        }
                    });
                }

    /**
     * Returns a single entry, the fine location permission string.
     */
    @Override
    public String[] getUrlList() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }


    /**
     * Returning false reports that this operation consumes no activity result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
