/*
 * Help screen for users who receive no verification code. Its button logs a tracking event and
 * opens a dialog showing the service hotline, with cancel and dial buttons that each log their own
 * event. Dial calls that same number through PhoneDialer.
 */
package com.galvonex.account.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.common.PhoneDialer;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class LoginCheckCodeHelpActivity extends SwipeBackActivity {

	TextView helpButton;
	
	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		// Runs after super, so this title replaces whatever the base title bar set.
		titleBar.setTopTitle(R.string.contact_login_checkconde_text8);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_checkcode_help);
		initTitleBar(this);
		helpButton = (TextView) findViewById(R.id.login_checkcode_help_btn);
		helpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrackUtils.reportSimple("reg_noVerificationCodePage_contact_click");
				// No title is passed. The hotline from ServerConfig is the dialog message, cancel
				// is the first button and dial the second.
				DialogUtils.showDialog(LoginCheckCodeHelpActivity.this, null, ServerConfig.servicePhoneHotline, CursorUtils.getStringById(R.string.cancel),
						new CommonDialog.DialogClickListener() {
							
							@Override
							public void onButtonClick(View v) {
								TrackUtils.reportSimple("reg_ServicePhonePop_cancel");
							}
						}, CursorUtils.getStringById(R.string.contact_login_checkconde_dail), new CommonDialog.DialogClickListener() {
							
							@Override
							public void onButtonClick(View v) {
								TrackUtils.reportSimple("reg_ServicePhonePop_play");
								PhoneDialer.dial(LoginCheckCodeHelpActivity.this, ServerConfig.servicePhoneHotline);
							}
						});
			}
		});
	}
}
