package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.appcenter.ActionLoader;
import com.melvenix.android.ui.view.AppSelectDialog;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.AppHost;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;

import org.json.JSONObject;

/**
 * Finds the apps that handle an action; one handler opens directly, several let the user pick,
 * none fails.
 */
public class GetActionUnderTakerOperation extends BaseOperation implements ActionLoader.ActionLoadListener {

	private ActionLoader actionLoader;

	private String sn;
	private String action;
	private String extras;
	private String appId;
	private String appName;

	public GetActionUnderTakerOperation(Activity activity, Object... objects) {
		super(activity, objects);
	}

	@Override
	public void onActionUndertakeFail() {

		mResponse.setSuccess(false);
		mResponse.setError(SystemUtils.getString2(R.string.get_light_app_info_error));
		mResponse.setErrorCode(1);
		mResponse.dispatch();
	}

	@Override
	public void onUndertakeUrlFail() {

		mResponse.setSuccess(false);
		mResponse.setError(SystemUtils.getString2(R.string.get_light_app_address_error));
		mResponse.setErrorCode(1);
		mResponse.dispatch();
	}

	@Override
	public void onUndertakeUrlSuccess(String appAddress, String extra) {

		// Success goes back to JS before the light app launches; the response has no data.
		mResponse.setSuccess(true);
		mResponse.setError("");
		mResponse.setErrorCode(0);
		mResponse.dispatch();

		MenuItem menuItem = new MenuItem();
		menuItem.setAppid(appId);
		menuItem.setName(appName);
		menuItem.setUrl(appAddress);

		LightAppLauncher.openWebViewWithTitleColors(mActivity, appAddress, menuItem, null, 0, null, null, null);
	}

	@Override
	public void onActionUndertakeSuccess(final GetActionUnderTakerParams params) {
		// A single handler skips the selection dialog.
		if(params.undertakers != null && params.undertakers.size() == 1){
			GetActionUnderTakerParams.UnderTaker undertaker = params.undertakers.get(0);
			appId = undertaker.appId;
			appName = undertaker.name;
			actionLoader.requestUndertakeUrl(undertaker.appId, sn, undertaker.extras);

		}else if(params.undertakers != null && params.undertakers.size() > 1){
			// The handler chosen by position decides which app id and name are used when
			// launching.
			final AppSelectDialog dialog = new AppSelectDialog(mActivity);
			dialog.show();
			dialog.setUnderTakers(params.undertakers);
			dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					final GetActionUnderTakerParams.UnderTaker undertaker = params.undertakers.get(position);
					appId = undertaker.appId;
					appName = undertaker.name;
					actionLoader.requestUndertakeUrl(undertaker.appId, sn, undertaker.extras);
				}
			});
			dialog.show();

		}else{
			mResponse.setSuccess(false);
			mResponse.setError(SystemUtils.getString2(R.string.get_app_list_error));
			mResponse.setErrorCode(1);
			mResponse.dispatch();
		}

	}

	@Override
	public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
		AppHost appHost = getDependency(AppHost.class);
		// Works only inside an AppHost, whose app id is sent with the lookup.
		if (appHost == null) {
			throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
		}
		// Kept open because the answer comes from the loader callbacks.
		jsResponse.setKeepCallback(true);


		JSONObject params = jsRequest.getParams();
		if (params == null) {
			jsResponse.setSuccess(false);
			jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
			jsResponse.setErrorCode(1);
			jsResponse.dispatch();

		} else {

			action = params.optString("action");
			sn = params.optString("sn");
			extras = params.optString("extras");

			actionLoader = new ActionLoader();
			// Registered before the empty-action check, so the loader exists even when the call
			// fails.
			actionLoader.register(this);

			if(TextUtils.isEmpty(action)){
				jsResponse.setSuccess(false);
				jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
				jsResponse.setErrorCode(1);
				jsResponse.dispatch();
				return;
			}

			// The sn and extras read above are used later, when the app address is loaded.
			actionLoader.sendActionUndertake(action, CurrentUser.get().open_eid, appHost.getAppId());

		}

	}
}
