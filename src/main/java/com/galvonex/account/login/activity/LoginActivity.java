/*
 * Hosts the login screens as fragments in one container and switches between them. The first
 * screen comes from the "extra_show_fagment" intent extra, or is PhoneLoginFragment when that
 * extra is empty. showFragment looks up or creates the fragment for a tag and records it as
 * current, then commitFragmentSwitch hides the old fragment and shows or adds the new one, so
 * visited fragments stay alive. A receiver registered in onCreate and unregistered in onDestroy
 * closes the activity when login or binding succeeds. A hidden trigger set up by addEnvMenuButton
 * or addChangeEnvironment opens a dialog that changes the server environment through ServerConfig.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.dailog.MenuActionListener;
import com.melvenix.android.dailog.PrivateServerInfoView;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.account.login.fragment.CirrusCloudLoginFragment;
import com.galvonex.account.login.fragment.EmailLoginFragment;
import com.galvonex.account.login.fragment.LoginBaseFragment;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.login.fragment.XTLoginFragment;

import java.util.ArrayList;

/**
 * 登录Activity
 * 
 */
public class LoginActivity extends KDBaseFragmentActivity {

	// 选择网络环境
	private ListDialog envDialog = null;
	/**
	 * Created on first use and then reused; its fields are what showCustomEnvDialog saves.
	 */
	private PrivateServerInfoView customEnvDialog = null;
	// 当前Fragment的标识
	private String currentFragmentTag;
	private Activity mActivity;
	/**
	 * Must be set through setShowChangeEnvMenu before onStart, because addEnvMenuButton reads it
	 * there.
	 */
	private boolean showChangeEnvMenu = false;
	private LoginBaseFragment currentFragment;
	/**
	 * Set once an XTLoginFragment is created here; while true, pressing back on any other fragment
	 * returns to XTLoginFragment instead of leaving, and onDestroy clears it.
	 */
	private boolean xtFragmentCreated = false;

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Success or share broadcasts end the login flow; the isFinishing check avoids calling
			// finish a second time.
			if (action.equals("com.dornemex.xt.login_succeed")
					|| action.equals("com.dornemex.xt.bind_succeed")
                    || action.equals("light_app_share")) {
				if (!mActivity.isFinishing()) {
					finish();
				}
			} else if (action.equals("SMS_SENT_OUT")) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					break;
				}
			}

		}
	};

	private void showCustomEnvDialog() {
		if (customEnvDialog == null) {
			customEnvDialog = new PrivateServerInfoView(mActivity);
		}
		// The listener is set again on every call, so the reused dialog always saves through this
		// activity.
		customEnvDialog.setListener(new MenuActionListener() {
			
			@Override
			public void onSecondaryAction() {
			}
			
			@Override
			public void onPrimaryAction() {
				// Stores the four custom server values before switching, so environment type 3 has
				// settings to use.
				AppSettings.setPrivateServerInfo(customEnvDialog.getMelvenixIp(),
						customEnvDialog.isMelvenixHttps(), customEnvDialog.getOpenEndpoint(), customEnvDialog.getWsAddress());
				ServerConfig.switchEnvironment(mActivity, 3);
				ToastUtils.showShortToast(mActivity, CursorUtils.getStringById(R.string.change_to_custom_env));
			}
		});
		customEnvDialog.show();
	}
	
	private void showEnvDialog() {
		if (envDialog == null) {
			envDialog = new ListDialog(mActivity);
			envDialog.setCanceledOnTouchOutside(false);
		}
		// The current type decides which title gets the have_chosen suffix. The click handler
		// compares against these same suffixed strings, so the selected row still matches.
		int type = AppSettings.getServerType();
		final ArrayList<String> items = new ArrayList<String>();
		final String normal = CursorUtils.getStringById(R.string.normal_environment) + (type == 0 ? CursorUtils.getStringById(R.string.have_chosen) : "");
		final String dev = CursorUtils.getStringById(R.string.dev_env) + (type == 1 ? CursorUtils.getStringById(R.string.have_chosen) : "");
		final String dotest = CursorUtils.getStringById(R.string.kdtest_env) + (type == 2 ? CursorUtils.getStringById(R.string.have_chosen) : "");
		final String custom = CursorUtils.getStringById(R.string.custom_environment) + (type == 3 ? CursorUtils.getStringById(R.string.have_chosen) : "");
		final String devTest = CursorUtils.getStringById(R.string.dev_test_environment) + (type == 4 ? CursorUtils.getStringById(R.string.have_chosen) : "");

		// List order differs from the type numbers: positions 0 to 4 map to types 0, 1, 2, 4 and
		// the custom dialog for type 3. For example, tapping position 3 matches devTest and
		// switches to type 4.
		final String[] itemTitle = new String[] {normal, dev, dotest, devTest, custom};

		for (String s : itemTitle) {
			items.add(s);
		}

		envDialog.showItems(items, new ListDialog.ItemClickListener2() {

			@Override
			public void onItemClick2(int position) {
				String envTitle = items.get(position);

				if (dev.equals(envTitle)) {
					ServerConfig.switchEnvironment(mActivity, 1);
					ToastUtils.showShortToast(mActivity, CursorUtils.getStringById(R.string.change_to_dev_env));
				} else if (dotest.equals(envTitle)) {
					ServerConfig.switchEnvironment(mActivity, 2);
					ToastUtils.showShortToast(mActivity, CursorUtils.getStringById(R.string.change_to_dotest_env));
				} else if (custom.equals(envTitle)) {
					showCustomEnvDialog();
				} else if (devTest.equals(envTitle)) {
					ServerConfig.switchEnvironment(mActivity, 4);
					ToastUtils.showShortToast(mActivity, CursorUtils.getStringById(R.string.change_to_devtest_env));
				} else {
					// Any row not matched above, which is the normal row, switches back to type 0.
					ServerConfig.switchEnvironment(mActivity, 0);
					ToastUtils.showShortToast(mActivity, CursorUtils.getStringById(R.string.checkout_normal_env));
				}
			}
		});
	}
	
	private void addEnvMenuButton() {
		
		if (!showChangeEnvMenu) {
			return;
		}
		
		int statusBarHeight = WindowBarUtils.getStatusBarHeight(this);
		// A 70 by 70 pixel TextView placed top centre, 10 px below the status bar, with background
		// resource 0 so it shows no background of its own.
		TextView resetEnvBtn = new TextView(mActivity);
    	resetEnvBtn.setId(R.id.login_menu_textview);
    	// 环境切换彩蛋
    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(70, 70);
    	params.topMargin = statusBarHeight + 10;
    	params.rightMargin = 10;
    	params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    	resetEnvBtn.setBackgroundResource(0);
    	resetEnvBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens only when OsInfo.isMultiClick accepts this tap with the
				// arguments 5 and 1000.
				if (OsInfo.isMultiClick(v, 5, 1000)) {
					showEnvDialog();
				}
			}
		});
		addContentView(resetEnvBtn, params);
        
	}
	
	/**
	 * 切换Fragment
	 * @param fragmentTag
	 * @param backward true代表左入右出,false代表右入左出
	 */
	private void showFragment(String fragmentTag, boolean backward,
			boolean noSwitchAnim) {
		
		if (fragmentTag == null) {
			return;
		}
		// Both fragments are looked up by tag through findFragment, and the new one may not exist
		// yet.
		KDBaseFragment oldFragment = (KDBaseFragment) findFragment(currentFragmentTag);
		KDBaseFragment newFragment = (KDBaseFragment) findFragment(fragmentTag);
		
		if (oldFragment != null && (oldFragment == newFragment)) {
			return;
		}
		
		// Tags are compared with each class's simple name. A tag that matches none of the four
		// leaves newFragment null, and the switch then only hides the old fragment.
		if (newFragment == null) {
			if (fragmentTag.equals(XTLoginFragment.class.getSimpleName())) {
				newFragment = new XTLoginFragment();
				xtFragmentCreated = true;
			} else if (fragmentTag.equals(PhoneLoginFragment.class.getSimpleName())) {
				newFragment = new PhoneLoginFragment();
			} else if (fragmentTag.equals(EmailLoginFragment.class.getSimpleName())) {
				newFragment = new EmailLoginFragment();
			} else if (fragmentTag.equals(CirrusCloudLoginFragment.class.getSimpleName())) {
				newFragment = new CirrusCloudLoginFragment();
			}
		}
		
		// Current fragment and tag are updated before the transaction, so onWindowFocusChanged and
		// onBackPressed see the new screen.
		currentFragment = (LoginBaseFragment) newFragment;
		currentFragmentTag = fragmentTag;
		commitFragmentSwitch(R.id.fragment_container, oldFragment, newFragment,
				fragmentTag, backward, noSwitchAnim);
	}

	public void switchFragment(String fragmentTag, boolean backward) {
		showFragment(fragmentTag, backward, false);
	}
	
	/** 
	 * 提交Fragment切换
	 * @param from 原有的Fragment
	 * @param to 新的Fragment
	 * @param tag 新的Fragment标签
	 * @param backward true代表左入右出, false代表右入左出
	 * @param noSwitchAnim 不需要动画
	 */
	public void commitFragmentSwitch(int viewId, Fragment from, Fragment to, String tag, boolean backward, boolean noSwitchAnim) {
		if (from == to) {
			return;
		}
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (!noSwitchAnim) {
			if (backward) {
				transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
			} else {
				transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		// Hiding instead of removing keeps the old fragment and its input alive for a later switch
		// back.
		if (from != null && from.isAdded()) {
			transaction.hide(from);
		}
		// A fragment already in the manager is only shown again; otherwise it is added to viewId
		// under tag, so findFragment can find it by that tag later.
		if (to != null) {
			if (to.isAdded()) {
				transaction.show(to);
			} else {
				transaction.add(viewId, to, tag);
			}
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, accepting that the change may be lost on restore.
		transaction.commitAllowingStateLoss();

	}
	
	public void addChangeEnvironment(View view) {
		
		// A null view is ignored; otherwise the view gets the same hidden trigger for the
		// environment dialog.
		if (view == null) {
			return;
		}
			
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (OsInfo.isMultiClick(v, 5, 1000)) {
					showEnvDialog();
				}
			}
		});
	}
	
	public void setShowChangeEnvMenu(boolean showChangeEnvMenu) {
		this.showChangeEnvMenu = showChangeEnvMenu;
	}

	public void showFragmentWithoutAnim(String fragmentTag) {
		showFragment(fragmentTag, false, false);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		// Back stack entries are popped first. Only with none left does the fallback to
		// XTLoginFragment apply, before normal back handling.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			if (xtFragmentCreated
					&& !XTLoginFragment.class.getSimpleName().equals(
							currentFragmentTag)) {
				switchFragment(XTLoginFragment.class.getSimpleName(), true);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.atto_act_image_choose);
		// The extra holds a fragment class simple name.
		currentFragmentTag = getIntent().getStringExtra(
				"extra_show_fagment");

		if (TextUtils.isEmpty(currentFragmentTag)) {
			currentFragmentTag = PhoneLoginFragment.class.getSimpleName();
		}

		// The first fragment appears without a switch animation.
		showFragment(currentFragmentTag, false, true);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.dornemex.xt.login_succeed");
		myIntentFilter.addAction("com.dornemex.xt.bind_succeed");
		registerReceiver(myBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		xtFragmentCreated = false;

		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		addEnvMenuButton();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Forwards window focus changes to the shown fragment, when there is one.
		if (null != currentFragment) {
			currentFragment.onWindowFocusChanged(hasFocus);
		}
	}

}
