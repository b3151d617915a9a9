/*
 * Receives WeChat SDK callbacks and relays them to the app. onCreate and onNewIntent pass the
 * incoming intent to the SDK, which calls back onReq or onResp. A card-package response is
 * forwarded by local broadcast; any other response is turned into a toast, tracking reports and an
 * app-wide broadcast, after which the share-source flags stored in AppSettings are reset. The
 * activity finishes after every response.
 */
package com.melvenix.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.TrackUtils;
import com.hqy.yzj.R;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvonex.account.login.helper.LoginHelper;

import java.util.HashMap;

/**
 * 微信登录中转页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is created and registered once per instance before the launch intent is handled.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
            wxApi.handleIntent(getIntent(), this);
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handed to the SDK.
		setIntent(intent);
        if (wxApi != null)
        	wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// No request type is acted on; every request is ignored.
		switch (req.getType()) {

		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// 16: 从微信卡包选择发票
		if (resp.getType() == 16) {
			ChooseCardFromWXCardPackage.Resp s = (ChooseCardFromWXCardPackage.Resp) resp;
			handleInvoiceResult(s);
			WXEntryActivity.this.finish();
			return;
		}
		// String resource id for the toast; 0 means no toast is shown.
		int result;
		boolean isSuccess = false;
		// Stays -1 unless set below: 0 on success, -2 on user cancel, -1 for auth denied and other
		// codes.
		int errCode = -1;
		Intent intent = new Intent("com.galvonex.share.invitejoingroup");
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			String wechatFlag = AppSettings.getWeChatShareFromWhere();
			// The share-source value is reported only when one was stored; the extra report is
			// sent only when it equals the business-friend string.
			if (!StringUtils2.isEmpty(wechatFlag)) {
				TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(), ClientConfig.getInstance().getIsInviteApprove(), wechatFlag, getResources().getString(R.string.invite_item_click_weichat));
				if (CursorUtils.getResString(R.string.contact_business_friend).equals(wechatFlag)) {
				    TrackUtils.reportWithKeyValue(getResources().getString(R.string.extfriend_invite_umengkey), "成功添加人次：" + getResources().getString(R.string.extrafriend_wechat_invite), "exfriend_invite");
				}
			}
			if (resp.getType() == 2) {
				if (AppSettings.isColleaguesWx()) {
					reportInviteSource(CursorUtils.getResString(R.string.invites_by_weixin));
				} else if (AppSettings.isLinkInvitesWx()) {
					reportInviteSource(CursorUtils.getResString(R.string.link_invite_wechat_share));
				} else if (AppSettings.isFaceInvitesWx()) {
					reportInviteSource(CursorUtils.getResString(R.string.face_to_face_wechat_share));
				} else if(AppSettings.isShareCheckinWx()){
					TrackUtils.reportSimple("signin_record_sharesuccess");
				}
				result = R.string.errcode_success;
				isSuccess = true;
				errCode = 0;
			} else if (resp.getType() == 1) {
				// For type 1, isSuccess stays false, so the login message below is always shown
				// from the resource even when a custom success toast is stored.
				LoginHelper.getInstance().handleResponse(resp);
				result = R.string.errcode_success_login;
				errCode = 0;
			} else if (resp.getType() == 5) {
				// Type 5 counts as success but sets no message, so no toast appears.
				isSuccess = true;
				errCode = 0;
				result = 0;
			} else {
				result = 0;
				errCode = 0;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Example: cancelling a type 2 response gives result errcode_cancel and errCode -2;
			// for any other type result is 0 and no toast is shown.
			result = resp.getType() == 2 ? R.string.errcode_cancel : 0;
			errCode = -2;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = resp.getType() == 2 ? R.string.errcode_deny : 0;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// The flags are cleared after every response, whatever its outcome, so a later response is
		// not reported under an earlier share source.
		AppSettings.setColleaguesWx(false);
		AppSettings.setLinkInvitesWx(false);
		AppSettings.setFaceInvitesWx(false);
		AppSettings.setShareCheckinWx(false);
		AppSettings.setWeChatShareFromWhere("");
		if (result != 0) {
			// The stored custom toast replaces the resource text only on success; it is then
			// cleared either way.
			if (TextUtils.isEmpty(AppSettings.getWxShareSuccToast()) || !isSuccess) {
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, AppSettings.getWxShareSuccToast(), Toast.LENGTH_LONG).show();
			}
		}
		AppSettings.setWxShareSuccToast("");
		
		intent.putExtra("isSuccess", isSuccess);
		intent.putExtra("extra_errCode", errCode);
		intent.putExtra("extra_transaction", resp.transaction);
		intent.putExtra("extra_share_from", "wx");
		// Sent with sendBroadcast, unlike the invoice result, which goes through
		// LocalBroadcastManager.
		sendBroadcast(intent);
		WXEntryActivity.this.finish();
	}

	private void handleInvoiceResult(ChooseCardFromWXCardPackage.Resp resp) {
		Intent it = new Intent("com.galvonex.bridge.invoice");
		// An error code of 0 sends the chosen card list; any other code sends the error string
		// instead.
		if (resp.errCode == 0) {
			it.putExtra("success", true);
			it.putExtra("invoiceCardResult", resp.cardItemList);
		} else {
			it.putExtra("success", false);
			it.putExtra("error", resp.errStr);
		}
		it.putExtra("sourceType", "INVOICE_WECHAT");
		LocalBroadcastManager.getInstance(this).sendBroadcast(it);
	}

	private void reportInviteSource(String way) {
		// One-entry map keyed by a resource string, with the invite way as its value.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(getString(R.string.contact_invited_success_type),
				way);
		TrackUtils.logEvent("invite_send", map);
	}
}
