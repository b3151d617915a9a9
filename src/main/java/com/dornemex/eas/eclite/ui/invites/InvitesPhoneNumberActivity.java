/*
 * Provides a screen where the user types a phone number and an optional name, then adds or invites
 * that person in one of several ways chosen by intent extras. onCreate reads the extras into flags
 * before building the views. The invite button's listener checks those flags in a fixed order:
 * department add, then mobile selector, then extra-friend or light app, then a plain invite. Each
 * path either returns a result to the caller and finishes, or calls a server and reports back
 * through network callbacks. Those callbacks either post to the handler or show dialogs directly.
 * They share the singleton loading dialog, which is opened before each request and closed when its
 * callback runs.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.domain.ShareInfo;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SelectedPersonStore;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.openaccess.request.CreateUnverifiedUserRequest;
import com.dornemex.openaccess.request.ExtIdResponse;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ExtContactCanAddRequest;
import com.galvonex.utils.AnalyticsHelper;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class InvitesPhoneNumberActivity extends SwipeBackActivity {
	/**
	 * Keeps a reference to this screen so the anonymous callbacks below can pass it as the dialog
	 * context.
	 */
	private Activity activity = this;
	private EditText phoneInput;
	private EditText nameInput;
	LinearLayout inputNameLayout;
	private Button inviteButton;
	private View departmentSelectView;
	private TextView departmentName;
	private TextView inviteTipsView;
	private ChatManager manager = ChatManager.getInstance();
	private Timer timer;
	/**
	 * Both start empty and change only when the department picker (request code 0) returns a
	 * result to onActivityResult.
	 */
	private String selectedDepartmentName = "", selectedDepartmentId = "";
	// 设置拉人进来的请求来自哪里，用于埋点
	private String fromWhere = "";
	private String groupId;
	private boolean fromCreate = false;
	/**
	 * onCreate overwrites this default with the "key_isinvitation_approve" extra, which is null if
	 * the caller did not set it. The value is the first argument of sendInviteRequest.
	 */
	private String invitationApproveKey = "1";
	private String extraValue = null;
	private String extraType = "1";
