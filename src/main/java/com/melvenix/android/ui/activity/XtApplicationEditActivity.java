/*
 * Hosts XTApplicationEditFragment in the group_timeline container and passes it the intent's
 * extras unchanged. When the screen finishes, it asks the fragment to save the changed order. It
 * reports RESULT_OK to the caller only when that save returns true.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.XTApplicationEditFragment;

public class XtApplicationEditActivity extends SwipeBackActivity {

	private XTApplicationEditFragment editFragment = null;
	private int showType;

	private void handleIntent(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			// The type comes from "extra_bundle_appType", defaulting to 0. Within this class it is
			// only stored.
			showType = intent.getIntExtra("extra_bundle_appType", 0);
		}
	}

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();
		titleBar.setTopTitle(R.string.ext_169);
		titleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	public void finish() {
		// setResult must come before super.finish for the result to be delivered. If there is no
		// fragment or the save returns false, the caller gets the default result.
		if (editFragment != null && editFragment.saveChangedOrder()) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fag_group_timeline);
		initTitleBar(this);
		handleIntent(getIntent());

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		editFragment = new XTApplicationEditFragment();
		editFragment.setArguments(getIntent().getExtras());

		transaction.replace(R.id.group_timeline, editFragment);
		// commitAllowingStateLoss lets the transaction commit even after the activity's state has
		// been saved.
		transaction.commitAllowingStateLoss();
	}

}
