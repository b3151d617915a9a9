/*
 * Base activity for fragment screens with a title bar. It applies portrait unless rotation is
 * allowed, a transparent window background, hidden navigation keys unless fullScreen is set,
 * user-tagged analytics, screenshot handling and the quick-repeat start guard. Two hooks split the
 * lock logic: shouldCheckGesture controls the unlock check in onResume and the countdown in
 * onStop, and shouldTrackPush controls the status notification posted in onStop. Subclasses call
 * initTitleBar after setting their layout, and it runs setupTitleBar only when the layout has the
 * title bar view.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.appcenter.ImageMessageModel;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.melvenix.android.ui.push.PushNotifier;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.NavigationBarUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class MelveNixFragmentActivity extends BaseFragmentActivity implements ScreenShotModel.ScreenShotListener {

    /**
     * Returning false stops onResume from opening the unlock screen, and makes onStop store 200
     * without starting the countdown.
     */
    protected boolean shouldCheckGesture() {
        return true;
    }
    // 快速点击判断标识
    private long[] clickGuardTime = new long[]{0};
    private String lastClassName;

    public void resetClickGuard() {
        clickGuardTime[0] = 0;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            String className = cn.getClassName();
            boolean isSame = TextUtils.equals(className, lastClassName);
            if (WindowBarUtils.isDuplicateStart(clickGuardTime, isSame)) {
                return;
            }
            lastClassName = className;
        }
        super.startActivityForResult(intent, requestCode, options);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Null until initTitleBar finds R.id.titlebar in the layout; getTitleBar returns null in that
     * case as well.
     */
    protected TitleBar titleBar;
    public TitleBar getTitleBar(){
    	return titleBar;
    }
    /**
     * setupTitleBar fills this with the BUNDLE_TITLEBAR_TITLE extra or, when that is empty, the
     * back label. The bar itself is given an empty title.
     */
    protected String titleText = null;
    protected boolean fullScreen = false;
    private Map<String, String> analyticsParams;
    /**
     * Controls only the status notification in onStop, independently of shouldCheckGesture.
     */
    protected boolean shouldTrackPush(){
    	return true;
    }

    /**
     * Applies the caller's animations right after the start call, instead of the forward slide.
     */
    public void startActivityWithAnim(Intent intent, int requestCode,
									  int animIn, int animOut) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(animIn, animOut);
    }

    /**
     * Calls super.finish directly, so this class's finish override, with its keyboard hiding and
     * backward slide, is skipped in favour of the given animations.
     */
    public void finishWithAnim(int animIn, int animOut) {
        super.finish();
        this.overridePendingTransition(animIn, animOut);
    }

    /**
     * Read only in onCreate, so it must be set before super.onCreate reaches this class.
     */
    private boolean allowRotation = false;
    public void setAllowRotation(boolean allow) {
        allowRotation = allow;
    }
    /**
     * The left button closes through this class's finish, so it hides the keyboard and plays the
     * backward slide. The right button's listener does nothing, and subclasses override this
     * method to change the bar.
     */
    protected void setupTitleBar() {
        titleBar.setBtnStyleDark(true);
        titleText = getString(R.string.nav_back);
        if (getIntent() != null) {
            String text = getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(text))
                titleText = text;
        }
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle("");

        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		titleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

    }

    /**
     * Closes the screen the way finish() does (WindowBarUtils calls it for any base activity).
     */
    public void finishActivity() {
        finish();
    }

    @Override
    public void finish() {
        ActivityUtils.hideKeyboard(this);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onScreenShot(final String path) {
        if (UserPrefs.isEnableAutoUploadScreenshot()) {
            List<Object> selObjs = new ArrayList<>();
            selObjs.add(path);
            ImageMessageModel.getInstance().sendImagesToDefaultGroup(selObjs, false, true, null);
        } else {
            if (!UserPrefs.isEnableAutoUploadScreenshotTip()) {
                // Both buttons mark the tip as acknowledged, and the right one also sends the
                // current screenshot. The dialog helper can return null, hence the check before
                // showing.
                Dialog dlg = DialogUtils.showDialogWithOptions(MelveNixFragmentActivity.this,
                        null,
                        getString(R.string.setting_auto_upload_screenshot_tip_content),
                        getString(R.string.setting_auto_upload_screenshot_tip_btn_left),
                        new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);
                                ScreenShotModel.getInstance().setAutoUploadSetting(false, true, new ScreenShotModel.ScreenShotCallback() {
                                });
                            }
                        }, getString(R.string.setting_auto_upload_screenshot_tip_btn_right), new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                                ScreenShotModel.getInstance().setAutoUploadSetting(true, true, new ScreenShotModel.ScreenShotCallback() {
                                });
                                UserPrefs.setEnableAutoUploadScreenshot(true);
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);

                                List<Object> selObjs = new ArrayList<>();
                                selObjs.add(path);
                                ImageMessageModel.getInstance().sendImagesToDefaultGroup(selObjs, false, true, null);
                            }
                        }, false, false);
                if (dlg != null)
                    dlg.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Makes the window background transparent for every subclass.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (!fullScreen) {
            // 隐藏virtual key
            NavigationBarUtils.hide(getWindow().getDecorView());
        }
        analyticsParams = new HashMap<>();
        if (!TextUtils.isEmpty(CurrentUser.get().userId)) {
            analyticsParams.put("userId", CurrentUser.get().userId);
        }
        if (!TextUtils.isEmpty(CurrentUser.get().open_eid)) {
            analyticsParams.put("eid", CurrentUser.get().open_eid);
        }
        Countly.onCreate(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MelvenixApplication.getCacheManager(this).watch(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.setActivityInvisible();
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification and the countdown are cancelled before pageSize is tested.
        PushNotifier.cancelNotifications();
        DensityUtils.cancelCountdown();
        // Opens the lock screen when the lock is set and pageSize is at least defaultRequestCode
        // or at most 0. The value stored by onStop, one below defaultRequestCode, does not trigger
        // it by itself.
        if (shouldCheckGesture() &&
                AppSettings.isLock()
                && (SessionConfig.pageSize >= DensityUtils.defaultRequestCode
                || SessionConfig.pageSize <= 0)) {
            Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
            startActivity(intent);
        }
        ScreenShotModel.getInstance().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this, analyticsParams);
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean istop = IntentHelper.isAppTopActivity(this);
        // A screen that opts out of the gesture check is treated like staying in the app: 200 is
        // stored and no countdown starts. Example: with shouldCheckGesture false, leaving the app
        // still stores 200.
        if (!shouldCheckGesture()||istop) {
            SessionConfig.pageSize = 200;
        } else {
            SessionConfig.pageSize = DensityUtils.defaultRequestCode - 1;
            DensityUtils.cancelCountdown();
            DensityUtils.startCountdown(SessionConfig.pageSize);
        }
        // Posted whenever this is not the app's top activity and shouldTrackPush allows it, even
        // when the gesture check is off.
        if (!istop&&shouldTrackPush()) {
            PushNotifier.showOngoingStatusNotification(this, getIntent());
        }
        // Exceptions from the analytics stop are swallowed so that onStop always finishes.
        try {
            Countly.sharedInstance().onStop(analyticsParams);
        } catch (Exception e) {
        }
    }
    
    /**
     * Must run after the layout is set. A failure in setSupportActionBar is swallowed so that
     * setupTitleBar still runs. When the layout has no title bar view, nothing is configured and
     * titleBar stays null.
     */
    protected void initTitleBar(Activity activity) {
		titleBar = (TitleBar) activity.findViewById(R.id.titlebar);
		if(titleBar!=null){
			try {
				setSupportActionBar(titleBar);
			} catch (Throwable e) {
			}
			setupTitleBar();
		}
	}
}
