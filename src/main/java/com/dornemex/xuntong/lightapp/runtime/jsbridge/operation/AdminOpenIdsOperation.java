/*
 * Fetches the administrator openIds for the current network and returns them to the calling web
 * page through the JS bridge. execute builds an AdminRequest with the network id from UserPrefs
 * and runs it with NetRequestHelper.execute2. The callback's onResponse then either succeeds with
 * {"adminOpenIds": ...} or dispatches one of three error strings. If the hosting activity is
 * finishing when the reply arrives, the result is dropped and nothing is dispatched.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.openaccess.request.AdminRequest;
import com.dornemex.openaccess.request.AdminResponse;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

public class AdminOpenIdsOperation extends BaseOperation {

	public AdminOpenIdsOperation(Activity mActivity) {
		super(mActivity);
	}

	@Override
	public void execute(JsRequest request, final JsResponse response)
			throws Exception {
		AdminRequest adminRequest = new AdminRequest();
		adminRequest.eid = UserPrefs.getNetworkId();
		// 设置回调保持性
		response.setKeepCallback(true);
		// The request is asynchronous, so the callback must already be kept by this point; the
		// reply is dispatched later from onResponse.
		NetRequestHelper.execute2(adminRequest, new AdminResponse(),
				new ResultCallback() {
					@Override
					public void onResult(Object result) {
						onResponse((BaseResponse) result);

					}

					public void onResponse(BaseResponse resp) {
						try {
							// A finishing activity ends the call here without dispatching, so the
							// page gets no reply in this case.
							if (ActivityUtils.isActivityFinishing(mActivity)) {
								return;
							}
							// A failed server response is reported with js_bridge_9, which is kept
							// separate from the empty-result case below.
							if (!resp.isOk()) {
								
								response.setSuccess(false);
								response.setError(SystemUtils.getString2(R.string.js_bridge_9));
								response.dispatch();
								return;
							}
							AdminResponse adminResponse = (AdminResponse) resp;
							// A successful response that carries no openIds is reported as a
							// failure with js_bridge_10 rather than as an empty success.
							if (StringUtils2.isEmpty(adminResponse.openIds)) {
								
								response.setSuccess(false);
								response.setError(SystemUtils.getString2(R.string.js_bridge_10));
								response.dispatch();
								return;
							}
							JSONObject params = new JSONObject() ;
							params.put("adminOpenIds", adminResponse.openIds) ;
							// 将管理员openId返回给页面
							response.succeed(params) ;
						}  catch (Exception e) {
							// Any exception in the callback, such as from the cast or the JSON
							// put, is reported with the generic js_bridge_2 message.
							response.setSuccess(false);
							response.setError(SystemUtils.getString2(R.string.js_bridge_2));
							response.dispatch();
						}
					}
				});
	}
}
