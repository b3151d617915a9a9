/*
 * Starts a free call to a person identified by an openId passed from the web page. An openId
 * ending with ServerConfig.extSuffix is resolved synchronously from the local PersonDataHelper
 * store. Any other openId is looked up remotely with a PersonsByOidsRequest that carries the open
 * token from AppPrefs. In both branches, a person with a defaultPhone launches
 * FreeCallWaitingActivity and succeeds with null. Missing data yields error code 11901 or 11902,
 * and missing params or an empty openId report js_bridge_2.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.activity.FreeCallWaitingActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.openserver.PersonDetailResponse;
import com.dornemex.eas.eclite.message.openserver.PersonsByOidsRequest;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * 免费电话
 */
public class FreeCallOperation extends BaseOperation {

	public FreeCallOperation(Activity mActivity) {
		super(mActivity);
	}

	@Override
	public void execute(JsRequest request, final JsResponse response)
			throws Exception {

		// The callback is kept before branching so that both the immediate replies and the later
		// network reply can reach the page.
		response.setKeepCallback(true);
		JSONObject params = request.getParams();
		if (params == null) {
			response.setSuccess(false);
			response.setError(SystemUtils.getString2(R.string.js_bridge_2));
			response.dispatch();
		} else {
			// optString gives an empty string when the key is absent, so the isEmpty check below
			// catches both an absent and an empty openId.
			final String openId = params.optString("openId");
			if (!StringUtils2.isEmpty(openId)) {
				// openIds with the external suffix are answered from local data only, with no
				// network request.
				if(openId.endsWith(ServerConfig.extSuffix)){
					//是外部联系人 
					Person person = PersonDataHelper.getInstance().getByPersonId(openId);
					if (person != null) {
						// A known person without a defaultPhone gets code 11902, the same code the
						// remote branch uses when no phone is available.
						if(TextUtils.isEmpty(person.defaultPhone)){
							response.setSuccess(false);
							response.setErrorCode(11902);
							response.setError(SystemUtils.getString2(R.string.js_bridge_6));
							response.dispatch();
						}else{
							FreeCallWaitingActivity.start(mActivity, person.defaultPhone,person.id);
							response.succeed(null);
						}
						
					} else {
						// Code 11901 is produced only here, when the suffixed openId has no person
						// in the local store.
						response.setSuccess(false);
						response.setErrorCode(11901);
						response.setError(SystemUtils.getString2(R.string.js_bridge_7));
						response.dispatch();
					}
				}else{
					// 根据openId获取人员信息
					PersonsByOidsRequest request2 = new PersonsByOidsRequest();
					request2.setOId(openId);
					// The open token is read at call time and attached to the lookup request.
					String token = AppPrefs.getInstance().getOpenToken();
					request2.setToken(token);
					NetRequestHelper.execute2(request2,
							new PersonDetailResponse(),
							new ResultCallback() {
								@Override
								public void onResult(Object result) {
									onResponse((BaseResponse) result);

								}

								public void onResponse(BaseResponse resp) {
									// Unlike the other failures here, a finishing activity still
									// answers the page, with onFail("") and no error code.
									if (ActivityUtils.isActivityFinishing(mActivity)) {
										response.onFail("");
										return;
									}
									if (!resp.isOk()) {
										response.onFail("");
										return;
									}
									Person person = ((PersonDetailResponse) resp)
											.getPersonDetail();
									// A null person and a person with an empty defaultPhone both
									// end up in the same 11902 reply.
									if (person != null&&!TextUtils.isEmpty(person.defaultPhone)) {
										// 跳转到通话等待界面
										FreeCallWaitingActivity.start(mActivity, person.defaultPhone,person.id);
										response.succeed(null);
									} else {
										response.setSuccess(false);
										response.setErrorCode(11902);
										response.setError(SystemUtils.getString2(R.string.js_bridge_6));
										response.dispatch();
									}
								}
							});
				}
				
			} else {
				// An empty or absent openId gets the same js_bridge_2 error as absent params.
				response.setSuccess(false);
				response.setError(SystemUtils.getString2(R.string.js_bridge_2));
				response.dispatch();
			}
		}
	}

}
