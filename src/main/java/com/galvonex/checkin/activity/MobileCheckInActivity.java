/*
 * Decides at creation whether to forward to the check-in home page or to run the classic check-in
 * screen here. On the classic path it builds a CheckInPresenter, starts locating, asks for
 * location permission and fetches app detail that configures the customer-service button. Both
 * camera launchers write the shared photoFile field, which getPhotoPath exposes and which instance
 * state saves and restores. Permission grants re-issue the capture that matches the request code,
 * and lifecycle and activity results are forwarded to the presenter only once initView has created
 * it.
 */
package com.galvonex.checkin.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;

import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.dornemex.eas.eclite.message.openserver.SerPubResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.AppDetailPresenter;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.checkin.ui.CheckInPresenter;
import com.galvonex.checkin.homepage.CheckinHomePageActivity;
import com.galvonex.location.LocationHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MobileCheckInActivity extends SwipeBackActivity {

    /**
     * Value of the "mobileCheckInFrom" extra. The values "MS" and "fromShortCut" make the screen
     * start locating at once.
     */
    private String mobileCheckInFrom;
    private boolean autoSign;
    private CheckInPresenter checkInPresenter;

    /**
     * Target file of the most recent camera capture. Each launch replaces it, and it survives
     * recreation through the "mobilecheckinimgoutputkey" state entry.
     */
    private File photoFile;
    /**
     * Set together with groupInfoExtra only when the app-detail callback reports configEnabled.
     * While both are null, the customer-service button falls back to the current user's default
     * service.
     */
    private Person groupInfo = null;
    private SerPubResponse groupInfoExtra = null;
    /**
     * Lets onDestroy stop location updates only when this instance started them.
     */
    private boolean locationStarted = false;

    /**
     * Returns true only when the intent has a data URI, its scheme is "cloudhub", and the query
     * parameter named by SchemeRouter.typeParam equals "auto" in any letter case. A missing intent
     * or missing data returns false before the scheme is read.
     */
    private boolean isCloudhubAutoSign() {
        boolean autoSign = false;
        if (getIntent() == null || getIntent().getData() == null) {
            return false;
        }
        String scheme = getIntent().getScheme();
        if (!TextUtils.isEmpty(scheme) && "cloudhub".equals(scheme)) { //scheme判断
            String autoSignString = getIntent().getData().getQueryParameter(SchemeRouter.typeParam);
            if (!TextUtils.isEmpty(autoSignString) && "auto".equalsIgnoreCase(autoSignString)) { //type参数判断，大小写忽略
                autoSign = true;
            }
        }
        return autoSign;
    }

    /**
     * The presenter is created here, so every lifecycle forward that runs before this point is a
     * no-op. onReset runs before locating starts.
     */
    private void initView() {
        checkInPresenter = new CheckInPresenter(this);
        checkInPresenter.onReset();

        // Same start conditions as isStartCheckin in onCreate except the cloudhub auto-sign flag,
        // so a cloudhub link on its own does not start locating here.
        if ("MS".equals(mobileCheckInFrom) || "fromShortCut".equals(mobileCheckInFrom) || "android.intent.action.fromShortCut".equalsIgnoreCase(getIntent().getAction()) || autoSign) {
            checkInPresenter.startLocating();
        }
    }

    /**
     * Requests permission with code 103 or captures with request code 8.
     * onRequestPermissionsResult maps 103 back to capture code 8, so a granted prompt continues
     * straight to the camera.
     */
    public void launchCheckInCamera() {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermission(this, 103,
                    Manifest.permission.CAMERA);
        } else {
            // A fresh file name is used for every launch. The path stays readable through
            // getPhotoPath after the camera returns.
            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
            DensityUtils.startCameraCapture(MobileCheckInActivity.this, 8, photoFile);
        }
    }

    /**
     * Same flow as launchCheckInCamera but with permission code 102 and capture code 9, which
     * keeps the two results apart in onActivityResult.
     */
    public void launchCheckInCameraAlt() {
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermission(this, 102,
                    Manifest.permission.CAMERA);
        } else {
            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
            DensityUtils.startCameraCapture(MobileCheckInActivity.this, 9, photoFile);
        }
    }

    /**
     * Null until a capture has been started or restored from saved state.
     */
    public String getPhotoPath() {
        return null != photoFile ? photoFile.getAbsolutePath() : null;
    }

    /**
     * A null listener leaves the title bar without the right action button.
     */
    public void addKefuButton(View.OnClickListener listener) {
        if (null != listener) {
            titleBar.setRightActionBtn(R.drawable.kefu_android, null, listener);
        }
    }

    /**
     * Routing order: when useService is 2, the eventData URL opens in a light app. Without group
     * info, the current user's customer service opens. Otherwise a subscribed app (subscribe 1) is
     * unsubscribed first, then a manager (manager 1) gets createGroupAndOpen and everyone else
     * gets the user-info page with eventData as source.
     */
    private View.OnClickListener kefuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groupInfoExtra != null && groupInfoExtra.useService == 2) {
                LightAppLauncher.openUrl(MobileCheckInActivity.this, groupInfoExtra.eventData, "");
            } else {
                if (null == groupInfo) {
                    CurrentUser.get().openCustService(MobileCheckInActivity.this);
                } else {
                    if (groupInfo.subscribe == 1) {
                        PortalActions.unsubscribeApp(MobileCheckInActivity.this, groupInfo);
                    }
                    if (groupInfo.manager == 1 && groupInfoExtra != null) {
                        IntentHelper.createGroupAndOpen(MobileCheckInActivity.this,
                                groupInfo.name, groupInfo.id);
                    } else {
                        IntentHelper.openUserInfoWithSource(MobileCheckInActivity.this, groupInfo, groupInfoExtra.eventData);
                    }
                }

            }
        }
    };

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTopTitle(R.string.mobile_checkin);
        titleBar.setRightBtnText(R.string.mobile_setting);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        // The "new" badge shows until the right button is tapped once. The tap clears the
        // persisted flag so the badge stays hidden on later visits.
        if (AppSettings.isSignRightBtnNew()) {
            titleBar.setRightBtnNew(true);
        }
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.setSignRightBtnNew(false);
                titleBar.setRightBtnNew(false);
                MobileCheckInManageActivity.start(
                        MobileCheckInActivity.this, false);
            }
        });
        addKefuButton(kefuClickListener);
    }


    /**
     * Results, including capture codes 8 and 9, reach the presenter only when it exists, which is
     * only on the classic path of onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != checkInPresenter) {
            checkInPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_check_in);
        initTitleBar(this);
        // Without login, a dialog shows and the start screen opens. The method returns before
        // reading extras, so the presenter stays null and the lifecycle forwards do nothing.
        if (!AccountChecks.isLoggedIn()) {
            ToastDisplay.showOkDialog(this, getString(R.string.mobile_checkin_login));
            IntentHelper.startActivityWithBundle(this, StartActivity.class, null);
            return;
        }
        // Read from the intent data before the extras, because isStartCheckin needs both.
        boolean cloudHubAutoSign = isCloudhubAutoSign();
        mobileCheckInFrom = getIntent().getStringExtra("mobileCheckInFrom");
        autoSign = getIntent().getBooleanExtra("autosign", false);

        Bundle bundle = new Bundle();
        // Passed to the home page as "autosign" so it can start checking in right away.
        boolean isStartCheckin = "MS".equals(mobileCheckInFrom) ||
                "fromShortCut".equals(mobileCheckInFrom) ||
                "android.intent.action.fromShortCut".equalsIgnoreCase(getIntent().getAction()) ||
                autoSign ||
                cloudHubAutoSign;

        // The group-list flag forwards to the home page without consulting the team switch.
        if (AppSettings.getBoolean("newcheckin_group_list", false)) {
            bundle.putBoolean("autosign", isStartCheckin);
            IntentHelper.startActivityWithBundle(this, CheckinHomePageActivity.class, bundle);
        } else {
            // Team switch outcomes: 0 resets the user setting to 0 and stays here. 1 forwards when
            // the setting is 0 or 1. 2 and 3 forward only when it is 1. Any other value stays
            // here. For example, switch 2 with setting 0 keeps the classic screen.
            int newCheckin = UserPrefs.getUseNewCheckin();

            // The team switch together with the user's setting decides whether the home page opens instead
            if (TeamSettings.getAttendanceDarkSwitch() == 0) {
                UserPrefs.setUseNewCheckin(0);
            } else if (TeamSettings.getAttendanceDarkSwitch() == 1) {
                if (newCheckin == 0 || newCheckin == 1) {
                    bundle.putBoolean("autosign", isStartCheckin);
                    IntentHelper.startActivityWithBundle(this, CheckinHomePageActivity.class, bundle);
                    return;
                }
            } else if (TeamSettings.getAttendanceDarkSwitch() == 2) {
                if (newCheckin == 1) {
                    bundle.putBoolean("autosign", isStartCheckin);
                    IntentHelper.startActivityWithBundle(this, CheckinHomePageActivity.class, bundle);
                    return;
                }
            } else if (TeamSettings.getAttendanceDarkSwitch() == 3) {
                if (newCheckin == 1) {
                    bundle.putBoolean("autosign", isStartCheckin);
                    IntentHelper.startActivityWithBundle(this, CheckinHomePageActivity.class, bundle);
                    return;
                }
            }

            // Shortcut launches are reported for tracking before the view is built.
            mobileCheckInFrom = getIntent().getStringExtra("mobileCheckInFrom");
            if ("fromShortCut".equals(mobileCheckInFrom)) {//如果来自桌面快捷方式上的签到
                TrackUtils.reportSimple("mobilechckeinfromshortcut");
            }
            autoSign = getIntent().getBooleanExtra("autosign", false);
            initView();
            // Permission is requested with code 100, but locating starts right after without
            // waiting for the answer. The permission callback takes no action for code 100.
            if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionUtils.requestPermission(MobileCheckInActivity.this,
                        100,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Set before starting so onDestroy knows to stop location updates.
            locationStarted = true;
            LocationHelper.getInstance(this).startLocation();

            AppDetailPresenter.fetchAppDetail(this, "900001", "1", new AppDetailPresenter.AppDetailCallback() {
                @Override
                public void onDetailLoaded(Person person, SerPubResponse extra) {
                    // Customer-service routing changes only when the detail has configEnabled.
                    // Otherwise both fields stay null.
                    if (extra.configEnabled) {
                        groupInfo = person;
                        groupInfoExtra = extra;
                    }

                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != checkInPresenter) {
            checkInPresenter.onDestroyView();
        }

        // The flag is reset after stopping, so a second call cannot stop the helper again.
        if (locationStarted) {
            LocationHelper.getInstance(this).stopLocation();
            locationStarted = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != checkInPresenter) {
            checkInPresenter.onViewReady();
        }
    }

    /**
     * A grant for 103 or 102 recreates photoFile and starts the matching capture (8 or 9). Other
     * codes and all denials are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> perms) {
                        if (103 == requestCode) {
                            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
                            DensityUtils.startCameraCapture(MobileCheckInActivity.this, 8, photoFile);
                        } else if (102 == requestCode) {
                            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
                            DensityUtils.startCameraCapture(MobileCheckInActivity.this, 9, photoFile);
                        }
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode,
                                                   List<String> perms) {
                    }
                });
    }

    /**
     * Values are applied only when the presenter exists. The keys must match onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != checkInPresenter) {
            Serializable ser = savedInstanceState.getSerializable("mobilecheckinimgoutputkey");
            if (null != ser) {
                photoFile = (File) ser;
            }

            // getLong yields 0 when the key is absent, so 0 is treated as no saved locate time.
            long lastLocateTime = savedInstanceState.getLong("mobilecheckinlocateoutputkey");
            if (0 != lastLocateTime) {
                checkInPresenter.setLastLocationTime(lastLocateTime);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != checkInPresenter) {
            checkInPresenter.onViewHidden();
        }

    }

    /**
     * Mirrors onRestoreInstanceState. Nothing is saved when onCreate took the login or home-page
     * path and the presenter is null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != checkInPresenter) {
            if (null != photoFile) {
                outState.putSerializable("mobilecheckinimgoutputkey", photoFile);
            }
            outState.putLong("mobilecheckinlocateoutputkey", checkInPresenter.getLastLocationTime());
        }
        super.onSaveInstanceState(outState);
    }
}