//	for extra friend
	private boolean fromExtraFriend = false;
	/**
	 * Set from the "extra_f_content" extra. initViews puts it in the phone field if it passes the
	 * phone-number check, and in the name field otherwise.
	 */
	private String extraContent=null;
	private boolean fromChatting = false;
	private boolean fromDeptAddPeople = false;
	private boolean fromLightApp = false;
	private boolean fromMobileSelector = false;
	/**
	 * Passed unchanged to inviteMembersByType on the non-chat extra-friend path.
	 */
	private String inviteResource;
	/**
	 * Created while the activity is being constructed, so it runs on that thread's looper.
	 * Callbacks post what 18 for a sent invite, with the server error code in arg1, and what 20
	 * for an error text carried in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after the screen has started finishing, so no dialog
			// opens on a closing window.
			if (ActivityUtils.isActivityFinishing(InvitesPhoneNumberActivity.this)) {
				return;
			}
			switch (msg.what) {
				case 18:
					// Every sent invite is reported and both fields are cleared before the error
					// code is checked, so the inputs end up empty whatever the code is.
					reportInviteSent(CursorUtils.getStringById(R.string.invite_way_phone));
					phoneInput.setText("");
					nameInput.setText("");
					
					// Only codes 5018 and 5019 open a dialog; any other code gets no further
					// feedback here.
					int errorCode = msg.arg1;
					if (errorCode == 5018) {
						DialogUtils.showDialog(
								InvitesPhoneNumberActivity.this,
								getResources().getString(
										R.string.invite_colleague_invite_send),
								getResources().getString(
										R.string.invite_colleague_errorCode5018),
								getResources().getString(
										R.string.invite_colleague_invite_iknow),
								null, true, false);
					} else if (errorCode == 5019) {
						DialogUtils.showDialog(
								InvitesPhoneNumberActivity.this,
								getResources().getString(
										R.string.invite_colleague_add_success),
								getResources().getString(
										R.string.invite_colleague_errorCode5019),
								getResources().getString(
										R.string.invite_colleague_invite_iknow),
								null, true, false);
					}
					break;
				
				case 20:
					// obj must be a String; both senders in this class pass one.
					String errMsg = (String) msg.obj;
					ToastDisplay.showOkDialog(InvitesPhoneNumberActivity.this.activity, errMsg);
					break;
				
			}
		}
	};
	
	private void bindListeners() {
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only number shows a toast and sends nothing.
				if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
					ToastUtils.showShortToast(InvitesPhoneNumberActivity.this,
							getString(R.string.contact_error_invitenumber_input_empty));
				} else {
					// The order of the checks matters: when several flags are set, the first match
					// wins. For example, department add beats mobile selector.
					if (fromDeptAddPeople) {
						addPhoneContact(OsInfo.getPlainText(phoneInput),nameInput.getText().toString());
					}
					else if (fromMobileSelector) {
						// Hands the typed values back under "result_name_back" and
						// "result_phone_back" without any network call.
						Intent resultIntent = new Intent();
						resultIntent.putExtra("result_name_back",nameInput.getText().toString().trim());
						resultIntent.putExtra("result_phone_back",OsInfo.getPlainText(phoneInput));
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
					else if(fromExtraFriend||fromLightApp){
						// Only starts a permission check; the invite itself runs in inviteByPhone
						// if that check succeeds. The analytics events fire at click time,
						// whatever the outcome.
						addExtFriend();
						TrackUtils.reportWithLabel("ptner_add","phone"); 
						AnalyticsHelper.logEvent("exfriend_invite_Contacts");
						AnalyticsHelper.logEvent("exfriend_invite_mobile");
						
					} else {
						invitePhoneNumber();
						
//						手机号邀请的埋点
						AnalyticsHelper.logEvent("invite_colleague_phonenum_invite");
					}
				}
			}
		});
		
		/**
		 * 选择部门
		 * */
		departmentSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 matches the branch in onActivityResult that reads
				// "department_name" and "department_id".
				IntentHelper.startActivityForResultWithBundle(activity,
						DepartmentSelectActivity.class, 0);
			}
		});
		
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int change, int size, int count) {
				OsInfo.formatDashInput(phoneInput);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

	}
	/**
	 * Sends a phone invite and turns the outcome into handler messages: what 18 on success and
	 * what 20 on an error message.
	 */
	private void invitePhoneNumber(){
		String phoneNumberInput=OsInfo.getPlainText(phoneInput);
	
		String userInviteName=null;
		// The name is trimmed and may be an empty string; it is null only if getText returned
		// null.
		if(nameInput.getText()!=null){
			userInviteName=nameInput.getText().toString().trim();
		}

		try {

			// The click listener trimmed the raw text, but this checks the number returned by
			// getPlainText, so the two checks can disagree.
			if (StringUtils2.isNullOrBlank(phoneNumberInput)) {
				handler.obtainMessage(20, getString(R.string.contact_invite_not_input_inviter_numbers)).sendToTarget();
			}else{
				// The loading dialog is closed in onSuccess3 and onErrorMessage.
				LoadingDialogHelper.getInstance().showWithResId(this, R.string.gzit_loading_dialog_content, true, false);
//				发送手机号邀请
				AccountChecks.getInstance().sendInviteRequest(invitationApproveKey,
						"1",phoneNumberInput,userInviteName,new AccountChecks.InviteCallback() {
							@Override
							public void onFailure(String errorCode, String errorMsg) {
							}
							@Override
							public void onSuccess3(ShareInfo data) {
								LoadingDialogHelper.getInstance().dismissDialog();
								
								Message msg = handler.obtainMessage();
								msg.arg1 = data.errorCode;
								msg.what = 18;
								handler.sendMessage(msg);
//								邀请发送
								TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(), ClientConfig.getInstance().getIsInviteApprove(),fromWhere,getResources().getString(R.string.invite_way_phone));
							}
							@Override
							public void onErrorMessage(String errorMsg) {
								LoadingDialogHelper.getInstance().dismissDialog();
								handler.obtainMessage(20, errorMsg).sendToTarget();
							}
				});
			
			}
		} catch (Exception e) {
			// An exception while starting the request closes the loading dialog and is only
			// logged; the user sees no message.
			LoadingDialogHelper.getInstance().dismissDialog();
			String message = "InvitesPhone:" + e.getMessage();
			Logger.error("InvitesPhone", message, e);
		}
	}
	
	/**
	 * Runs only after the server check in addExtFriend succeeds. The loading dialog that method
	 * opened is still up and is closed in the callbacks below.
	 */
	private void inviteByPhone(){
		final String p = OsInfo.getPlainText(phoneInput);
		final String n = nameInput.getText().toString();
		if (StringUtils2.isNullOrBlank(p)) {
			handler.obtainMessage(20, getString(R.string.contact_invite_is_empty_phone_number_input)).sendToTarget();
		}else{
			// In chat mode a new user record is created and returned to the caller. Otherwise a
			// member invite is sent.
			if (fromChatting) {
				CreateUnverifiedUserRequest request = new CreateUnverifiedUserRequest();
				request.phone = p;
				request.name = n;
				NetRequestHelper.execute4(InvitesPhoneNumberActivity.this, request, new ExtIdResponse(), new ResultCallback() {
					@Override
					public void onResult(Object o) {
						BaseResponse response = (BaseResponse) o;
						// The loading dialog is a shared singleton, so the code checks isShowing
						// before dismissing it.
						if(LoadingDialogHelper.getInstance().isShowing()) LoadingDialogHelper.getInstance().dismissDialog();
						if(response.isSuccess()){
							String utid = ((ExtIdResponse)response).extId;
							// A success response without an id is treated as a server error.
							if (!StringUtils2.isNullOrBlank(utid)) {
								Person extP = new Person();
								extP.id = utid;
								extP.defaultPhone = p;
								// A blank name falls back to the number. For example, phone
								// "5550100" with an empty name is stored with the name "5550100".
								extP.name = TextUtils.isEmpty(n)?p:n;
								extP.status = 1;
								List<Person> extPs = new ArrayList<Person>(1);
								extPs.add(extP);
								PersonDataHelper.getInstance().insertBatch(extPs,true,true);
								// The caller receives the new id under "userid" and the number
								// under "phone".
								Intent intent = new Intent();
								intent.putExtra("userid", utid);
								intent.putExtra("phone", p);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								String errorTips = getString(R.string.contact_error_server);
								ToastDisplay.showOkDialog(InvitesPhoneNumberActivity.this.activity, errorTips);
							}
						}else{
							String errorTips = getString(R.string.contact_error_server);
							if (!StringUtils2.isNullOrBlank(response.getError())) {
								errorTips = response.getError();
							}
							ToastDisplay.showOkDialog(InvitesPhoneNumberActivity.this.activity, errorTips);
						}
					}
				});
			}else{
			Map<String, String> map = new HashMap<String, String>();
			// The map has one entry, the number as key and the untrimmed name as value, sent with
			// the invite type "PHONE".
			map.put(p, n);
			AccountChecks.inviteMembersByType(InvitesPhoneNumberActivity.this, map,null, inviteResource,"PHONE", new ResultCallback() {
				@Override
				public void onResult(Object o) {
					BaseResponse response = (BaseResponse) o;
					if(LoadingDialogHelper.getInstance().isShowing()) LoadingDialogHelper.getInstance().dismissDialog();
					if(response.isSuccess()){
						ExtFriendInviteResp inviteResp = (ExtFriendInviteResp) response;
						ToastUtils.showCustomToast(
								InvitesPhoneNumberActivity.this.activity, getString(R.string.contact_have_invited),
								getResources().getString(
										R.string.invite_colleague_invite_havd_send));
						// In light-app mode the first invite result is handed back and the screen
						// closes. Otherwise the first external contact opens and the fields are
						// cleared for another number.
						if(fromLightApp){
							handleInviteResult(inviteResp);
						}else {
							IntentHelper.openFirstExtContact(InvitesPhoneNumberActivity.this, inviteResp.inviteResults);
							nameInput.setText("");
							phoneInput.setText("");
						}
						// The extra tracking event fires only when fromWhere equals the
						// contact_extfriends string.
						if (!StringUtils.isNullOrBlank(fromWhere) && getString(R.string.contact_extfriends).equals(fromWhere)) {
							TrackUtils.reportWithKeyValue(
									getResources().getString(R.string.extfriend_invite_umengkey),
									"成功添加人次：" + getResources().getString(R.string.extrafriend_input_phone_invite),
									"exfriend_invite");
						}
					}else{
						String errorTips = getString(R.string.contact_error_server);
						if (!StringUtils2.isNullOrBlank(response.getError())) {
							errorTips = response.getError();
						}
						ToastDisplay.showOkDialog(InvitesPhoneNumberActivity.this.activity, errorTips);
					}
				}
			});
			}
		}
	}
	
	/**
	 * Asks the server whether this number may be added as an external friend. It runs
	 * asynchronously and continues in inviteByPhone on success. The loading dialog opened here has
	 * an empty message.
	 */
	private void addExtFriend() {
		LoadingDialogHelper.getInstance().showDialog(this, "");
		final String phone = OsInfo.getPlainText(phoneInput);
		ExtContactCanAddRequest addContactRequest = new ExtContactCanAddRequest(new NetworkResponse2.RequestCallback<Void>() {

			@Override
			protected void onSuccess(Void v) {
				inviteByPhone();
			}

			@Override
			protected void onError(NetworkException e) {
				LoadingDialogHelper.getInstance().dismissDialog();
				String tips = e.getErrorMessage();
					// Code 1001 shows a dialog whose message is the number itself, with cancel and
					// send-application buttons.
					if (e.getErrorCode() == 1001) {
						DialogUtils.showDialog(
								InvitesPhoneNumberActivity.this, null,
								phone, 0,
								CursorUtils.getStringById(R.string.dialog_extfriend_apply_cancel), null,
								CursorUtils.getStringById(R.string.dialog_extfriend_apply_send), null,false,false);

					} else if (e.getErrorCode() == 1000) {
						// Code 1000 shows the permission dialog, using the server's text or the
						// default permission error if the server sent none.
						if(StringUtils2.isNullOrBlank(tips)){
							tips=CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error);
						}
						DialogUtils.showDialog(
								InvitesPhoneNumberActivity.this,
								CursorUtils.getStringById(R.string.contact_add_extfriend_permission_error_title), tips,
								CursorUtils.getStringById(R.string.contact_iknow),
								null);
					}else {
						// Any other code shows the server's text, or a generic server error if it
						// is blank.
						if(StringUtils.isNullOrBlank(tips)){
							tips=SystemUtils.getString2(R.string.request_server_error);
						}
						ToastDisplay.showOkDialog(InvitesPhoneNumberActivity.this, tips);
					}
			}
		});
		// The account must be set before executeAsync, because the request is built first and
		// configured afterwards.
		addContactRequest.setAccount(phone);
		RequestManager.getInstance().executeAsync(addContactRequest);
	}
	
	/**
	 * Opens this screen in extra-friend mode, since it always sets "extra_is_from_extraf" to true
	 * and "BUNDLE_FROMCREATE" to false. It starts for a result with request code 101 and a
	 * right-to-left slide.
	 */
	public static void launch(final Activity activity,String content,String groupId,boolean fromChatting,boolean showNameInput,boolean fromLightApp,String fromWhere){
		Intent intent = new Intent();
		intent.setClass(activity, InvitesPhoneNumberActivity.class);
		intent.putExtra("extra_is_from_extraf", true);
		intent.putExtra("intent_extra_groupid", groupId);
		intent.putExtra("intent_extra_from_chatting", fromChatting);
		intent.putExtra("BUNDLE_FROMCREATE", false);
		intent.putExtra("extra_f_content", content);
		intent.putExtra("show_et_name", showNameInput);
		intent.putExtra("intent_extra_from_lightapp", fromLightApp);
		intent.putExtra("fromwhere", fromWhere);
		activity.startActivityForResult(intent, 101);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Returns the first invite result to the caller. An empty or missing result list leaves the
	 * screen open and sets no result.
	 */
	private void handleInviteResult(ExtFriendInviteResp inviteResp) {
		if (inviteResp==null||inviteResp.inviteResults==null||inviteResp.inviteResults.size() <= 0) {
			return ;
		}
		Person p = new Person();
		p.id = inviteResp.inviteResults.get(0).extId;
		// Reads the phone with getText rather than getPlainText, so the stored number keeps
		// whatever formatting the field shows.
		p.defaultPhone = phoneInput.getText().toString();
		p.name = nameInput.getText().toString();
		p.pinyin=ServerConfig.extSuffix;
		
		List<Person> localContact = new ArrayList<Person>();
		localContact.add(p);
		Intent intent = new Intent();
		// The Person list travels through the SelectedPersonStore singleton; the result intent
		// carries no extras, so the caller must read the store.
		SelectedPersonStore.getInstance().setObject(localContact);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Creates an unverified user with the source type "mc_mobile_add" and returns it as a Person.
	 * The loading dialog opens only if one is not already showing.
	 */
	private void addPhoneContact(final String phone,final String name) {
		if(	!LoadingDialogHelper.getInstance().isShowing())
			LoadingDialogHelper.getInstance().showDialog(
					InvitesPhoneNumberActivity.this,
					getResources().getString(R.string.invite_phone_number_loading));
		CreateUnverifiedUserRequest request = new CreateUnverifiedUserRequest();
		request.phone = phone;
		request.name = name;
		request.regSourceType = "mc_mobile_add";
		NetRequestHelper.execute4(InvitesPhoneNumberActivity.this, request, new ExtIdResponse(), new ResultCallback() {
			@Override
			public void onResult(Object o) {
				BaseResponse response = (BaseResponse) o;
				if(response.isSuccess()){
					if(LoadingDialogHelper.getInstance().isShowing())
						LoadingDialogHelper.getInstance().dismissDialog();
					TrackUtils.reportInviteSendNew(CurrentUser.get().isAdmin(),
							ClientConfig.getInstance().getIsInviteApprove(),
							fromWhere,getResources().getString(R.string.invite_way_phone));
					String id = ((ExtIdResponse)response).extId;
					// Drops the last four characters of the returned id. For example, "abc1234567"
					// becomes "abc123", which is stored as wbUserId.
					id = id.substring(0, id.length()-4);
					Person person =  new Person();
					person.wbUserId = id;
					person.name = name;
					person.defaultPhone = phone;
					person.status = 1;
					Intent intent = new Intent();
					// The caller receives the Person under "intent_selected_from" and the flag
					// "Finish" set to true.
					intent.putExtra("intent_selected_from", person);
					intent.putExtra("Finish", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					if(LoadingDialogHelper.getInstance().isShowing())
						LoadingDialogHelper.getInstance().dismissDialog();
					String errorTips = getString(R.string.contact_error_server);
					if (!StringUtils2.isNullOrBlank(response.getError())) {
						errorTips = response.getError();
					}
					ToastDisplay.showOkDialog(InvitesPhoneNumberActivity.this, errorTips);
				}
			}
		});
	}

	/**
	 * Logs an "invite_send" event whose single entry maps the success-type label to the given
	 * invite method.
	 */
	private void reportInviteSent(String strType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(CursorUtils.getStringById(R.string.contact_invited_success_type),
				strType);
		TrackUtils.logEvent("invite_send", map);
	}

	private void initViews() {
		phoneInput = (EditText) findViewById(R.id.input_phone);
		nameInput=(EditText)findViewById(R.id.input_name);
		inviteButton = (Button) findViewById(R.id.btn_invites);
		departmentSelectView = findViewById(R.id.rl_department_select);
		departmentName = (TextView) findViewById(R.id.tv_department_name);
		inviteTipsView = (TextView) findViewById(R.id.invite_btn_tips);
		inputNameLayout = (LinearLayout) findViewById(R.id.ll_input_name);
		// The tip text changes only in extra-friend mode outside chat. Its visibility is decided
		// separately by the personal-space setting.
		if(fromExtraFriend&&!fromChatting){
			inviteTipsView.setText(R.string.invites_extraf_content);
		}
		if (UserPrefs.isPersonalSpace()) {
			inviteTipsView.setVisibility(View.GONE);
		} else {
			inviteTipsView.setVisibility(View.VISIBLE);
		}
		// Prefills from the caller's content; a value that is not a valid phone number is treated
		// as a name.
		if(!TextUtils.isEmpty(extraContent)){
			if(DensityUtils.isValidPhoneNumber(extraContent)){
				phoneInput.setText(extraContent);
			}else{
				nameInput.setText(extraContent);
			}
		}
	}
	
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopTitle(getString(R.string.invite_item_mobile));
		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In department-add mode, going back still reports RESULT_OK, with an empty
				// intent.
				if (fromDeptAddPeople) {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
				}
				InvitesPhoneNumberActivity.this.finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request code 0 is the department picker. Code 5 clears both fields and, in light-app
			// mode with a contact extra, returns that contact as the selection.
			if (requestCode == 0) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					selectedDepartmentName = data
							.getStringExtra("department_name");
					selectedDepartmentId = data
							.getStringExtra("department_id");
					departmentName.setText(selectedDepartmentName);
				}
			} else if (requestCode == 5) {
				if (resultCode == Activity.RESULT_OK) {
					nameInput.setText("");
					phoneInput.setText("");
					if(fromLightApp) {
						PhoneContact localContact =  (PhoneContact) data.getSerializableExtra("EXTFRIEND_REMARK_PHONEPEOPLE");
						String lightAppExtId =  data.getStringExtra("extfriend_extid");
						String remarkName = data.getStringExtra("EXTFRIEND_REMARK_NAME");
						String remarkCompany = data.getStringExtra("EXTFRIEND_REMARK_COMPANY");
						// Builds the Person from the returned contact, the id and the remarks. A
						// blank remark becomes an empty string, and the result is passed through
						// SelectedPersonStore as in handleInviteResult.
						if(localContact!=null&&fromLightApp){
							Person p = new Person();
							p.id = lightAppExtId;
							p.defaultPhone = localContact.getNumberFixed();
							p.name = localContact.getName();
							p.pinyin=ServerConfig.extSuffix;
							p.remark_name=StringUtils2.isNullOrBlank(remarkName)?"":remarkName;
							p.remark_companyname=StringUtils2.isNullOrBlank(remarkCompany)?"":remarkCompany;
							
							List<Person> localContact2 = new ArrayList<Person>();
							localContact2.add(p);
							Intent intent = new Intent();
							SelectedPersonStore.getInstance().setObject(localContact2);
							setResult(Activity.RESULT_OK, intent);
							super.finish();
						}
					}
				}
			}
			// The superclass handler runs after this class's handling, inside the same try.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All extras are read before setContentView, because initViews and bindListeners depend on
		// the flags and the prefill content.
		invitationApproveKey = getIntent().getStringExtra(
				"key_isinvitation_approve");
		fromCreate = getIntent().getBooleanExtra(
				"BUNDLE_FROMCREATE", false);
		
		fromExtraFriend = getIntent().getBooleanExtra("extra_is_from_extraf", false);
		extraContent = getIntent().getStringExtra("extra_f_content");
		groupId = getIntent().getStringExtra("intent_extra_groupid");
		fromChatting = getIntent().getBooleanExtra("intent_extra_from_chatting", false);
		fromDeptAddPeople = getIntent().getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
		fromLightApp = getIntent().getBooleanExtra("intent_extra_from_lightapp", false);
		fromWhere = getIntent().getStringExtra("fromwhere");
		fromMobileSelector=getIntent().getBooleanExtra("intent_is_from_mobilecontactselector", false);
		inviteResource=getIntent().getStringExtra("intent_invite_resource");
		setContentView(R.layout.invites_phone_number);
		initTitleBar(this);
		initViews();
		bindListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer if one was set and clears the reference, so it does not run after the
		// screen is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
