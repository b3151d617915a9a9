/*
 * Shows the files of one group folder. It builds a GroupFileFragment directly from intent extras
 * and forwards lifecycle calls, activity results and visibility changes to it by hand, without a
 * FragmentManager. Two static starters build the extras. The refresh variant also makes the screen
 * report RESULT_OK at once, so the caller gets that result whenever this screen closes.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.groupfile.GroupFileFragment;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils2;

public class ChatDirectoryDetailActivity extends SwipeBackActivity {
	private GroupFileFragment groupFileFragment;
 

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();

	}

	public static void start(Activity c, String fileIds, boolean isAllGroupFile,
							 String fileName, String groupId, int requesCode) {
		Bundle b = new Bundle();
		// KEY_IS_ADMIN carries the isAllGroupFile flag. onCreate reads these four keys as the
		// fragment's constructor arguments.
		b.putString("KEY_FILEIDS", fileIds);
		b.putString("KEY_FILENAME", fileName);
		b.putString("KEY_GROUPID", groupId);
		b.putBoolean("KEY_IS_ADMIN", isAllGroupFile);
		IntentHelper.startActivityForResultWithBundle(c,
				ChatDirectoryDetailActivity.class, b, requesCode);
	}
	public static void startWithRefresh(Activity c, String fileIds, boolean isAllGroupFile,
							 String fileName, String groupId,String firstLoadTipText, int requesCode) {
		Bundle b = new Bundle();
		// The tip is optional; onCreate shows it as a toast only when it is not blank.
		if(firstLoadTipText!=null) {
			b.putString("KEY_FIRST_LOAD_TIPS", firstLoadTipText);
		}
		//传这个参数表示第一次加载之后需要刷新
		b.putBoolean("KEY_IS_REFRESH",true);
		b.putString("KEY_FILEIDS", fileIds);
		b.putString("KEY_FILENAME", fileName);
		b.putString("KEY_GROUPID", groupId);
		b.putBoolean("KEY_IS_ADMIN", isAllGroupFile);
		IntentHelper.startActivityForResultWithBundle(c,
				ChatDirectoryDetailActivity.class, b, requesCode);
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		// Forwarded after super, so the fragment sees every result delivered to this activity.
		groupFileFragment.onActivityResult(arg0, arg1, arg2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xtfile_detail_chat);
		this.initTitleBar(this);

		// getExtras() must not be null; both static starters always supply a Bundle.
		groupFileFragment = new GroupFileFragment(this, getIntent().getExtras()
				.getString("KEY_FILEIDS"), getIntent().getExtras().getString(
				"KEY_FILENAME"), getIntent().getExtras().getString("KEY_GROUPID"), getIntent().getExtras()
				.getBoolean("KEY_IS_ADMIN",false));
		groupFileFragment.initViews();

		//选择文件夹的时候 当前也要执行刷新
		if(getIntent().getExtras().getBoolean("KEY_IS_REFRESH",false)){
			// The result is set as soon as the screen is created, so even leaving with back
			// returns RESULT_OK to a caller that used startWithRefresh.
			this.setResult(Activity.RESULT_OK);
		}
		String fistLoadTips =getIntent().getExtras().getString("KEY_FIRST_LOAD_TIPS");
		if(fistLoadTips!=null && !StringUtils2.isNullOrBlank(fistLoadTips)){
			groupFileFragment.showToast(fistLoadTips);
		}
	}

	@Override
	protected void onDestroy() {
		groupFileFragment.onDestroyView();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.setActivityInvisible();
		// Pause and resume are mirrored to the fragment and to EContactApplication's visibility
		// flag.
		groupFileFragment.onViewHidden();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.setActivityVisible();
		groupFileFragment.onViewReady();
	}


}
