/*
 * Check-in settings screen whose content depends on the current user's rights and on team
 * settings. onCreate reads the launch extras, builds the title bar and views, then starts two
 * background queries: one loads the user's intelligent-sign state into intelligentSignSwitch, and
 * CheckInManager's network-settings query relates to the static flags that the group-settings
 * click reads. Every click goes through one onClick switch, which opens other screens, web pages
 * or light apps, stores preferences, or sends update and device-bind requests whose callbacks
 * report the outcome in toasts. A one-time tip popup can cover the page when the screen is
 * launched with showTips, and back navigation closes that popup before it leaves.
 */
package com.galvonex.checkin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;

import com.melvenix.android.util.StringUtils2;

import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.domain.AutoSignInStatus;
import com.galvonex.checkin.homepage.signin.CheckinRemindHelper;
import com.galvonex.checkin.presenter.CheckInManager;
import com.galvonex.checkin.request.BindDeviceRequest;
import com.galvonex.checkin.request.PersonalSetQueryRequest;
import com.galvonex.checkin.request.PersonalSetUpdateRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.ShortcutHelper;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class MobileCheckInManageActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Overlay built by showTipPopup; it is null until first shown. Back navigation, onResume and
     * the tip's dismiss view all close it.
     */
    private PopupWindow tipPopup;
    //为了区分启动页（fromLightApp），返回时回退到首页
    private String fromWhere;

    //控制最新版项目打卡
    private SwitchCompat newCheckinSwitch;

    //智能打卡开关
    private SwitchCompat intelligentSignSwitch;
    private TextView intelligentTitleText;

    /**
     * 提示弹窗显示时先关闭弹窗；否则关闭页面，从轻应用进入时再打开打卡页
     */
    private void handleBackNavigation() {
        // The popup is not focusable, so back presses still reach the activity; this check makes
        // the first press only close the tip.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        } else {
            // Leaves with a slide animation, then opens the check-in page only when the screen was
            // launched with the "fromLightApp" marker, compared ignoring case.
            finishWithAnim(R.anim.in_from_left,
                    R.anim.out_to_right);
            if ("fromLightApp".equalsIgnoreCase(fromWhere)){
                startActivity(new Intent(this, MobileCheckInActivity.class));
            }
        }
    }

    private void showTipPopup() {
        try {
            // Inflated without a parent; both the tip link and its dismiss view send their clicks
            // to this activity's onClick.
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_sign_group_manage_tip, null);
            view.findViewById(R.id.sign_group_set_tip).setOnClickListener(this);
            view.findViewById(R.id.sign_group_set_dismiss).setOnClickListener(this);
            View ivPointer = view.findViewById(R.id.im_pointer);
            ivPointer.startAnimation(createPointerAnimation());
            // Sized to fill the window and anchored at the title bar's top-left with zero offsets,
            // so the tip covers the whole page.
            tipPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tipPopup.setFocusable(false);// 不取得焦点
            // 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
            tipPopup.setBackgroundDrawable(
                    getResources().getDrawable(R.color.transparent));
            // 设置全屏
            Method method = Class.forName("android.widget.PopupWindow").getMethod(
                    "setLayoutInScreenEnabled", new Class[]{boolean.class});
            // setLayoutInScreenEnabled is looked up by reflection and called with true; any
            // failure here or earlier is caught and printed, and the tip is then not shown.
            method.invoke(tipPopup, new Object[]{Boolean.valueOf(true)});
            tipPopup.showAtLocation(getTitleBar(), Gravity.TOP | Gravity.LEFT,
                    0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TranslateAnimation createPointerAnimation() {
        // Moves the pointer vertically from -8 to +6 pixels; REVERSE with INFINITE repeats makes
        // it bob up and down, 250 ms per leg, until the view goes away.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                -8f, 6f);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setDuration(250);
        return translateAnimation;
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        // The loading dialog appears before the async request, and both callbacks dismiss it.
        LoadingDialogHelper.getInstance().showResMessage(this, R.string.please_waiting);
        BindDeviceRequest bindDeviceRequest = new BindDeviceRequest(new RequestCallback() {
            @Override
            protected void onSuccess(Object result) {
                // The result is cast to JSONObject, so the bind request has to deliver a JSON
                // object.
                handleBindResult((JSONObject) result);
            }

            private void handleBindResult(JSONObject result) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (result != null) {
                    // If "data" is missing, the reply counts as a failure and shows the failure
                    // toast; a null result only closes the dialog, with no toast.
                    boolean status = result.optBoolean("data", false);
                    if (status) {
                        ToastUtils.showShortToastById(MobileCheckInManageActivity.this, R.string.sign_bind_success);
                    } else {
                        ToastUtils.showShortToastById(MobileCheckInManageActivity.this, R.string.sign_bind_failed);
                    }
                }
            }

            @Override
            protected void onError(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToastById(MobileCheckInManageActivity.this, R.string.sign_bind_failed);
            }
        });
        RequestManager.getInstance().executeAsync(bindDeviceRequest);
    }

    private void loadIntelligentSignState() {
        // The switch is on only when the server status is 0; a non-empty message is toasted, and a
        // null result turns the switch off. Errors are ignored, so the switch keeps the state the
        // layout gave it.
        PersonalSetQueryRequest request = new PersonalSetQueryRequest(new RequestCallback<AutoSignInStatus>() {
            @Override
            protected void onSuccess(AutoSignInStatus result) {
                if(result!=null){
                    int status = result.getStatus();
                    String msg = result.getMsg();
                    intelligentSignSwitch.setChecked(status==0);
                    if(!StringUtils2.isEmpty(msg)){
                        ToastUtils.showShortToast(MobileCheckInManageActivity.this, msg);
                        return;
                    }
                    return;
                }
                intelligentSignSwitch.setChecked(false);
            }

            @Override
            protected void onError(NetworkException exception) {

            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    private void setIntelligentSign(final boolean isOpen) {
        // Called after the tap has already flipped the switch, so isOpen is the state the user now
        // wants.
        PersonalSetUpdateRequest request = new PersonalSetUpdateRequest(new RequestCallback<AutoSignInStatus>() {
            @Override
            protected void onSuccess(AutoSignInStatus result) {
                // Clears the team tip flag on every successful reply, before its content is
                // checked.
                TeamSettings.setCheckinIntelligentSignTips(false);
                if(result!=null){
                    int status = result.getStatus();
                    String msg = result.getMsg();
                    // The server's status decides the final switch state, by the same rule as
                    // loading: 0 means on.
                    intelligentSignSwitch.setChecked(status==0);
                    if(!StringUtils2.isEmpty(msg)){
                        ToastUtils.showShortToast(MobileCheckInManageActivity.this, msg);
                        return;
                    }
                    return;
                }
                intelligentSignSwitch.setChecked(false);
            }

            @Override
            protected void onError(NetworkException exception) {
                // Puts the switch back to its state before the tap and toasts the error message.
                intelligentSignSwitch.setChecked(!isOpen);
                ToastUtils.showShortToast(MobileCheckInManageActivity.this,exception.getErrorMessage());
            }
        });
        // Set on the request before executeAsync sends it.
        request.setAutomaticSignIn(isOpen);
        RequestManager.getInstance().executeAsync(request);
    }

    private void initViews() {
        // 管理员、配置权限
        if (CurrentUser.get().isAdmin()
                || TeamSettings.getBoolean("CAN_SET_ATTPOINT", false)) {
            // Admins and users with CAN_SET_ATTPOINT get the admin layout. Only admins also get
            // the four extra entries; for the others they are hidden. Group settings is wired for
            // both.
            findViewById(R.id.sign_admin_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_normal_layout).setVisibility(View.GONE);

            if (CurrentUser.get().isAdmin()) {
                findViewById(R.id.sign_more_fuctions_layout)
                        .setOnClickListener(this);
                findViewById(R.id.sign_state_layout).setOnClickListener(this);
                findViewById(R.id.sign_machine_layout).setOnClickListener(this);
                findViewById(R.id.sign_sign_adv_set_layout).setOnClickListener(this);
            } else {
                findViewById(R.id.sign_more_fuctions_layout).setVisibility(View.GONE);
                findViewById(R.id.sign_state_layout).setVisibility(View.GONE);
                findViewById(R.id.sign_machine_layout).setVisibility(View.GONE);
                findViewById(R.id.sign_sign_adv_set_layout).setVisibility(View.GONE);
            }

            findViewById(R.id.sign_group_layout).setOnClickListener(this);
        } else {
            // All other users see only the normal layout.
            findViewById(R.id.sign_admin_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_normal_layout)
                    .setVisibility(View.VISIBLE);
        }

        //新版打卡
        newCheckinSwitch = (SwitchCompat) findViewById(R.id.switch_newcheckin_sign);
        // A click listener, not a checked-change listener, so the stored preference changes only
        // on user taps and not when setChecked below sets the initial state.
        newCheckinSwitch.setOnClickListener(this);

        // The stored choice: the switch handler writes 1 or 2, and the mapping below also handles
        // 0.
        int userNewCheckin = UserPrefs.getUseNewCheckin();

        // 服务器开关
        if (TeamSettings.getAttendanceDarkSwitch() == 0 || TeamSettings.getAttendanceDarkSwitch() == 3) {
            // Dark-switch values 0 and 3 hide the row; for 1 and 2 the switch state is derived
            // from the stored choice.
            findViewById(R.id.rl_newcheckin_sign).setVisibility(View.GONE);
            //开关根据灰度显示checkbox的状态
        } else if (TeamSettings.getAttendanceDarkSwitch() == 1) {
            // Under value 1 the switch is on unless the stored choice is 2; for example, stored 0
            // gives on.
            if (userNewCheckin == 0) {
                newCheckinSwitch.setChecked(true);
            } else if (userNewCheckin == 1) {
                newCheckinSwitch.setChecked(true);
            } else if (userNewCheckin == 2) {
                newCheckinSwitch.setChecked(false);
            }
        } else if (TeamSettings.getAttendanceDarkSwitch() == 2) {
            // Under value 2 the switch is on only when the stored choice is 1; stored 0 gives off.
            // Other stored values leave the layout's state.
            if (userNewCheckin == 0) {
                newCheckinSwitch.setChecked(false);
            } else if (userNewCheckin == 1) {
                newCheckinSwitch.setChecked(true);
            } else if (userNewCheckin == 2) {
                newCheckinSwitch.setChecked(false);
            }
        } else if (TeamSettings.getAttendanceDarkSwitch() == 3) {
            if (userNewCheckin == 0) {
                newCheckinSwitch.setChecked(false);
            } else if (userNewCheckin == 1) {
                newCheckinSwitch.setChecked(true);
            } else if (userNewCheckin == 2) {
                newCheckinSwitch.setChecked(false);
            }
        }

        // Each action is registered for both its admin-layout and normal-layout copy (the _1 ids),
        // and onClick handles each pair the same way.
        findViewById(R.id.sign_remind_layout).setOnClickListener(this);
        findViewById(R.id.shortcut_layout).setOnClickListener(this);
        findViewById(R.id.deviceid_layout).setOnClickListener(this);
        findViewById(R.id.sign_remind_layout_1).setOnClickListener(this);
        findViewById(R.id.shortcut_layout_1).setOnClickListener(this);
        findViewById(R.id.deviceid_layout_1).setOnClickListener(this);
        findViewById(R.id.rl_checkin_sdk_change).setOnClickListener(this);
        findViewById(R.id.rl_checkin_sdk_change_1).setOnClickListener(this);

        //是否开启智能打卡
        if (1 != TeamSettings.getIntSetting("isLocationReporting")) {
            // The intelligent-sign row is shown only when the team setting isLocationReporting
            // equals 1.
            findViewById(R.id.rl_intelligent_sign).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_intelligent_sign).setVisibility(View.VISIBLE);
        }

        intelligentTitleText = (TextView) findViewById(R.id.tv_intelligent_title);
        findViewById(R.id.iv_intelligent_sign_question).setOnClickListener(this);
        intelligentSignSwitch = (SwitchCompat) findViewById(R.id.switch_intelligent_sign);
        // onClick reads the already toggled state and sends it to the server.
        intelligentSignSwitch.setOnClickListener(this);
        findViewById(R.id.rl_sign_show_feature).setOnClickListener(this);
    }

    /**
     * Passes a fromWhere marker, which back navigation checks, and routeToPoint, which makes
     * onCreate open group management straight away.
     */
    public static void start(Context context, String formWhere, boolean routeToPoint) {
        Intent intent = new Intent();
        intent.putExtra("fromWhere", formWhere);
        intent.putExtra("routeToPoint", routeToPoint);
        intent.setClass(context, MobileCheckInManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets showTips, so onAttachedToWindow shows the group-settings tip once.
     */
    public static void start(Context context, boolean showTips) {
        Intent intent = new Intent();
        intent.putExtra("showTips", showTips);
        intent.setClass(context, MobileCheckInManageActivity.class);
        context.startActivity(intent);
    }

    private void showBindConfirm(final String deviceId) {
        // Puts the device id into the message. Cancel has no listener and only closes the dialog;
        // the bind button starts bindDevice.
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, getResources().getString(R.string.kind_tip), getResources().getString(R.string.sign_bind_tip, deviceId),
                getResources().getString(R.string.cancel), null, getResources().getString(R.string.sign_bind), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        bindDevice();
                    }
                }, true, true);

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Uses the same permission check as initViews, so the title matches the layout shown.
        if (CurrentUser.get().isAdmin()
                || TeamSettings.getBoolean("CAN_SET_ATTPOINT", false)) {
            titleBar.setTopTitle(R.string.mobile_checkin_setup);
        } else {
            titleBar.setTopTitle(R.string.mobile_checkin_setting);
        }
        titleBar.setTopTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setTitleBackgroundResource(R.drawable.checkin_homepage_title_bg);
        // Left-button clicks go to this activity's onClick.
        titleBar.setTopLeftClickListener(this);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setSystemStatusBg(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //退出当前页面
        if (requestCode == 10
                && resultCode == 11) {
            // Closes without animation when a screen started with request code 10 returns result
            // code 11.
            finishWithAnim(0, 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 是否显示分组设置的提示
        if (getIntent().getBooleanExtra("showTips", false)) {
            // Clears the extra so that a later attach of this same instance does not show the tip
            // again.
            getIntent().putExtra("showTips", false);
            showTipPopup();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same handling as the title bar's left button.
        handleBackNavigation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left:
                handleBackNavigation();
                break;

            case R.id.sign_group_set_tip: //[提示]跳转到签到分组设置
                // The tip's link opens native group management with true.
                CheckinGroupManageActivity.start(MobileCheckInManageActivity.this, true);
                break;
            case R.id.sign_group_set_dismiss:
                if (tipPopup != null && tipPopup.isShowing()) {
                    tipPopup.dismiss();
                }
                break;

            case R.id.sign_group_layout://[分组设置]
                // Reads CheckInManager's static flags. If the network setting is not effective, it
                // only toasts; if it is enabled, it opens light app "10711"; otherwise it opens
                // native group management with false.
                if (!CheckInManager.networkSetEffective) {
                    ToastUtils.showShortToast(MobileCheckInManageActivity.this,
                            getResources().getString(R.string.sign_set_attendance_networkset_failed));
                } else {
                    if (CheckInManager.networkSetEnabled) {
                        LightAppLauncher.openAppOrUrl(MobileCheckInManageActivity.this, "10711", null);
                    } else {
                        CheckinGroupManageActivity.start(MobileCheckInManageActivity.this, false);
                    }
                }
                break;

            case R.id.sign_state_layout:// 签到状态
                IntentHelper.startActivity2(MobileCheckInManageActivity.this,
                        SignStateManageActivity.class);
                break;

            case R.id.sign_machine_layout:// 签到装置
                // Opens a light app by a fixed id.
                LightAppLauncher.openAppOrUrl(MobileCheckInManageActivity.this, "10612", null);
                break;

            case R.id.sign_sign_adv_set_layout://签到高级设置
                CheckinGroupSetupActivity.start(MobileCheckInManageActivity.this);
                break;

            case R.id.sign_more_fuctions_layout:// 更多日期设置
                // UrlHelper.getNormalUrl turns the relative page path into a full URL, which opens
                // in the in-app web view with a title.
                ActivityUtils.openNewsWebView(MobileCheckInManageActivity.this,
                        UrlHelper.getNormalUrl(moreSetUrl),
                        getResources().getString(
                                R.string.sign_date_manage));
                break;
            case R.id.sign_remind_layout:
            case R.id.sign_remind_layout_1:
                IntentHelper.startActivity2(MobileCheckInManageActivity.this,
                        MobileSignReminderActivity.class);
                break;
            case R.id.shortcut_layout:
            case R.id.shortcut_layout_1:
                // Adds the home-screen shortcut, records that it was added, toasts, tracks the
                // event, then shows the shortcut reminder.
                ShortcutHelper.addCheckInShortcut();
                AppSettings.setAddedSignShortCut(true);
                ToastUtils.showShortToastById(MobileCheckInManageActivity.this,
                        R.string.sign_has_shorcut);
                TrackUtils.reportSimple("sendsignshortcut");
                CheckinRemindHelper.showShortcutRemind(MobileCheckInManageActivity.this);
                break;
            case R.id.deviceid_layout:
            case R.id.deviceid_layout_1:
                // The confirmation dialog shows this device's id; binding starts only if the user
                // confirms.
                showBindConfirm(DeviceInfo2.getInstance().getDeviceId());
                break;
            case R.id.rl_checkin_sdk_change:
            case R.id.rl_checkin_sdk_change_1:
                // Opens the location-provider help screen.
                IntentHelper.startActivity2(MobileCheckInManageActivity.this, MobileCheckInHelpSetting.class);
                break;
            case R.id.switch_newcheckin_sign:
                // The switch has already toggled when the click arrives, so isChecked is the new
                // state: on stores 1, off stores 2, and 0 is never written here.
                if (newCheckinSwitch.isChecked()) {
                    UserPrefs.setUseNewCheckin(1);
                } else {
                    UserPrefs.setUseNewCheckin(2);
                }
                break;
            case R.id.iv_intelligent_sign_question:
                //打开智能打卡引导提示
                ActivityUtils.openNewsWebView(MobileCheckInManageActivity.this,
                        UrlHelper.getNormalUrl(intelligentGuideUrl),
                        getResources().getString(R.string.mobile_check_in_intelligent_sign));
                break;
            case R.id.switch_intelligent_sign:
                if(intelligentSignSwitch.isChecked()){
                    // Tracks "open" or "close" first, then sends the new state; the server's reply
                    // or error then settles the switch.
                    TrackUtils.reportWithLabel("intelligentSignOperation","open");
                }else{
                    TrackUtils.reportWithLabel("intelligentSignOperation","close");
                }
                setIntelligentSign(intelligentSignSwitch.isChecked());
                break;
            case R.id.rl_sign_show_feature:
                // Opens the feature introduction page in the in-app web view.
                ActivityUtils.openNewsWebView(MobileCheckInManageActivity.this,
                        UrlHelper.getNormalUrl(introUrl),
                        getResources().getString(R.string.mobile_check_in_show_feature));
                break;
        }
    }

    /**
     * Relative paths resolved through UrlHelper.getNormalUrl. These fields are set when the object
     * is constructed, so they exist before any click.
     */
    private final String introUrl = "/attendance-mobile/static/intro/index.html";
    private final String moreSetUrl = "/attendance-mobile/static/more-set/index.html";
    private final String intelligentGuideUrl = "/attendancelight/guidance/Intelligent-attendance.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mobile_checkin_manage);

        // May be null when the screen is launched through the showTips overload; the literal-first
        // equalsIgnoreCase in handleBackNavigation still works with null.
        fromWhere = getIntent().getStringExtra("fromWhere");
        boolean isRouteToPoint = getIntent().getBooleanExtra("routeToPoint", false);
        // Group management opens on top before this screen's views are built, and this screen
        // stays underneath it.
        if (isRouteToPoint) {
            CheckinGroupManageActivity.start(this, false);
        }
        initTitleBar(this);
        initViews();
        // Runs after initViews, because its callback writes to intelligentSignSwitch, which is
        // assigned there.
        loadIntelligentSignState();
        CheckInManager.queryNetworkSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the tip whenever the activity resumes, for example on return from group
        // management opened through the tip.
        if (tipPopup != null && tipPopup.isShowing())
            tipPopup.dismiss();
    }

}
