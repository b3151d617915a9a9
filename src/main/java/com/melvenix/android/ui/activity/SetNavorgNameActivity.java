/*
 * Lets the user rename the current team: the typed name is checked for display width, sent to the
 * server as a company-info change, and the server's response decides what happens next. On success
 * a broadcast announces the change and the current user's company name is updated. The screen then
 * either finishes with the new name as its result or, when opened from the me screen, first writes
 * the name into the locally stored company-network record in the background. Failures and names
 * waiting for review are shown in dialogs. For a light-app caller, the back paths also return a
 * result code and the new name once any response has arrived.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.ModifyCompanyInfoRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;

/**
 * 修改团队名称
 */
public class SetNavorgNameActivity extends SwipeBackActivity implements View.OnClickListener{

	/**
	 * Created in onCreate and used only by saveNetworkName's background task to load and update
	 * the stored network record.
	 */
	MyCompanyDao companyDao;
	EditText nameInput;
	ImageView clearButton;
	Button completeButton;
	private String oldCompanyName;

	/**
	 * These codes are stored in resultErrorCode and handed back to a light-app caller; a direct
	 * successful rename stores 14300 instead.
	 */
	public final int RESULT_NAME_EXISTED = 14301;
	public final int RESULT_NAME_NEEDS_CHECK = 14302;
	public final int RESULT_FAILED = 14303;
	/**
	 * Holds the id returned by RequestManager.request in saveNetworkName.
	 */
	private int networkTaskId = -1;
	private boolean fromMeFragment = false,fromLightApp = false;
	/**
	 * Stays -1 until a server response arrives; after that it holds one of the RESULT_ codes or
	 * 14300.
	 */
	private int resultErrorCode = -1;
	private String newCompanyName;
	/**
	 * Set on every server response, success or not, so the back paths report to a light-app caller
	 * once any submit attempt has been answered.
	 */
	private boolean nameChanged = false;

