/*
 * Turns a share request carried by an Intent into one chat message and sends it through the
 * forward dialog, without showing its own layout. initViews reads the extras (with URI query
 * parameters as a fallback), fills the preview views for the share type and calls dispatchSend.
 * dispatchSend first builds the message with run=false, which makes no network request, only to
 * check that a message can be made. It then sends at once, opens a forward dialog, or creates a
 * new group. Every actual send rebuilds the message with run=true before sendToTargets, and the
 * fields shareMessage, groupId and userId are shared and overwritten along the way.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.ShareUser;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.SelectedPersonStore;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareParams;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardSender;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CreateGroupRequest;
import com.galvonex.request.ShareCallbackRequest;
import com.galvonex.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的模式选择框
 */
public class DialogShareChoiceActivity extends Activity {
	private TextView shareTitle, shareContent, appNameView, comeFromAppName;

	private ImageView shareImage, shareImageData;

	private View shareRowThree;

	private Button cancelButton, sendButton;

	private EditText shareEdit;

	/**
	 * File holding the image to send: either the decoded base64 data cached under a hashed name,
	 * or the path given in imageDataFile; buildImageMessage requires that it exists.
	 */
	private java.io.File imageFile;

	private Activity activity = this;

	private String imageFileName;

	/**
	 * Share parameters set by readIntent; type picks the binding and message-building branch
	 * everywhere below.
	 */
	private String type, appid, appName, title, content, thumbData, text, webpageUrl, imageData, callbackUrl, lightAppId, unreadMonitor, selectedGroupId, imageDataFile, primaryContent, contentUrl;

	/**
	 * Read with getInt, so it is 0 when the extra is absent; buildShareMessage writes it into the
	 * JSON unless it is -1.
	 */
	private int customStyle;

	private Uri uri;

	/**
	 * Bytes decoded from thumbData (news) or imageData (image); buildImageMessage uses their
	 * length as a first message length.
	 */
	private byte[] imageBytes;

	private String cellContent;

	/**
	 * groupId may come from the extras, from the cached single-chat group for userId, or from a
	 * group created in createGroupAndSend.
	 */
	private String groupId = null, userId, theme;

	private String redpkgExtType, groupClass;
	/**
	 * True when the selectedPersonId extra is non-empty; together with selectedGroupId it lets
	 * red-packet shares skip the confirm dialog.
	 */
	private boolean hasSelectedPerson;

	/**
	 * Group returned by the create-group request, sent to directly once creation succeeds.
	 */
	private ChatGroup group = null;

	/**
	 * Rebuilt by each buildMessageByType call; null means the share cannot be sent and the
	 * activity finishes.
	 */
	private SendMessageItem shareMessage;

	/**
	 * From the personIdArray extra; when set and groupId is null, dispatchSend treats the share as
	 * going to a new chat.
	 */
	private String[] personIds = null;

	/**
	 * Replaced in readIntent by whatever SelectedPersonStore holds, so it may be null after that
	 * point.
	 */
	private List<Person> forwardTargets = new ArrayList<Person>();
	private List<ShareUser> mentionUsers;// 分享时，消息带@成员信息

	/**
	 * Passed to the forward dialog and to ForwardSender.setOpenChatAfterSend.
	 */
	private boolean toChat;

