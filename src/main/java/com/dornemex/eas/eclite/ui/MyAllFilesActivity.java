/*
 * Shows a user's group files through a MyAllFilesPresenter built in onCreate from the group id and
 * user id extras. Lifecycle callbacks pass hide, show and destroy events to the presenter and set
 * the app-wide visibility flag. Results from activities it started either refresh the presenter's
 * adapter or are passed back to this activity's caller.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.groupfile.MyAllFilesPresenter;

public class MyAllFilesActivity extends SwipeBackActivity {

    private MyAllFilesPresenter groupFilePresenter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 99 refreshes the list whatever the result code. Request 100 is forwarded to the
        // caller and closes this screen only on RESULT_OK, and any other result is ignored.
        if (requestCode == 99) {
            groupFilePresenter.refreshAdapter();
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setRightBtnTextColor(R.color.fc5);
        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // null check here and in onCreate.
        titleBar.setTopTitle(getIntent().getExtras().getString("extra_user_name"));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xtfile_detail_chat);
		initTitleBar(this);
		groupFilePresenter = new MyAllFilesPresenter(this, getIntent().getExtras().getString("extra_groupid"), getIntent().getExtras().getString("extra_user_id"));
		groupFilePresenter.initViews();
	}

	@Override
	protected void onDestroy() {
		this.groupFilePresenter.onDestroyView();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.setActivityInvisible();
		this.groupFilePresenter.onViewHidden();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.setActivityVisible();
		this.groupFilePresenter.onViewReady();
	}

}
