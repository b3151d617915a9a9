package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.ShareDialog;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.util.ShareHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener2;
import com.galvonex.utils.ImageUtils;

import org.json.JSONObject;

/**
 * 社交化分享
 * 
 * 
 */
public class SocialShareOperation extends BaseOperation implements ActivityResultListener2 {
	/**
	 * One dialog is reused across calls; the share-way listener is replaced on every execute, so
	 * only the latest request gets the SMS callback.
	 */
	private ShareDialog shareDialog;
	// share id
	private String shareTag = "SocialShareOperationTAG";
	private String shareWay = null;
	private String selectedShareWay = null;

	public SocialShareOperation(Activity activity) {

		super(activity);
	}

	@Override
	public void execute(final JsRequest jsRequest, final JsResponse jsResponse) throws Exception {
		if (jsRequest != null) {
			final JSONObject params = jsRequest.getParams();
			if (params == null) {
				jsResponse.setSuccess(false);
				jsResponse.setError(SystemUtils.getString2(R.string.js_bridge_2));
			} else {

			    // The callback stays open because the result arrives later, from the SMS selection
			    // or from onShareResult.
			    jsResponse.setKeepCallback(true);
				post(new Runnable() {
					@Override
					public void run() {
						// Kept in a field so that onShareResult can check whether a share way was
						// requested at all.
						shareWay = params.optString("shareWay");
						int shareType = params.optInt("shareType");
						String shareContent = params.optString("shareContent");

						if (shareDialog == null) {
							shareDialog = new ShareDialog(mActivity);
						}
						shareDialog.setShareListener(new ShareDialog.ShareWayListener() {
							@Override
							public void onShareTarget(String shareWay) {
								// 当点击短信时，才返回，或者是分享成功时
								selectedShareWay = shareWay;
								// Only SMS answers at selection time; other ways wait for the
								// share-result broadcast.
								if(!TextUtils.isEmpty(shareWay) && "sms".equals(shareWay)){
									try{
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("shareWay",selectedShareWay);
										jsResponse.setData(jsonObject);
										jsResponse.dispatch();

									}catch (Exception e){

										jsResponse.fail(e.getMessage());
										jsResponse.dispatch();
									}

								}

							}
						});
						shareDialog.applyHiddenTargets(shareWay);
						ShareInfo2 shareInfo = new ShareInfo2();
						try {
							JSONObject json = new JSONObject(shareContent);
							// 分享内容
							String text, thumbDataBase64, title, description, shareIconUrl, webpageUrl;
							byte[] imageData, thumbData;
							text = json.optString("text");
							imageData = Base64Utils
									.decode(json.optString("imageData"));
							title = json.optString("title");
							description = json.optString("description");
							thumbDataBase64 = json.optString("thumbData");
							shareInfo.thumbDataBase64 = thumbDataBase64;
							webpageUrl = json.optString("webpageUrl");
							thumbData = ImageUtils.thumbnailBytesFromBase64(thumbDataBase64);

							// Thumbnails over 32 KB (32 * 1024 = 32768 bytes) are rejected with
							// code 413 before anything is shown.
							if (thumbData != null && thumbData.length > 32 * 1024) {
								jsResponse.setSuccess(false);
								jsResponse.setErrorCode(413);
								jsResponse.setError(CursorUtils.getString(R.string.check_send_thumbnail_more_32k));
								jsResponse.dispatch();
								return;
							}

							shareInfo.shareType = shareType;
							// 1 is text only, 2 is an image built from imageData, 3 is a web page
							// with title, description, thumbnail and URL; any other value shares
							// without content fields.
							switch (shareType) {
							case 1:
								shareInfo.shareContent = text;
								shareDialog.setTextOnly(true);
								break;
							case 2:
								shareInfo.sharePhotoUrl = json.optString("sharePhotoUrl");
								shareInfo.thumbData = imageData;
								// A freshly built ShareInfo2 has no bitmap yet, so the image is
								// decoded here from the imageData bytes.
								if (shareInfo.bitmap == null) {
									shareInfo.bitmap = BitmapFactory
											.decodeByteArray(shareInfo.thumbData, 0,
													shareInfo.thumbData.length);
								}
								break;
							case 3:
								shareInfo.shareTitle = title;
								shareInfo.shareContent = description;
								shareInfo.thumbData = thumbData;
								shareInfo.shareUrl = webpageUrl;
								if ("qq".equals(shareWay)) {
									shareIconUrl = json.optString("shareIconUrl");
									shareInfo.shareIconUrl = shareIconUrl;
								}
								break;
							default:
								break;
							}

							// The timestamp makes each share transaction distinct, and
							// onShareResult strips it again to match shareTag.
							shareInfo.transaction = ShareHelper.appendTimestamp(shareTag);
							shareDialog.showShareOptions(shareInfo);
							// Registered only after share() succeeds; a parse failure above skips
							// registration and is answered with an error in the catch below.
							getIntentModel().addListener(SocialShareOperation.this);
						} catch (Exception e) {
							// Any failure here is logged and reported to the JS callback.
							e.printStackTrace();
							jsResponse.fail(e.getMessage());
							jsResponse.dispatch();
						}
					}
				});
			}

		}

	}

	@Override
	public void onShareResult(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
			boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
			String transaction = intent.getStringExtra("extra_transaction");
			// Broadcasts from other share transactions are ignored, and the listener stays
			// registered for them.
			if (shareTag.equals(ShareHelper.stripTimestamp(transaction))) {
				// With no shareWay given, the result is swallowed, but the listener is still
				// unregistered below.
				if(!TextUtils.isEmpty(shareWay)){
					try{
						if(isSuccess){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("shareWay",selectedShareWay);
							mResponse.setData(jsonObject);
							mResponse.dispatch();

						}else{
							mResponse.fail(SystemUtils.getString2(R.string.js_bridge_1));
							mResponse.dispatch();
						}
					}catch (Exception e){

						mResponse.fail(e.getMessage());
						mResponse.dispatch();
					}

				}
				// Unregisters once its own transaction result arrives, whether or not a response
				// was sent.
				getIntentModel().removeListener(this);
			}
		}
	}
}