	private String redpkgTemplateId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog_choice);
		initViews();
	}

	private Bundle bundle;
	/**
	 * Lets bindImageContent post image loading onto the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns false after finishing and showing a toast, so callers skip sendToTargets when no
	 * message was built.
	 */
	private boolean checkMessageReady() {
		if (shareMessage == null) {
			finish();
			CursorUtils.showToast(getString(R.string.ext_533));
			return false;
		}
		return true;
	}

	/**
	 * Binds views, then drives the whole share flow from the intent data.
	 */
	private void initViews() {
		shareTitle = (TextView) findViewById(R.id.share_title);
		shareContent = (TextView) findViewById(R.id.share_content);
		appNameView = (TextView) findViewById(R.id.share_app_name);
		shareImage = (ImageView) findViewById(R.id.share_img);
		shareEdit = (EditText) findViewById(R.id.share_edit);
		cancelButton = (Button) findViewById(R.id.share_cancel);
		sendButton = (Button) findViewById(R.id.share_send);
		shareRowThree = findViewById(R.id.share_rl_3);
		shareImageData = (ImageView) findViewById(R.id.share_img_data);
		comeFromAppName = (TextView) findViewById(R.id.come_from_app_name);
		readIntent(getIntent());
		if (ShareParams.ShareType.LIGHT_APP.value().equals(type)) {
			findViewById(R.id.share_edit_lay).setVisibility(View.GONE);
		}
		// The dialog layout stays hidden; the user only sees the forward dialog opened later.
		findViewById(R.id.share_dialog_choice_root).setVisibility(View.GONE);

		// Without an explicit group, the cached single-chat group for userId is used; it may still
		// be empty afterwards.
		if (StringUtils2.isEmpty(groupId)) {
			groupId = Cache.getSingleGroupIdByKey(userId);
		}
		if (ShareParams.ShareType.NEWS.value().equals(type) || ShareParams.ShareType.LIGHT_APP.value().equals(type)) {
			bindNewsContent();
			dispatchSend();
		} else if (ShareParams.ShareType.TEXT.value().equals(type)) {
			bindTextContent();
			dispatchSend();
		} else if (ShareParams.ShareType.IMAGE.value().equals(type)) {
			// Image binding runs inside an Observable on the main thread so that any exception it
			// throws reaches the error consumer, which finishes the activity instead of sending.
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
					bindImageContent();
					emitter.onNext("");
					emitter.onComplete();
				}
			}).subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Object>() {
						@Override
						public void accept(Object o) throws Exception {
							dispatchSend();
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							throwable.printStackTrace();
							finish();
						}
					});
		} else if (ShareParams.ShareType.REDPACKET.value().equals(type)) {
			// Red-packet shares reuse the news preview; their message type is chosen in
			// buildMessageByType.
			bindNewsContent();
			dispatchSend();
		}
	}

	/**
	 * True only for red-packet shares that already name a group or a person; these are sent
	 * without asking.
	 */
	private boolean isRedpacketSend() {
		return (!TextUtils.isEmpty(selectedGroupId) || hasSelectedPerson) && ShareParams.ShareType.REDPACKET.value().equals(type);
	}

	/**
	 * Asks the callback URL for a value to append to the shared link, passing the target chat's
	 * title and logo. The title comes from the group when groupId is set, otherwise from the
	 * person for userId, and userId is sent only when there is no groupId. Returns an empty string
	 * when the request fails.
	 */
	private String requestShareUrl() {

		String groupTitle = null;
		String groupLogoUrl = null;
		// Spaces are escaped first, so "a b" becomes "a%20b" before the request is made.
		callbackUrl = callbackUrl.replaceAll(" ", "%20");
		ShareCallbackRequest request = new ShareCallbackRequest(callbackUrl, null);
		if (!TextUtils.isEmpty(groupId)) {
			ChatGroup group = Cache.loadGroup(groupId);
			if (group != null) {
				groupTitle = group.groupName;
				groupLogoUrl = group.headerUrl;
			}
		} else if (!TextUtils.isEmpty(userId)) {
			Person groupUser = Cache.getPersonByWbId(userId);
			if (groupUser != null) {
				groupTitle = groupUser.name;
				groupLogoUrl = groupUser.photoUrl;
			}
		}
		request.setParams(TextUtils.isEmpty(groupId) ? userId : "", groupId,
				CurrentUser.get().open_eid, CurrentUser.get().oId, content, groupTitle,groupLogoUrl);

		// Waits for the reply; it is reached only through buildMessageByType(true) in the send
		// subscriptions, not from the run=false check in dispatchSend.
		NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
		if (response.isSuccess()) {
			return (String) response.getResult();
		} else {
			return "";
		}
	}

	/**
	 * Chooses how to send after a run=false build. For example, personIds ["p1"] with no groupId
	 * sets userId to "p1" and forwards to that person, while ["p1","p2"] opens the dialog that can
	 * create a group.
	 */
	private void dispatchSend() {
		buildMessageByType(false);
		if (shareMessage == null) {
			finish();
		} else if (isRedpacketSend()) {
			sendInBackground();
		} else if(personIds != null && groupId == null){//新建群
			if(personIds.length == 1){
				userId = personIds[0];
				forwardToTargets();
			} else {
				showForwardDialog();
			}
		} else {
			forwardToTargets();
		}
	}

	/**
	 * Offers all preselected people; the fallback send creates a new group from personIds with the
	 * given theme and the typed extra text, and dismissing the dialog finishes the activity.
	 */
	private void showForwardDialog(){
		Intent intent = new Intent();
		intent.putExtra("ShareMsg", shareMessage);
		intent.putExtra("toChat", toChat);
		ForwardHelper.showFromIntentWithAll(this, null, intent, forwardTargets, new ForwardDialog.FallbackSendCallback() {
			@Override
			public void onFallbackSend(String extraText) {
				createGroupAndSend(personIds, theme, extraText);
			}
		}, new ForwardDialog.DismissListener() {
			@Override
			public void dismiss() {
				finish();
			}
		});
	}




	/**
	 * Rebuilds the message with run=true, so the callback URL is fetched, then sends to
	 * selectedGroupId or userId with no extra text.
	 */
	private void sendInBackground() {
		RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
				buildMessageByType(true);
				emitter.onNext(new Object());
				emitter.onComplete();
			}
		}, new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				if (checkMessageReady()) {
					sendToTargets(null, selectedGroupId, userId, null);
				}
			}
		});

	}

	/**
	 * Opens a confirm dialog for a single target and sends only after the user confirms. With
	 * selectedGroupId the target is that group and dismissing also broadcasts the finish intents.
	 * Otherwise it is the group for groupId, falling back to the person for userId when that group
	 * is not cached.
	 */
	private void forwardToTargets() {
		Intent intent = new Intent();
		intent.putExtra("ShareMsg", shareMessage);
		intent.putExtra("toChat", toChat);
		ForwardDialog forwardDialog = null;
		if (!TextUtils.isEmpty(selectedGroupId)) {//群内转发
			List<ForwardTarget> targets = new ArrayList<>();
			if (!TextUtils.isEmpty(selectedGroupId)) {
				ChatGroup selectedChatGroup = Cache.loadGroup(selectedGroupId);
				if (selectedChatGroup != null) {
					targets.add(selectedChatGroup);
				}
			} else if (TextUtils.isEmpty(userId)) {
				Person person = PersonDataHelper.getInstance().getByPersonId(userId);
				if (person != null) {
					targets.add(person);
				}
			}
			// A group that is not in the cache leaves the target list empty, but the dialog is
			// still shown with it.
			forwardDialog = ForwardHelper.showFromIntentWithDismiss(this, targets, intent, new ForwardDialog.DismissListener() {
				@Override
				public void dismiss() {
					finish();
					MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
					MelvenixApplication.getContext().sendBroadcast(new Intent("define_webview_finish"));
				}
			});
		} else {
			//转发到群或人
			List<ForwardTarget> targets = new ArrayList<>();
			if (!TextUtils.isEmpty(groupId)) {
				ChatGroup group = Cache.loadGroup(groupId);
				if (group != null) {
					targets.add(group);
				} else if (!TextUtils.isEmpty(userId)) {
					Person person = PersonDataHelper.getInstance().getByPersonId(userId);
					if (person != null) {
						targets.add(person);
					}
				}
			} else if (!TextUtils.isEmpty(userId)) {
				Person person = PersonDataHelper.getInstance().getByPersonId(userId);
				if (person != null) {
					targets.add(person);
				}
			}
			forwardDialog = ForwardHelper.showFromIntentWithDismiss(this, targets, intent, new ForwardDialog.DismissListener() {
				@Override
				public void dismiss() {
					// Message type 13 is the type buildMessageByType gives red-packet shares;
					// those also broadcast define_webview_finish on dismiss.
					if (shareMessage.msgType == 13) {
						MelvenixApplication.getContext().sendBroadcast(new Intent("define_webview_finish"));
					}
					finish();
				}
			});
		}
		// No dialog means nothing can be confirmed, so the activity closes.
		if(forwardDialog == null){
			finish();
			return;
		}

		final ForwardDialog finalDialog = forwardDialog;
		forwardDialog.setSendCallback(new ForwardDialog.SendCallback() {
			@Override
			public void onSendMessage(final String extraText) {
				// Both buttons and back-cancel are disabled so the message cannot be sent twice or
				// cancelled while it is rebuilt and sent.
				View sendBtn = finalDialog.getRightView();
				View cancelBtn = finalDialog.getLeftView();
				if(sendBtn != null){
					sendBtn.setEnabled(false);
				}
				if(cancelBtn!=null){
					cancelBtn.setEnabled(false);
				}
				finalDialog.setCancelable(false);
				RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
					@Override
					public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
						buildMessageByType(true);
						emitter.onNext(new Object());
						emitter.onComplete();
					}
				}, new Consumer<Object>() {
					@Override
					public void accept(Object o) throws Exception {
						if (checkMessageReady()) {
							// selectedGroupId wins over groupId, matching the target shown in the
							// dialog.
							sendToTargets(null, !TextUtils.isEmpty(selectedGroupId) ? selectedGroupId : groupId, userId, extraText);
						}
					}
				});
			}
		});
	}

	/**
	 * Sends shareMessage to at most one target: the given group object, else the group loaded by
	 * id, else the person for userId. If none is found, an empty target list is still passed to
	 * the sender. Finishes and broadcasts please_finish_yourself after doForward.
	 */
	private void sendToTargets(ChatGroup selectedGroup, String selectedGroupId, String userId, String extraText) {//转发到聊天
		ForwardSender sender = new ForwardSender();
		sender.setOpenChatAfterSend(toChat);
		sender.setContext(this);
		List<SendMessageItem> sendMessageItems = new ArrayList<>();
		sendMessageItems.add(shareMessage);
		sender.setSource(sendMessageItems, "");
		List<ForwardTarget> targets = new ArrayList<>();
		if (selectedGroup != null) {
			targets.add(selectedGroup);
		} else if (!TextUtils.isEmpty(selectedGroupId)) {
			ChatGroup selectedChatGroup = Cache.loadGroup(selectedGroupId);
			if (selectedChatGroup != null) {
				targets.add(selectedChatGroup);
			}
		} else if (!TextUtils.isEmpty(userId)) {
			Person person = PersonDataHelper.getInstance().getByPersonId(userId);
			if (person != null) {
				targets.add(person);
			}
		}
		sender.setTargets(targets);
		if (!TextUtils.isEmpty(extraText)) {
			sender.setExtraText(extraText);
		}
		sender.doForward();
		finish();
		MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
		// Uses the field this.selectedGroupId, not the parameter of the same name, so a send to a
		// newly created group still broadcasts here when the original request named a selected
		// group.
		if (TextUtils.equals(appid, "10137") || !TextUtils.isEmpty(this.selectedGroupId)) {
			MelvenixApplication.getContext().sendBroadcast(new Intent("define_webview_finish"));
		}
	}

	/**
	 * 选择联系人发起新建群
	 */
	private void createGroupAndSend(final String[] personIds, String theme, final String extraText) {
		// Creates a group from personIds and sends to it once creation succeeds; failure finishes
		// with a toast.
		CreateGroupRequest request = new CreateGroupRequest(null);
		final List<String> memberIds = new ArrayList<>();
		boolean isExt = false;
		String extIds;
		// groupClass is passed only for "sale" groups whose current user appears in the
		// comma-separated setting as userId + "_ext"; for example, "u1_ext,u9_ext" with user u9
		// sets isExt.
		if (TextUtils.equals(groupClass, "sale") && !StringUtils2.isEmpty(extIds = TeamSettings.getStringSetting("V8_CRM_UserExtId"))) {
			String[] extIdArray = extIds.split(",");
			for (int i = 0; i < extIdArray.length; i++) {
				if (TextUtils.equals(CurrentUser.get().userId + "_ext", extIdArray[i])) {
					isExt = true;
				}
			}
		}
		// With no personIds the request gets an empty member list.
		request.setParams("", theme, personIds != null ? Arrays.asList(personIds) : memberIds, false, isExt ? groupClass : null);
		RequestManager.getInstance().executeObservable(request)
				.flatMap(new Function() {//手动控制返回创建结果
					@Override
					public Object apply(Object o) throws Exception {
						return checkGroupCreated((NetworkResponse2<CreateGroupRequest.CreateGroupResult>) o);
					}

					public ObservableSource<Boolean> checkGroupCreated(NetworkResponse2<CreateGroupRequest.CreateGroupResult> response) throws Exception {
						boolean isSuccess = response.isSuccess();
						if (isSuccess) {
							// The new group id is stored before rebuilding, so the rebuilt message
							// carries the new groupId.
							group = response.getResult().group;
							groupId = group.groupId;
							buildMessageByType(true);
						}
						return Observable.just(isSuccess);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer() {
					@Override
					public void accept(Object o) throws Exception {
						handleResult((Boolean) o);
					}

					public void handleResult(Boolean resultObj) throws Exception {
						// Runs on the main thread because of observeOn; success sends to the
						// created group with the dialog's extra text.
						if (resultObj) {
							sendToTargets(group, null, null, extraText);
						} else {
							if (!isFinishing()) {
								finish();
							}
							CursorUtils.showToast(getString(R.string.ext_533));
						}
					}
				});
	}

	/**
	 * run=true allows the blocking callback-URL request; run=false builds the message without it.
	 * Light-app shares get message type 7 and red packets get 13. A type matching no branch leaves
	 * shareMessage unchanged.
	 */
	private void buildMessageByType(boolean run) {
		if (ShareParams.ShareType.LIGHT_APP.value().equals(type) || ShareParams.ShareType.REDPACKET.value().equals(type)) {
			int msgType = TextUtils.equals(ShareParams.ShareType.LIGHT_APP.value(), type) ? 7 : 13;
			if (TextUtils.isEmpty(callbackUrl)) {
				shareMessage = buildShareMessage("", msgType);
			} else {
				shareMessage = buildShareMessage(run ? requestShareUrl() : "", msgType);
			}
		} else if (ShareParams.ShareType.IMAGE.value().equals(type)) {
			shareMessage = buildImageMessage();
		} else if (ShareParams.ShareType.NEWS.value().equals(type)) {
			shareMessage = buildNewsMessage("");
		} else if (ShareParams.ShareType.TEXT.value().equals(type)) {
			shareMessage = buildTextMessage();
		}
	}

	/**
	 * Extras are read first; the URI's query parameters fill only the seven fields that are still
	 * blank afterwards. userId falls back to selectedPersonId.
	 */
	private void readIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		bundle = intent.getExtras();
		if (bundle != null) {
			type = bundle.getString("shareType");
			appid = bundle.getString("appId");
			appName = bundle.getString("appName");
			title = bundle.getString("title");
			content = bundle.getString("content");

			thumbData = bundle.getString("thumbData");
			webpageUrl = bundle.getString("webpageUrl");
			text = bundle.getString("text");
			imageData = bundle.getString("imageData");
			imageDataFile = bundle.getString("imageDataFile");
			cellContent = bundle.getString("cellContent");
			callbackUrl = bundle.getString("callbackUrl");
			lightAppId = bundle.getString("lightAppId");
			userId = bundle.getString("userId");
			toChat = bundle.getBoolean("toChat", false);
			String selectedPersonId = bundle.getString("selectedPersonId");//单聊转发
			if(!TextUtils.isEmpty(selectedPersonId)){
				hasSelectedPerson = true;
			}
			if(userId==null){
				userId = selectedPersonId;
			}
			groupId = bundle.getString("groupId");
			personIds = bundle.getStringArray("personIdArray");
			forwardTargets = (List<Person>) SelectedPersonStore.getInstance().getObject();
			// The store is cleared after reading so a later share does not reuse the same people.
			SelectedPersonStore.getInstance().setObject(null);
			theme = bundle.getString("theme");
			unreadMonitor = bundle.getString("unreadMonitor");
			selectedGroupId = bundle.getString("selectedGroupId");
			mentionUsers = (ArrayList<ShareUser>) bundle.getSerializable("users");
			redpkgExtType = bundle.getString("redpkgExtType");
			groupClass = bundle.getString("groupClass");
			redpkgTemplateId = bundle.getString("redpkgTemplateId");
			primaryContent = bundle.getString("primaryContent");
			customStyle = bundle.getInt("customStyle");
			contentUrl = bundle.getString("contentUrl");
		}
		uri = intent.getData();
		if (uri != null) {
			if (StringUtils2.isBlank(type)) {
				type = uri.getQueryParameter("shareType");
			}
			if (StringUtils2.isBlank(appid)) {
				appid = uri.getQueryParameter("appId");
			}
			if (StringUtils2.isBlank(appName)) {
				appName = uri.getQueryParameter("appName");
			}
			if (StringUtils2.isBlank(title)) {
				title = uri.getQueryParameter("title");
			}
			if (StringUtils2.isBlank(content)) {
				content = uri.getQueryParameter("content");
			}
			if (StringUtils2.isBlank(thumbData)) {
				thumbData = uri.getQueryParameter("thumbData");
			}
			if (StringUtils2.isBlank(webpageUrl)) {
				webpageUrl = uri.getQueryParameter("webpageUrl");
			}
		}
	}

	/**
	 * 构造服务号（应用）发送新鲜事
	 */
	public SendMessageItem buildShareMessage(String newDataBase64, int mMsgType) {
		shareMessage = new SendMessageItem();
		JSONObject jsonArrays = new JSONObject();
		String mAt = "";
		try {
			jsonArrays.put("title", title);
			jsonArrays.put("thumbData", thumbData);
			jsonArrays.put("appId", appid);
			jsonArrays.put("appName", appName);
			jsonArrays.put("unreadMonitor", unreadMonitor);
			if (ShareParams.ShareType.LIGHT_APP.value().equals(type)) {
				jsonArrays.put("pubAccId", appid);
				String url = webpageUrl == null ? "" : webpageUrl;
				if (url.contains("?")) {
					if (url.endsWith("?")) {
						url = url + newDataBase64;
					} else {
						url = url + "&" + newDataBase64;
					}
				} else {
					url = url + "?" + newDataBase64;
				}
				jsonArrays.put("webpageUrl", url);
				jsonArrays.put("content", cellContent);
				jsonArrays.put("lightAppId", lightAppId);
			} else {
				jsonArrays.put("webpageUrl", webpageUrl);
				jsonArrays.put("content", content);
				if(mentionUsers != null){
					// The mention text starts from a formatted title and gets " @name" appended
					// for each mentioned user.
					mAt = String.format(getString(R.string.ext_534), title);
					JSONArray userParams = new JSONArray();
					for(int i = 0; i < mentionUsers.size(); i++){
						JSONObject user = new JSONObject();
						user.put("avatarUrl",mentionUsers.get(i).avatarUrl);
						user.put("wbUseId",mentionUsers.get(i).wbUseId);
						user.put("name",mentionUsers.get(i).name);
						userParams.put(i,user);
						mAt += " @" + mentionUsers.get(i).name;
					}
					jsonArrays.put("users",userParams);
				}
				if(redpkgExtType != null){
					jsonArrays.put("redpkgExtType", redpkgExtType);
				}
			}
			if(!TextUtils.isEmpty(primaryContent)){
				jsonArrays.put("primaryContent", primaryContent);
			}
			if(!TextUtils.isEmpty(contentUrl)){
				jsonArrays.put("contentUrl", contentUrl);
			}
			if(customStyle != -1){
				jsonArrays.put("customStyle",customStyle);
			}
			if(!TextUtils.isEmpty(redpkgTemplateId)){
				jsonArrays.put("redpkgTemplateId",redpkgTemplateId);
			}
			shareMessage.msgType = mMsgType;
			if (mMsgType == 13) {
				// Type 13 shows the mention text when there is one, otherwise a formatted title;
				// other types show the plain title.
				shareMessage.content = TextUtils.isEmpty(mAt) ? String.format(getString(R.string.ext_535), title) : mAt;
			} else {
				shareMessage.content = title;
			}
			shareMessage.groupId = groupId;
			shareMessage.toUserId = userId;
			shareMessage.param = jsonArrays.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shareMessage;
	}

	/**
	 * 新鲜事
	 */
	public void bindNewsContent() {
		// Non-empty text replaces the title.
		shareTitle.setText(title);
		if (!StringUtils2.isEmpty(text)) {
			shareTitle.setText(text);
		}
		appNameView.setText(StringUtils2.isEmpty(appName) ? getString(R.string.ext_536) : String.format(getString(R.string.ext_537), appName));
		shareContent.setText(content);
		if (!StringUtils2.isEmpty(thumbData)) {
			ImageUtils.ImageCategory category = ImageUtils.ImageCategory.THUMBDATA;
			try {
				// Any decode or bitmap failure is only logged, and the preview image stays unset.
				imageBytes = Base64Utils.decode(thumbData);
				shareImage.setImageBitmap(CursorUtils.BitmapUtils.bytesToBitmap(imageBytes));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * text
	 */
	public void bindTextContent() {
		// Empty text finishes the activity and leaves the views unfilled.
		if (StringUtils2.isEmpty(text)) {
			Logger.error("error:text is null");
			finish();
		} else {
			shareRowThree.setVisibility(View.GONE);
			shareTitle.setText(text);
			shareTitle.setSingleLine(false);
			shareTitle.setMaxLines(4);
			comeFromAppName.setVisibility(View.VISIBLE);
			comeFromAppName.setText(StringUtils2.isEmpty(appName) ? getString(R.string.ext_536) : String.format(getString(R.string.ext_537), appName));
		}
	}

	/**
	 * image
	 */
	public void bindImageContent() {
		shareRowThree.setVisibility(View.GONE);
		shareTitle.setVisibility(View.GONE);
		shareImageData.setVisibility(View.VISIBLE);
		comeFromAppName.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(imageData)) {
			// Drops a data URI prefix, so "data:image/png;base64,AAA" becomes "AAA".
			if (imageData.startsWith("data:")) {
				imageData = imageData.substring(imageData.indexOf(",") + 1, imageData.length());
			}
			imageBytes = Base64Utils.decode(imageData);
			ImageUtils.ImageCategory category = ImageUtils.ImageCategory.IMAGEDATA;
			// Naming the file by the data's MD5 lets the same image reuse an existing cached file
			// instead of writing it again.
			imageFileName = Md5Util.md5(imageData);

			try {
				Bitmap bitmap = ImageUtils.createThumbnail(category, DialogShareChoiceActivity.this,
						CursorUtils.BitmapUtils.bytesToBitmap(imageBytes));
				bitmap = CursorUtils.BitmapUtils.toRoundedCorners(bitmap, ImageLoader.cornersRadius);
				// Falls back to the undecorated bitmap when the thumbnail step yields null.
				shareImageData.setImageBitmap(bitmap == null ? CursorUtils.BitmapUtils.bytesToBitmap(imageBytes) : bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				imageFile = new File(ImageUtils.CachePaths.logoDir + imageFileName + ".jpg");
				if(!imageFile.exists()){
					org.apache.commons.io.FileUtils.writeByteArrayToFile(imageFile, imageBytes);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A write failure returns before the app-name label is set; buildImageMessage then
				// gets null unless an older file already exists.
				return;
			}
		}else if(!TextUtils.isEmpty(imageDataFile)){
			imageFile = new File(imageDataFile);
			// Loading is posted to the main handler because it touches the ImageView.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ImageLoader.loadFileImageFade(MelvenixApplication.getContext(), DialogShareChoiceActivity.this.imageDataFile, shareImageData,
							R.drawable.common_img_place_pic,false);
				}
			});
		}
		comeFromAppName.setText(StringUtils2.isEmpty(appName) ? getString(R.string.ext_536) : String.format(getString(R.string.ext_537), appName));
	}

	/**
	 * Returns null when the image file is missing or any step throws, which makes dispatchSend
	 * finish.
	 */
	public SendMessageItem buildImageMessage() {
		shareMessage = new SendMessageItem();
		JSONObject jsonArrays = new JSONObject();
		try {
			shareMessage.groupId = groupId;
			shareMessage.toUserId = userId;
			if(imageBytes != null){
				shareMessage.msgLen = imageBytes.length;
			} else if(imageFile != null){
				shareMessage.msgLen = (int)imageFile.length();
			}
			shareMessage.msgType = 4;
			shareMessage.content = shareMessage.msgId;

			shareMessage.content = SendMessageItem.IMAGE_NORMAL_CONTENT;

			shareMessage.traceless = false;
			if (imageFile != null && imageFile.exists()) {
				shareMessage.localPath = imageFile.getPath();
			} else {
				return null;
			}
			java.io.File file = new java.io.File(shareMessage.localPath);

			// The length read from the file replaces any length taken from imageBytes.
			shareMessage.msgLen = Integer.parseInt("" + file.length());

			if (!TextUtils.isEmpty(shareMessage.localPath) && shareMessage.localPath.contains(".")) {
				// The extension is the last dot-separated part of the path, so "/cache/ab.jpg"
				// gives "jpg".
				String[] split = shareMessage.localPath.split("\\.");
				shareMessage.ext = split[split.length - 1];
			}
			shareMessage.isGif = 0;
			shareMessage.getBundle().putBoolean("isOriginImage", true);
			jsonArrays.put("isEncrypted", false);
			jsonArrays.put("sendOriginImg", true);
			jsonArrays.put("ext", shareMessage.ext);
			jsonArrays.put("msgType", 4);
			jsonArrays.put("oriPath", shareMessage.localPath);
			jsonArrays.put("ftype", 1);
			shareMessage.param = jsonArrays.toString();
			// The message returned by buildSendMessageItemParam replaces the field.
			shareMessage = SendMessageItem.buildSendMessageItemParam(shareMessage);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return shareMessage;
	}

	public SendMessageItem buildNewsMessage(String newDataBase64) {
		// News shares use the same card builder with message type 7.
		return buildShareMessage(newDataBase64, 7);
	}

	/**
	 * Plain text message of type 2 whose JSON holds only appId.
	 */
	public SendMessageItem buildTextMessage() {
		shareMessage = new SendMessageItem();
		JSONObject jsonArrays = new JSONObject();
		try {
			jsonArrays.put("appId", appid);
			shareMessage.msgType = 2;
			shareMessage.content = text;
			shareMessage.groupId = groupId;
			shareMessage.toUserId = userId;
			shareMessage.param = jsonArrays.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shareMessage;
	}

}
