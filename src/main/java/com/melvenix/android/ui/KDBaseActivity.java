/*
 * Base activity that gives each subclass the same behaviour: portrait lock unless rotation is
 * allowed, hidden navigation keys unless fullScreen is set, analytics start and stop tagged with
 * the current user's ids, a gesture-lock check on resume, screenshot listening while resumed, and
 * a guard against starting the same screen twice in quick succession. onStop and onResume
 * communicate through the static SessionConfig.pageSize. onStop writes it and restarts the
 * DensityUtils countdown, and onResume reads it to decide whether to open the unlock screen.
 * Permission requests keep their callback in a field so that onRequestPermissionsResult can pass
 * the system's answer back to it.
 */
package com.melvenix.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.hqy.yzj.R;
import com.melvenix.android.base.BaseActivity;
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
import com.melvenix.android.util.NavigationBarUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class KDBaseActivity extends BaseActivity implements ScreenShotModel.ScreenShotListener {
    protected boolean fullScreen = false;

    /**
     * When a subclass returns false, onResume skips the unlock-screen check and onStop skips the
     * status notification. The countdown in onStop still runs.
     */
    protected boolean shouldCheckGesture() {
        return true;
    }

    // 快速点击判断标识
    private long[] clickGuardTime = new long[]{0};
    /**
     * Class name of the last component that passed the start guard.
     * WindowBarUtils.isDuplicateStart receives it together with clickGuardTime to decide whether a
     * new start repeats the previous one.
     */
    private String lastClassName;

    /**
     * Sets the stored guard time back to 0 so that the next isDuplicateStart call sees no earlier
     * start time.
     */
    public void resetClickGuard() {
        clickGuardTime[0] = 0;
    }

    private PermissionCallback permissionCallback = null;

    /**
     * If PermissionUtils.hasPermissions reports the permissions as held, the callback fires at
     * once on the calling thread with every requested name in the given order. Otherwise the
     * system request is made and the answer comes back through onRequestPermissionsResult. The
     * callback is stored in both cases and replaces any earlier one.
     */
    protected void requestPermissions(int requestCode, @NonNull PermissionCallback callback, @NonNull String... permissions) {
        permissionCallback = callback;
        if (PermissionUtils.hasPermissions(this, permissions)) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                list.add(permissions[i]);
            }
            callback.onPermissionsGranted(requestCode, list);
        } else {
            PermissionUtils.requestPermissions(this, requestCode, permissions);
        }
    }

    /**
     * Filled once in onCreate and passed to Countly on every start and stop. It holds "userId" and
     * "eid" only when those user fields are non-empty, so the map can be empty.
     */
    private Map<String, String> analyticsParams;

    /**
     * Read only in onCreate, so a subclass must call setAllowRotation before super.onCreate
     * reaches this class for it to take effect.
     */
    private boolean allowRotation = false;

    public void setAllowRotation(boolean allow) {
        allowRotation = allow;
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
    }

    @Override
    public void onScreenShot(final String path) {
        // With auto-upload on, the screenshot is sent straight away as a one-item list. With it
        // off and the tip not yet acknowledged, a dialog asks instead. Both buttons mark the tip
        // as acknowledged, so the dialog is never offered again and later screenshots with
        // auto-upload off are ignored.
        if (UserPrefs.isEnableAutoUploadScreenshot()) {
            List<Object> selObjs = new ArrayList<>();
            selObjs.add(path);
            ImageMessageModel.getInstance().sendImagesToDefaultGroup(selObjs, false, true, null);
        } else {
            if (false == UserPrefs.isEnableAutoUploadScreenshotTip()) {
                DialogUtils.showDialogWithOptions(this,
                        null,
                        getString(R.string.setting_auto_upload_screenshot_tip_content),
                        getString(R.string.setting_auto_upload_screenshot_tip_btn_left),
                        new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                                // Left button: stores auto-upload as off and sends nothing.
                                UserPrefs.setEnableAutoUploadScreenshotTip(true);
                                ScreenShotModel.getInstance().setAutoUploadSetting(false, true, new ScreenShotModel.ScreenShotCallback() {
                                });
                            }
                        }, getString(R.string.setting_auto_upload_screenshot_tip_btn_right), new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                                // Right button: stores auto-upload as on in both places, then also
                                // sends the screenshot that triggered the dialog.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any subclass calls setContentView after super.onCreate, which the
        // framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (!fullScreen) {
            // 隐藏virtual key
            NavigationBarUtils.hide(getWindow().getDecorView());
        }
        // Rebuilt for each activity instance from the current user at creation time, so a later
        // change of user is not reflected until a new screen is created.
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
        // Passes this activity to the cache manager's watch only after the framework teardown has
        // finished.
        MelvenixApplication.getCacheManager(this).watch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so this activity receives screenshot callbacks only
        // while it is resumed.
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When no callback is stored the result is ignored. The stored callback is kept
        // afterwards, so a later result with another request code reaches the same callback.
        if (permissionCallback != null)
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification and the countdown started in onStop are cancelled before pageSize is
        // tested.
        PushNotifier.cancelNotifications();
        DensityUtils.cancelCountdown();

        // onStop stores one below defaultRequestCode, which is neither at least defaultRequestCode
        // nor at most 0, so the lock screen opens only if pageSize has since moved out of that
        // range. The 200 stored when staying in the app passes the test only if defaultRequestCode
        // is 200 or less.
        if (shouldCheckGesture() && AppSettings.isLock()
                && (SessionConfig.pageSize >= DensityUtils.defaultRequestCode
                || SessionConfig.pageSize <= 0)) {
            Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
            // startActivity goes through the startActivityForResult override below, so the
            // duplicate-start guard applies to the unlock screen too.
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
        // This result decides which pageSize value is stored for the next onResume check.
        boolean istop = IntentHelper.isAppTopActivity(this);
        if (!istop) {
            // Example: if defaultRequestCode were 300, pageSize becomes 299 and the countdown
            // restarts from 299.
            SessionConfig.pageSize = DensityUtils.defaultRequestCode - 1;
            DensityUtils.cancelCountdown();
            DensityUtils.startCountdown(SessionConfig.pageSize);
            if (shouldCheckGesture()) {
                PushNotifier.showOngoingStatusNotification(this, getIntent());
            }
        } else {
            SessionConfig.pageSize = 200;
        }
        // Any exception from the analytics stop is swallowed so that onStop always completes.
        try {
            Countly.sharedInstance().onStop(analyticsParams);
        } catch (Exception e) {
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // An intent without an explicit component skips the guard and is always started. When the
        // guard rejects a start, nothing launches, so no result will arrive for that request code.
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            String className = cn.getClassName();
            boolean isSame = TextUtils.equals(className, lastClassName);
            if (WindowBarUtils.isDuplicateStart(clickGuardTime, isSame)) {
                return;
            }
            // Updated only for starts that pass the guard, so a rejected start does not change the
            // comparison for the next one.
            lastClassName = className;
        }
        super.startActivityForResult(intent, requestCode, options);
        // The forward slide animation follows every start that passes the guard, including those
        // made with startActivity.
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
