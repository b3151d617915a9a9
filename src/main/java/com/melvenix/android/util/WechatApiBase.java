/*
 * Base for WeChat SDK helpers: it keeps the context, and on first use creates and registers the
 * API object with the id from getAppId, which subclasses may override, then reuses it.
 * isWechatInstalled checks for the package com.tencent.mm.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

abstract public class WechatApiBase {

	private IWXAPI wxApi;

	private Context context;
	
	public WechatApiBase(Context context) {
		this.context = context;
	}
	
	protected IWXAPI getWxApi() {
		if(wxApi != null)
			return wxApi;
		
		String appId = getAppId();
		wxApi = WXAPIFactory.createWXAPI(context, appId);
		wxApi.registerApp(appId);
		return wxApi;
	}
	
	protected boolean isWechatInstalled() {
		return SystemUtils.isPackageInstalled("com.tencent.mm");
	}
	
	protected String getAppId() {
		return "YOUR_WECHAT_APP_ID";
	}
}
