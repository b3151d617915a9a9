/*
 * Base for fragment-hosting activities with much of KDBaseActivity's behaviour: the quick-repeat
 * start guard, analytics tagged with user ids, screenshot handling, the gesture-lock check and the
 * pageSize countdown. Here portrait is always forced, and there is no shouldCheckGesture hook, so
 * the lock check and the status notification always apply. It also reports visibility to
 * EContactApplication in onResume and onPause. Starts that pass the guard get no added transition,
 * while finish plays a backward slide.
 */
package com.melvenix.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class KDBaseFragmentActivity extends BaseFragmentActivity implements ScreenShotModel.ScreenShotListener {

    /**
     * Same guard as the other base activities, but with no forward animation after the start.
     */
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
    }

    // 快速点击判断标识
    private long[] clickGuardTime = new long[]{0};
    private String lastClassName;

    public void resetClickGuard() {
        clickGuardTime[0] = 0;
    }

    private Map<String, String> analyticsParams;

    /**
     * Adds and hides the fragment in one transaction, so it is attached but stays invisible until
     * a later transaction shows it. A null fragment is ignored. Allowing state loss lets the
     * commit go ahead after state is saved, at the risk of the change being absent after a
     * restore.
     */
    public void addFragment(int id, Fragment f, String tag) {
        if (null != f) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(id, f, tag);
            trans.hide(f);
            trans.commitAllowingStateLoss();
        }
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
        // The backward slide is set after super.finish so that it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onScreenShot(final String path) {
        if (UserPrefs.isEnableAutoUploadScreenshot()) {
            List<Object> selObjs = new ArrayList<>();
            selObjs.add(path);
            ImageMessageModel.getInstance().sendImagesToDefaultGroup(selObjs, false, true, null);
        } else {
            // Both dialog buttons set the tip flag, so this dialog is shown at most until the user
            // picks one. After that, screenshots with auto-upload off are ignored.
            if (!UserPrefs.isEnableAutoUploadScreenshotTip()) {
                DialogUtils.showDialogWithOptions(KDBaseFragmentActivity.this,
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
                        }, false, false).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every instance; this class has no rotation option.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
        // Paired with setActivityVisible in onResume.
        EContactApplication.setActivityInvisible();
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
        PushNotifier.cancelNotifications();
        DensityUtils.cancelCountdown();
        // There is no per-screen opt-out here, so every subclass gets the unlock screen when the
        // lock is set and pageSize is outside the range between 1 and defaultRequestCode - 1.
        if (AppSettings.isLock()
                && (SessionConfig.pageSize >= DensityUtils.defaultRequestCode
                || SessionConfig.pageSize <= 0)) {
            // Opens the unlock screen through IntentHelper.startActivity2 rather than the plain
            // startActivity used by the other base activities.
            IntentHelper.startActivity2(this, UnlockGesturePasswordActivity.class);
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
        // Every subclass posts the status notification whenever this activity is not the app's top
        // activity.
        if (!istop) {
            SessionConfig.pageSize = DensityUtils.defaultRequestCode - 1;
            DensityUtils.cancelCountdown();
            DensityUtils.startCountdown(SessionConfig.pageSize);
            PushNotifier.showOngoingStatusNotification(this, getIntent());
        } else {
            SessionConfig.pageSize = 200;
        }
        try {
            Countly.sharedInstance().onStop(analyticsParams);
        } catch (Exception e) {
        }
    }
}
