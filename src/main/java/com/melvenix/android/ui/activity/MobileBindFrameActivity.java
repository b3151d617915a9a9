/*
 * Base activity for the phone-binding screens, holding the verification-code, bind and unbind
 * requests plus input checks. Subclasses call its public methods and override its empty protected
 * hooks to react to each result. Every network call first shows the shared loading dialog, then
 * dismisses it in its callback before calling a hook. onCreate reads the caller tag, fromWhere and
 * phone number from the launching Intent, so subclasses must call super.onCreate before they use
 * those fields. A single timer, created on first use, drives the 61-second resend count-down and
 * is cancelled in onDestroy.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.LoginEncoder;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.FetchCodeRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneBindRequest;
import com.dornemex.eas.eclite.message.openserver.SendVerifyCodeByTokenRequest;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.account.login.helper.LoginHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.BindPhoneApiRequest;

public class MobileBindFrameActivity extends SwipeBackActivity {

	/**
	 * Set to this in onCreate and used as the context for dialogs and toasts, so it is null until
	 * onCreate has run.
	 */
	protected Activity mAct = null;
	protected String phoneNumber; // 手机号码
	protected String activityFrom; // 来源页面

	// 区分来源页面
	protected int fromWhere = 0;
	/**
	 * Created by initCountDownTimer on the first startCountDown and reused afterwards;
	 * cancelCountDown relies on it being null until then.
	 */
	private CountDownTimer countDownTimer = null;

	/**
	 * Empty hook that subclasses override, calling super first, to attach listeners to views that
	 * initViews has already found.
	 */
	protected void setListeners() {
	}

	/**
	 * Builds the timer only once, with a 61 000 ms span and a 1 000 ms interval, so the ticks
	 * count down from about 60 seconds before onFinish fires.
	 */
	private void initCountDownTimer() {
		if (null == countDownTimer) {
			countDownTimer = new CountDownTimer(61 * 1000, 1000) {

				@Override
				public void onFinish() {
					MobileBindFrameActivity.this.onCountDownFinish();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division drops the remainder, so for example 45 700 ms is reported
					// as 45.
					long seconds = millisUntilFinished / 1000;
					MobileBindFrameActivity.this.onCountDownTick(seconds);
				}
			};
		}
	}

	protected void onCountDownTick(long millisUntilFinishedSeconds) {
	}

	protected void onCountDownFinish() {
	}

	/**
	 * Cancelling first means a repeat call restarts from the full 61 seconds instead of carrying
	 * on from the current count.
	 */
	public void startCountDown() {
		initCountDownTimer();
		countDownTimer.cancel();
		countDownTimer.start();
	}

	/**
	 * Does nothing when no count-down has ever been started.
	 */
	public void cancelCountDown() {
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Empty result hooks that subclasses override; the network callbacks below call them only
	 * after the loading dialog has been dismissed.
	 */
	protected void onVerifyCodeSent() {
	}

	protected void onVerifyCodeCancel() {
	}

	protected void onPhoneBound() {
	}

	protected void onUnbindSuccess() {
	}

	/**
	 * Sends a PhoneBindRequest with no fields set and reports through onUnbindSuccess, or through
	 * onUnbindError with the response's error text.
	 */
	public void unbindPhone() {
		LoadingDialogHelper.getInstance().showMessage(
				mAct,
				CursorUtils
						.getStringById(R.string.dialog_msg_loading), true,
				false);

		PhoneBindRequest request = new PhoneBindRequest();
		EmptyResponse2 response = new EmptyResponse2();

		NetRequestHelper.execute2(request, response, new ResultCallback<BaseResponse>() {

			@Override
			public void onResult(BaseResponse resp) {
				handleResponse(resp);
			}

			// The dialog is dismissed on both branches before the hook runs, so a hook can show
			// its own UI.
			private void handleResponse(final BaseResponse resp) {
				LoadingDialogHelper.getInstance().dismissDialog();
				if (!resp.isOk()) {
					onUnbindError(resp.getError());
				} else {
					onUnbindSuccess();
				}
			}
		});
	}

	/**
	 * Binds a phone through RequestManager's async queue. The password is only sent after
	 * LoginEncoder.encryptDes, with the phone number as its first argument. Either outcome closes
	 * the loading dialog, then calls onBindError with the NetworkException's code and message, or
	 * onPhoneBound.
	 */
	public void requestPhoneBinding(String openId, String phoneNumber,
			String password, String unionId) {
		LoadingDialogHelper.getInstance().showMessage(mAct,
				CursorUtils.getStringById(R.string.dialog_msg_loading), true,
				false);

		BindPhoneApiRequest request = new BindPhoneApiRequest(
				new NetworkResponse2.RequestCallback<Void>() {
					@Override
					protected void onError(NetworkException exception) {
						LoadingDialogHelper.getInstance().dismissDialog();
						onBindError(exception.getErrorCode(),
								exception.getErrorMessage());
					}

					@Override
					protected void onSuccess(Void unused) {
						LoadingDialogHelper.getInstance().dismissDialog();
						onPhoneBound();
					}
				});
		request.setParams(openId, phoneNumber, LoginEncoder.encryptDes(
				phoneNumber, password), unionId);
		RequestManager.getInstance().executeAsync(request);
	}

	/**
	 * When voiceCode is "1", the code is requested at once. Any other value (the subclasses pass
	 * "0") first shows a confirm dialog with the phone number formatted into its message. OK calls
	 * sendVerifyCode with the same arguments, and both the cancel button and a cancel-dismiss call
	 * onVerifyCodeCancel.
	 */
	public void showSendCodeConfirm(final String openId,
			final String phoneNumber, final String voiceCode,
			final boolean resendCode, final String unionId) {
		if ("1".equals(voiceCode)) {
			sendVerifyCode(openId, phoneNumber, voiceCode, resendCode, unionId);
		} else {
			String message = String.format(
					getString(R.string.reg_code102_str_message), phoneNumber);
			Dialog dialog = DialogUtils
					.showDialog(
							mAct,
							getString(R.string.reg_code102_str_title),
							message,
							CursorUtils
									.getStringById(R.string.btn_dialog_cancel),
							new DialogClickListener() {

								@Override
								public void onButtonClick(View view) {
									// The confirm choice is tracked only for a first send from the
									// third-party login caller; resends skip it.
									if(!resendCode && "activity_login_third".equals(activityFrom)){
										TrackUtils.reportWithLabel("reg_wechat_vcode_confirm", "取消");
									}
									onVerifyCodeCancel();
								}
							},
							CursorUtils.getStringById(R.string.btn_dialog_ok),
							new DialogClickListener() {

								@Override
								public void onButtonClick(View view) {
									if(!resendCode && "activity_login_third".equals(activityFrom)){
										TrackUtils.reportWithLabel("reg_wechat_vcode_confirm", "确定");
									}
									sendVerifyCode(openId, phoneNumber,
											voiceCode, resendCode, unionId);
								}
							});

			// When showDialog returns null, no cancel listener is attached.
			if (null != dialog) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						onVerifyCodeCancel();
					}
				});
			}
		}
	}

	/**
	 * Reports tracking, shows the loading dialog, starts the count-down and stores phoneNumber,
	 * then picks one of two requests by activityFrom. The count-down starts before any reply
	 * arrives, so it keeps running even when the send fails.
	 */
	public void sendVerifyCode(String openId, String phoneNumber,
			String voiceCode, boolean resendCode, String unionId) {
		// The label is "from_3td" for the third-party caller and "change_number" otherwise; a
		// resend adds a second event with the same label.
		if("activity_login_third".equals(activityFrom)){
			TrackUtils.reportLoginMode("reg_vcode_voice","from_3td");
			if(resendCode){
				TrackUtils.reportLoginMode("reg_vcode_resend", "from_3td");
			}
		}else{
			TrackUtils.reportLoginMode("reg_vcode_voice","change_number");
			if(resendCode){
				TrackUtils.reportLoginMode("reg_vcode_resend", "change_number");
			}
		}
		LoadingDialogHelper.getInstance().showMessage(mAct,
				CursorUtils.getStringById(R.string.dialog_msg_loading), true,
				false);

		startCountDown();

		this.phoneNumber = phoneNumber;
		final String curActivityFrom = activityFrom;
		// Third-party branch: flag and userId come from LoginHelper's static fields, and the
		// openId argument is not used.
		if ("activity_login_third".equals(curActivityFrom)) {
			SendVerifyCodeByTokenRequest request = new SendVerifyCodeByTokenRequest();
			request.flag = LoginHelper.wechatOpenId;
			request.phone = phoneNumber;
			request.voiceCode = voiceCode;
			request.userId = LoginHelper.userId;
			request.unionId = unionId;
			EmptyResponse2 response = new EmptyResponse2();

			NetRequestHelper.execute4(this, request, response, new ResultCallback<BaseResponse>() {

				@Override
				public void onResult(BaseResponse resp) {
					handleResponse(resp);
				}

				private void handleResponse(final BaseResponse resp) {
					LoadingDialogHelper.getInstance().dismissDialog();
					if (!resp.isOk()) {
						onSendCodeError(resp.getError());
					} else {
						onVerifyCodeSent();
					}
				}
			});
		} else {
			// Other callers: the passed openId and the phone number stored just above are sent.
			FetchCodeRequest request = new FetchCodeRequest();
			request.openId = openId;
			request.voiceCode = voiceCode;
			request.phone = this.phoneNumber;
			EmptyResponse response = new EmptyResponse();

			NetRequestHelper.execute2(request, response, new ResultCallback<BaseResponse>() {

				@Override
				public void onResult(BaseResponse resp) {
					handleResponse(resp);
				}

				private void handleResponse(final BaseResponse resp) {
					LoadingDialogHelper.getInstance().dismissDialog();
					if (resp.isOk()) {
						onVerifyCodeSent();
					} else {
						onSendCodeError(resp.getError());
					}
				}
			});
		}
	}

	protected void onSendCodeError(String error) {
	}

	protected void onBindError(int errorCode, String errorMsg) {
	}

	protected void onUnbindError(String error) {
	}

	protected void initViews() {
	}

	/**
	 * Shows a toast and returns false for empty input, or for input that ListUtils.isNumeric
	 * rejects. Only valid input overwrites phoneNumber, so a failed check leaves the previous
	 * value in place.
	 */
	public boolean checkPhoneNumber(String phone) {
		boolean isValid = true;
		if (ListUtils.isEmpty(phone)) {
			isValid = false;
			ToastUtils.showShortToastById(mAct,
					R.string.toast_error_phone_number_can_not_empty);
		} else if (!ListUtils.isNumeric(phone)) {
			isValid = false;
			ToastUtils.showShortToastById(mAct,
					R.string.toast_error_phone_number_invalid);
		} else {
			phoneNumber = phone;
		}
		return isValid;
	}

	/**
	 * Only emptiness is checked here.
	 */
	public boolean checkVerifyCode(String code) {
		boolean isValid = true;
		if (ListUtils.isEmpty(code)) {
			isValid = false;
			ToastUtils.showShortToastById(mAct,
					R.string.toast_error_verify_code_not_empty);
		}
		return isValid;
	}

	/**
	 * A null Intent finishes the activity. Otherwise fromWhere defaults to 0 when the extra is
	 * missing, and phoneNumber may end up null.
	 */
	protected void parseIntent(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			fromWhere = intent.getIntExtra(
					"MobileBindFromWhere", 0);
			phoneNumber = intent.getStringExtra("MobileBindPhoneNumber");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// activityFrom is read here rather than in parseIntent, so subclasses that override
		// parseIntent still get it.
		activityFrom = intent.getStringExtra("extra_activity_from");
		mAct = this;
		parseIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so that no tick or finish hook runs on a destroyed activity.
		cancelCountDown();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		// Request code 108 is the one the subclasses use to start the next screen of the flow.
		// When that screen returns RESULT_OK, its result is passed up unchanged and this screen
		// closes too, so a chain of screens unwinds together.
		if (108 == requestCode) {
			setResult(resultCode, data);
			finish();
		}
	}

}
