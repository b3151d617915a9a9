/*
 * Reports the phone's model name and OS version to a web page. Inside a posted runnable it
 * initialises NavigatorManager with the application context and loads its permission data. Only
 * after both steps does it ask for the phone bean. A null bean gives a failed reply with data
 * null.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.navigatorlib.NavigatorManager;
import com.galvonex.navigatorlib.permissionguide.PermissionPhoneBean;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneInfo extends BaseOperation {
	

	public GetPhoneInfo(Activity activity) {
		super(activity);
	}

	@Override
	public void execute(JsRequest json, final JsResponse jsResponse)
			throws Exception {
        jsResponse.setKeepCallback(true);
        post(new Runnable() {
            @Override
            public void run() {
                // Both init calls run on every request, before getPhoneBean is read.
                NavigatorManager.getInstance().init(MelvenixApplication.getContext());
                NavigatorManager.getInstance().initPermissionData();
                PermissionPhoneBean phoneBean =  NavigatorManager.getInstance().getPhoneBean();
                if(null == phoneBean) {
                    mResponse.setSuccess(false);
                    mResponse.setData(null);
                    mResponse.dispatch();
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("phoneName",phoneBean.phoneName);
                        object.put("phoneOsVersion",phoneBean.phoneOSVersion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mResponse.setSuccess(true);
                    mResponse.setData(object);
                    mResponse.dispatch();
                }

            }
        });

		
	}
	


}