	/**
	 * Must run before initView, which prefills the input from oldCompanyName; both flags default
	 * to false when the caller sets no extra.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		oldCompanyName= intent.getStringExtra("intent_old_companyName");
		fromMeFragment = intent.getBooleanExtra("intent_is_from_mefragment", false);
		fromLightApp = intent.getBooleanExtra("intent_is_from_light_app",false);
	}

	/**
	 * Sends the trimmed input as the new name for the current user's open eid and branches on the
	 * response; when the input is empty, a dialog is shown and nothing is sent.
	 */
	private void submitName() {
		if (!StringUtils2.isEmpty(nameInput.getText().toString())) {
			ModifyCompanyInfoRequest request = new ModifyCompanyInfoRequest();
			request.eid = CurrentUser.get().open_eid;
			request.name = nameInput.getText().toString().trim();

			NetRequestHelper.execute4(this, request, new EmptyResponse2(),
					new ResultCallback() {
						@Override
						public void onResult(Object result) {
							handleResult((BaseResponse)result);
						}

						public void handleResult(BaseResponse response) {
							String errorMessage = getString(R.string.contact_change_teamname_fail);
							if (!StringUtils2.isEmpty(response.getError()))
								errorMessage = response.getError();

							// Set before the success check so that a failed attempt also counts as
							// answered for the back paths.
							nameChanged = true;
							if (response.isSuccess()) {
								Intent intent = new Intent();
								SystemUtils.getContext().sendBroadcast(new Intent("define_change_orgname"));
								// newCompanyName is assigned only here, so after only failed
								// responses a light-app caller receives null as the new name.
								newCompanyName = nameInput.getText().toString().trim();
								// 所有需要修改企业名称的入口，通过Broadcast通知到各个界面。
								if (ExceptionCodeMessage.ERR_CODE_NAME_SHOULD_CHECK == response.getErrorCode()) {
									// 改名字要进行审核
									resultErrorCode = RESULT_NAME_NEEDS_CHECK;
									// Although the request succeeded, a review-pending code leaves
									// the current user's name unchanged; the dialog's confirm
									// button closes the screen without setting a result.
									DialogUtils.showDialog(
											SetNavorgNameActivity.this, null,
											errorMessage,
											getString(R.string.contact_makesure),
											new DialogClickListener() {
												@Override
												public void onButtonClick(View v) {
													finish();
												}
											});
								} else {
									// 直接修改的动作
									CurrentUser.get().setCurrentCompanyName(
											nameInput.getText().toString().trim());
									// From the me screen the activity finishes only after
									// saveNetworkName's local update succeeds; otherwise the
									// result is returned at once.
									if (fromMeFragment) {
										saveNetworkName(nameInput.getText()
												.toString().trim());
									} else {
										// 14300 marks a direct rename; in this branch every caller
										// gets the new name under the old-name key, and only a
										// light-app caller also gets the code and the new-name
										// extra.
										resultErrorCode = 14300;
										intent.putExtra("intent_old_companyName",
												nameInput.getText().toString()
														.trim());

										if (fromLightApp) {
											intent.putExtra(
													"result_change_name_errorcode", resultErrorCode);
											intent.putExtra(
													"result_change_name_newname", newCompanyName);
										}

										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								}
							} else {
								// An existing name offers clearing the input or contacting
								// support; a review-pending code or any other error shows a
								// one-button dialog with the server's message, or the default
								// failure text when the server sent none.
								if (ExceptionCodeMessage.ERR_CODE_NAME_EXISTED == response
										.getErrorCode()) {
									String tName = nameInput.getText()
											.toString().trim();

									String message = getResources()
											.getString(
													R.string.enterprise_exist);
									resultErrorCode = RESULT_NAME_EXISTED;
									DialogUtils.showDialog(
											SetNavorgNameActivity.this,
											null,
											"\""+tName+"\""+message,
											getString(R.string.cancel),
											new DialogClickListener() {
												@Override
												public void onButtonClick(View v) {
													// Clears and refocuses the input so the user can
													// type a different name.
													nameInput.setText("");
													nameInput.requestFocus();
												}
											},
											SystemUtils.getString2(R.string.act_app_details_layout_tv_customer_service_text), 
											new DialogClickListener() {
												@Override
												public void onButtonClick(View v) {
													showCustomerServiceDialog();
												}
											});
								} else if (ExceptionCodeMessage.ERR_CODE_NAME_SHOULD_CHECK == response
										.getErrorCode()) {
									resultErrorCode = RESULT_NAME_NEEDS_CHECK;
									// 改名字要进行审核
									DialogUtils.showDialog(
											SetNavorgNameActivity.this, null,
											errorMessage,
											getString(R.string.contact_makesure),
											null);
								} else {
									resultErrorCode = RESULT_FAILED;
									DialogUtils.showDialog(
											SetNavorgNameActivity.this, null,
											errorMessage,
											getString(R.string.contact_makesure),
											null);
								}
							}
						}
					});

		} else {
			DialogUtils.showDialog(SetNavorgNameActivity.this, null, getResources().getString(R.string.enterprise_name_empty_error), getString(R.string.contact_makesure), null);
		}

	}

	/** 联系客服 */
	private void showCustomerServiceDialog() {
		// Shows the hotline number with a cancel button, which clears the input for a fresh
		// attempt, and a button that dials that same number.
		DialogUtils.showDialog(this, null, ServerConfig.servicePhoneHotline,
									CursorUtils.getStringById(R.string.cancel),
									new DialogClickListener() {
										@Override
										public void onButtonClick(View v) {
											nameInput.setText("");
											nameInput.requestFocus();
										}
									},
									CursorUtils.getStringById(R.string.contact_login_checkconde_dail),
									new DialogClickListener() {
										@Override
										public void onButtonClick(View v) {
											PhoneDialer
													.dial(SetNavorgNameActivity.this,
															ServerConfig.servicePhoneHotline);
										}
									});
	}

	/**
	 * Writes the new name into the locally stored company network that matches the saved network
	 * id, on a background request. If either the name or the network id is empty, it returns
	 * without finishing, so the screen stays open with no result set.
	 */
	private void saveNetworkName(final String name) {
		final String networkId = UserPrefs.getNetworkId();

		if (StringUtils2.isEmpty(name) || StringUtils2.isEmpty(networkId)) {
			return;
		}

		networkTaskId = RequestManager.request(null,
				new RequestManager.RequestCallback<Object>() {

					@Override
					public void fail(Object data, AbsException e) {
						// A failure is only logged; no result is set and the screen stays open.
						Log.d("SetNavorgNameActivity", e.getMessage());
					}

					@Override
					public void run(Object data) throws AbsException {
						CompanyNetwork cn = companyDao.getByNetworkId(networkId);
						cn.networkName = name;
						companyDao.updateNetwork(cn);
					}

					@Override
					public void success(Object data) {
						// Runs after the stored record is updated and returns the name read again
						// from the input.
						Intent intent = new Intent();
						intent.putExtra("intent_old_companyName", nameInput.getText().toString().trim());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
	}

	private void initView() {
		nameInput = (EditText) findViewById(R.id.input_company);
		clearButton = (ImageView) findViewById(R.id.create_company_input_clear);
		completeButton = (Button) findViewById(R.id.input_complete);
		clearButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		// Shows the clear button only while the trimmed text is non-empty, so input made only of
		// spaces hides it.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String nameStr = nameInput.getText().toString().trim();
				if (nameStr != null && nameStr.length() > 0) {
					// 显示清除按钮
					clearButton.setVisibility(View.VISIBLE);
				} else {
					// 隐藏清除按钮
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Prefills the old name with the cursor at its end; with no old name passed, the clear
		// button starts hidden.
		if (TextUtils.isEmpty(oldCompanyName)) {
			clearButton.setVisibility(View.GONE);
		} else {
			nameInput.setText(oldCompanyName);
			OsInfo.moveCursorToEnd(nameInput);
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setTopTitle(R.string.contact_team_name);
		titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the same result as onBackPressed, so both ways out report the outcome to a
				// light-app caller.
				if (fromLightApp && nameChanged) {
					Intent intent = new Intent();
					intent.putExtra("result_change_name_errorcode", resultErrorCode);
					intent.putExtra("result_change_name_newname", newCompanyName);
					SetNavorgNameActivity.this.setResult(Activity.RESULT_OK, intent);
				}

				finish();
			}
		});
	}

	// 获取文本显示长度
	public int getDisplayLength(String s) {
		// Counts display width: characters from 913 to 65509 count 2, characters from 0 to 255
		// count 1, and all others count 0. For "ab中" the result is 1 + 1 + 2 = 4.
		int len = 0;
		char c[] = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int asc = (int) c[i];
			if (asc >= 913 && asc <= 65509) {
				len += 2;
			} else if (asc >= 0 && asc <= 255) {
				len++;
			}
		}
		return len;
	}

	@Override
	public void onBackPressed() {
		if (fromLightApp && nameChanged) {
			Intent intent = new Intent();
			intent.putExtra("result_change_name_errorcode", resultErrorCode);
			intent.putExtra("result_change_name_newname", newCompanyName);
			setResult(Activity.RESULT_OK, intent);
		}

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.create_company_input_clear:
				nameInput.setText("");
				break;
			case R.id.input_complete:
				// With a width limit of 120, for example 120 single-width or 60 double-width
				// characters pass; longer names are rejected before any request is sent.
				int stringLength = getDisplayLength(nameInput.getText().toString().trim());
				if (stringLength > 120) {
					DialogUtils.showDialog(this, null, getString(R.string.create_enterprise_error_length), getString(R.string.contact_makesure), null);
					return;
				}
				submitName();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setnavorg_name);

		companyDao = new MyCompanyDao(this);

		initTitleBar(this);

		readIntentExtras();
		initView();

	}
}
