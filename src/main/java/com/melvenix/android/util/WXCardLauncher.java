/*
 * Opens the WeChat card picker. When WeChat is missing it shows a toast; otherwise it fills a
 * card-choice request with the caller's app id, signature, timestamp, nonce and card type, fixed
 * SHA1 signing and multi-select, and sends it through the API that WechatApiBase creates on first
 * use.
 */
package com.melvenix.android.util;

import android.content.Context;

import com.hqy.yzj.R;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;

public class WXCardLauncher extends WechatApiBase {

	public WXCardLauncher(Context context) {
		super(context);
	}
	
	public void chooseCard(String appId, String card_sign, String timestamp, String cardType,
			String nonce_str) {
		if(!isWechatInstalled()) {
			ToastUtils.showShortToast(SystemUtils.getContext(), 
					SystemUtils.getString2(R.string.toast_err_wx_invoice_no_installed));
		} else {
			ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
			req.appId = appId;  
			req.signType = "SHA1";
			req.cardSign = card_sign;
			req.timeStamp = timestamp;
			req.nonceStr = nonce_str;
			req.cardType = cardType;
			req.canMultiSelect = "1";
			getWxApi().sendReq(req);
		}
	}

}
