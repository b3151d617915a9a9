/*
 * Opens a check-point map screen for a web page's JavaScript call and sends the chosen place back
 * to it. execute reads optional titles and an offset flag from the request. It packs them with a
 * marker of 1 under "from_operation" and launches the map with request code 37, keeping the
 * callback open. onActivityResult turns the returned check-point object into a JSON reply with
 * place name, detailed address, longitude and latitude, or dispatches a failure.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.util.IntentHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.checkin.domain.CheckPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到js桥，定位于工作签到
 */

public class CheckPointLocationOperation extends BaseOperation implements ActivityResultListener {

    public CheckPointLocationOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {

        JSONObject jsParam = request.getParams();
        // The callback stays open because the reply is only dispatched later, from
        // onActivityResult, not from execute.
        response.setKeepCallback(true);

        // These defaults are used when the page sends no params: empty titles and offset 0.
        // optString and optInt also give "" and 0 for missing keys.
        String navTitle = "";
        String btnTitle = "";
        int isOffset = 0;

        if(jsParam!=null){
            navTitle = jsParam.optString("navTitle");
            btnTitle = jsParam.optString("btnTitle");
            isOffset = jsParam.optInt("offset");
        }
        Bundle extras = new Bundle();
        extras.putString("navTitle", navTitle);
        extras.putString("btnTitle", btnTitle);
        extras.putInt("offset", isOffset);
        extras.putInt("from_operation",1);
        IntentHelper.openCheckPointMap(
                mActivity
                , extras
                ,"fromAdd"
                ,null
                , RequestCodes.requestCode37);

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        boolean handle = false;

        // Any other request code also dispatches a failure reply, in the else branch below.
        if (requestCode == RequestCodes.requestCode37) {

            // When the map screen returns no Intent, or none with this extra, a failure reply is
            // sent and the method returns false.
            if (data == null || !data.hasExtra("setcheckpointinfokey")) {
                mResponse.setSuccess(false);
                mResponse.setData(null);
                mResponse.dispatch();
                return handle;
            }
            CheckPointInfo checkPointInfo = (CheckPointInfo) data.getExtras().getSerializable("setcheckpointinfokey");
            if (checkPointInfo == null) {
                mResponse.setSuccess(false);
                mResponse.setData(null);
                mResponse.dispatch();
                return handle;
            }
            JSONObject json = new JSONObject();
            try {
                //获得签到地点信息
                json.put("address", checkPointInfo.positionName);
                json.put("addressDetail", checkPointInfo.address);
                json.put("lng", checkPointInfo.lng);
                json.put("lat", checkPointInfo.lat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is reached even if a put threw, so the JSON sent then holds only the fields
            // added before the error.
            mResponse.setSuccess(true);
            mResponse.setData(json);
            mResponse.dispatch();
            handle = true;

        } else {
            mResponse.setSuccess(false);
            mResponse.setData(null);
            mResponse.dispatch();
        }
        return handle;
    }
}
