/*
 * Hosts the forwarding target picker: it inflates a container layout, puts a
 * ForwardingSelectFragment into it and sets the title. While the activity exists, a broadcast
 * receiver closes it on any of three actions. Only the please_finish_yourself action sets
 * RESULT_OK before finishing. A new intent with cmdFinish set to true also closes it. Resume and
 * pause report visibility to EContactApplication.
 */
package com.galvonex.im.forward.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.TitleBar;
import com.dornemex.eas.eclite.ui.EContactApplication;

public class ForwardingSelectActivity extends SwipeBackActivity {

	@Override
	public TitleBar getTitleBar() {
		// Exposes the title bar so that ForwardingSelectFragment can put its multi-select button
		// on it.
		return titleBar;
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		getTitleBar().setTopTitle(getString(R.string.select_forwarding));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fag_group_timeline);

		initTitleBar(ForwardingSelectActivity.this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		tx.replace(R.id.group_timeline, new ForwardingSelectFragment());
		// commitAllowingStateLoss lets the replace go through even after the state has been saved;
		// the fragment is then not restored from that state.
		tx.commitAllowingStateLoss();

		// Each registration in onCreate is undone by the unregisterReceiver call in onDestroy, so
		// the receiver only lives as long as this activity.
		registerShareReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
	}

	private void registerShareReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("light_app_share");
		myIntentFilter.addAction("light_app_share_cancel");
		myIntentFilter.addAction("please_finish_yourself");
		registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A caller can close an already running picker by sending an intent with cmdFinish=true. A
		// missing extra counts as false.
		if (intent != null && intent.getBooleanExtra("cmdFinish", false)) {
			ForwardingSelectActivity.this.finish();
		}
	}

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A completed share and a cancelled share both close the picker without setting a
			// result. The isFinishing check keeps a second broadcast from finishing it again.
			if (intent.getAction().equals("light_app_share") || intent.getAction().equals("light_app_share_cancel")) {
				if (!isFinishing()) {
					ForwardingSelectActivity.this.finish();
				}
			} else if ("please_finish_yourself".equals(intent.getAction())) {
				if (!ForwardingSelectActivity.this.isFinishing()) {
					// RESULT_OK is set only on this path, so a caller waiting for a result can
					// tell that the picker was closed on request.
					ForwardingSelectActivity.this.setResult(RESULT_OK);
					ForwardingSelectActivity.this.finish();
				}
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.setActivityVisible();
	}

	@Override
	protected void onPause() {
		super.onPause();

		EContactApplication.setActivityInvisible();
	}
}
