/*
 * Builds a debug settings screen. onCreate inflates the layout, initViews looks up the rows and
 * switches and seeds some of them from stored settings, bindClickListeners sends their clicks to
 * this activity, and checkDebugPhone shows the team-push row for listed phone numbers. A single
 * onClick switches on the view id and either flips a stored flag in AppSettings or UserPrefs,
 * opens another screen, or calls a helper such as polling start or the connection-strategy dialog.
 * The push-message panel reads a string set from AppPrefs, orders the entries by the time stamp in
 * their first 20 characters, and colours part of each entry green. The activity registers with
 * ActivityListenerManager in onCreate and removes itself in onDestroy, and onResume recomputes the
 * x5 status text.
 */
package com.melvenix.android.ui.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.push.ActPushDemoActivity;
import com.melvenix.android.remote.PermissionHolder;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.service.binderpool.BinderPool;
import com.melvenix.android.service.webview.IRemoteWebView;
import com.melvenix.android.ui.DebugDataActivity;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.TrafficMobileBytesActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.checkin.locate.CheckinManager;
import com.galvonex.checkin.locationtrisomic.TrisomicTestActivity;
import com.galvonex.database.DbUpgrader;
import com.galvonex.download2.DownloadTestActivity;
import com.galvonex.im.client.IMClient;
import com.galvonex.language.ChangeLanguageActivity;
import com.galvonex.log.LogActivity;
import com.galvonex.ui.activity.DebugActivity_yimin;
import com.galvonex.ui.activity.app.HybridAppActivity;
import com.galvonex.ui.theme.ActivityListenerManager;
import com.galvonex.utils.DateFormatUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Implements both listener interfaces so one onClick switch handles every bound row; the
 * long-click interface is used only for the push-info text.
 */
public class FindBugsActivity extends SwipeBackActivity implements View.OnClickListener,View.OnLongClickListener, ActivityListenerManager.ActivityListener {

    //推送团队消息提示的测试手机号
    private static String[] testPhoneNumbers = {
            "13800000001","13800000002", "13800000003", "13800000004"
    };

    private RelativeLayout hipalSupportLayout;// 是否支持好友通话

    private RelativeLayout switchThemeLayout;//主题切换
    private RelativeLayout switchLeakCanaryLayout;//LeakCanary模式切换
    private RelativeLayout dynamicAppLayout;//是否使用动态应用
    private RelativeLayout recommendTestLayout;//推荐用户测试
    private RelativeLayout commonAdTestLayout;//广告列表测试
    /**
     * Its click calls PermissionHolder.stopSession, as wired in onClick; go by that case, not by
     * the field name.
     */
    private RelativeLayout notificationSettingLayout;
    private RelativeLayout downloadLayout;//下载测试
    /**
     * Its click starts a check-in sign-in through CheckinManager and then opens
     * TrisomicTestActivity.
     */
    private RelativeLayout newCheckinLayout;

    /**
     * Shows the stored push messages; it is hidden while receiving is off, and a long press on it
     * offers to clear them.
     */
    private TextView teamPushInfoText;
    /**
     * Rewritten in initViews, onResume and toggleX5; the text joins an x5 load result with the
     * label of the action that reverses the current state.
     */
    private TextView x5StatusText; //x5状态
    private RelativeLayout debugDataLayout;//跳转调试数据界面
    private SwitchCompat pushTeamRemindSwitch;//推送团队消息提示开关
    private SwitchCompat leakCanarySwitch; //leakCanary开关
    private SwitchCompat groupListSwitch; //群聊接口版本
    private SwitchCompat newCheckinGroupListSwitch; //签到群聊页面
    /**
     * Reads ServerConfig.host once, when the activity is constructed; the layout_debug_case_h5
     * click appends the current user's open_eid to it.
     */
    private String changeTeamUrl = ServerConfig.host + "/manage/changeTeam/index.html?eid=";

    private View mentionTipsView;//@提醒调试界面

    private RelativeLayout dbEncryptLayout;//数据库是否加密
    private RelativeLayout v9InitAnimLayout;//初始化动画开关
    private SwitchCompat dbEncryptSwitch;
    private SwitchCompat v9InitAnimSwitch;
    private SwitchCompat fullStatusBarSwitch;
    /**
     * Gates the prefetch switch: onClick stores the prefetch setting only while this switch is
     * checked.
     */
    private SwitchCompat multiProcessSwitch; //多进程开关
    private SwitchCompat prefetchSwitch;
    private RelativeLayout pushSettingLayout; //推送设置测试
    private RelativeLayout locateSettingLayout; //定位测试
    private RelativeLayout pushTeamRemindLayout; //推送团队消息提示按钮
    private RelativeLayout mobileBytesLayout;
    /**
     * Its click calls PermissionHolder.enableOption.
     */
    private RelativeLayout accessibilitySettingLayout;
    /**
     * Its click calls PermissionHolder.startSession.
     */
    private RelativeLayout autoRunSettingLayout;

    /**
     * Its click runs openJsBridgeTest, which opens the bundled asset page js/index.html.
     */
    private RelativeLayout jsBridgeLayout;

    //调试用例H5
    private RelativeLayout debugCaseH5Layout;

    /**
     * Its click runs toggleNewWebview, which flips the simple-WebView setting; go by the onClick
     * case, not by the field name.
     */
    private RelativeLayout imageProcessLayout;
    /**
     * Its click runs toggleRemoteWebview.
     */
    private RelativeLayout remoteWebviewLayout;
    /**
     * Its click runs toggleX5 and updates x5StatusText.
     */
    private RelativeLayout jsWebViewX5Layout;
    /**
     * Its click flips the stored prefetch-debug flag from its stored value, not from the switch's
     * checked state.
     */
    private SwitchCompat prefetchDebugSwitch;
    private View newChatView;
    private RelativeLayout languageLayout;
    private RelativeLayout logLayout;
    private SwitchCompat customCameraSwitch;
    /**
     * Its click opens showConnectionStrategyDialog.
     */
    private View useMarsView;

    /**
     * Must run after initViews, which assigns every field used here; the websocket, full status
     * bar and custom camera rows are looked up on the spot with findViewById instead.
     */
    private void bindClickListeners() {
        mentionTipsView.setOnClickListener(this);
        multiProcessSwitch.setOnClickListener(this);
        accessibilitySettingLayout.setOnClickListener(this);
        autoRunSettingLayout.setOnClickListener(this);
        notificationSettingLayout.setOnClickListener(this);
        pushSettingLayout.setOnClickListener(this);
        locateSettingLayout.setOnClickListener(this);
        pushTeamRemindLayout.setOnClickListener(this);
        teamPushInfoText.setOnLongClickListener(this);
        mobileBytesLayout.setOnClickListener(this);
        pushTeamRemindSwitch.setOnClickListener(this);
        jsBridgeLayout.setOnClickListener(this);
        imageProcessLayout.setOnClickListener(this);
        remoteWebviewLayout.setOnClickListener(this);
        hipalSupportLayout.setOnClickListener(this);
        jsWebViewX5Layout.setOnClickListener(this);
        switchThemeLayout.setOnClickListener(this);

        debugDataLayout.setOnClickListener(this);
        debugCaseH5Layout.setOnClickListener(this);
        leakCanarySwitch.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) must come after it;
        // the non-clickable switch then lets taps fall through to its row, whose onClick case
        // flips the switch and the stored flag together.
        leakCanarySwitch.setClickable(false);
        switchLeakCanaryLayout.setOnClickListener(this);
        recommendTestLayout.setOnClickListener(this);
        prefetchSwitch.setOnClickListener(this);
        dbEncryptLayout.setOnClickListener(this);
        v9InitAnimLayout.setOnClickListener(this);
        // Same pattern for these switches: not clickable, checked from the stored setting, and
        // toggled by their row's onClick case, which then writes the switch state back.
        dbEncryptSwitch.setClickable(false);
        dbEncryptSwitch.setChecked(AppSettings.isEncryptDbEnable());
        v9InitAnimSwitch.setClickable(false);
        v9InitAnimSwitch.setChecked(AppSettings.isEnableV9());
        fullStatusBarSwitch.setClickable(false);
        fullStatusBarSwitch.setChecked(AppSettings.isEnableFullStatusBar());
        customCameraSwitch.setClickable(false);
        customCameraSwitch.setChecked(AppSettings.isEnableCustomCamera());

        findViewById(R.id.layout_websocket).setOnClickListener(this);
        findViewById(R.id.layout_full_statusbar).setOnClickListener(this);
        findViewById(R.id.layout_custom_camera).setOnClickListener(this);
        newChatView.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        logLayout.setOnClickListener(this);
        groupListSwitch.setOnClickListener(this);
        // A missing key reads as true here, the same default the group_list_switch case uses;
        // change both together.
        groupListSwitch.setChecked(AppSettings.getBoolean("group_list_v3", true));
        newCheckinGroupListSwitch.setOnClickListener(this);
        // A missing key reads as false, the same default the newcheckin_group_list_switch case
        // uses.
        newCheckinGroupListSwitch.setChecked(AppSettings.getBoolean("newcheckin_group_list", false));
        downloadLayout.setOnClickListener(this);
        newCheckinLayout.setOnClickListener(this);
        prefetchDebugSwitch.setOnClickListener(this);
        useMarsView.setOnClickListener(this);
    }

    /**
     * 显示推送过来的信息中包含bpm.content的数据
     */
    private void showTeamPushInfo() {
        // Each stored entry is expected to begin with a 20-character time stamp that
        // DateFormatUtils.getDateFormat() can parse; the whole entry, stamp included, is appended
        // as it stands.
        String msgContent;
        //从设置里获取保存的push消息
        Set<String> otherSet = AppPrefs.getInstance().getStringSet("team_push_info");
        ArrayList<String> setList = new ArrayList<>();
        // A missing set and an empty one both show the not-received message.
        if (otherSet == null || otherSet.size() == 0) {
            msgContent = CursorUtils.getStringById(R.string.not_recieve_yzj_push_message);
            teamPushInfoText.setText(msgContent);
        } else {
            msgContent = CursorUtils.getStringById(R.string.last_10_message_from_yzj) + "\n";
            setList.addAll(otherSet);
            String timeString = null;
            // timeDouble[i] holds the epoch milliseconds of entry i; an entry whose stamp fails to
            // parse keeps 0.0, so it sorts before every entry with a later stamp.
            double[] timeDouble = new double[setList.size()];
            for (int i = 0; i < setList.size(); i++) {
                try {
                    timeString = setList.get(i).substring(0, 20);
                    timeDouble[i] = DateFormatUtils.getDateFormat().parse(timeString).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Ascending order, so messages are appended oldest first.
            Arrays.sort(timeDouble); //排序后的时间串
            // For each sorted time, scans every entry and appends those whose stamp matches it.
            // Entries sharing a stamp put that time in timeDouble more than once, and the contains
            // check stops a second append. Example: stamps A, A, B give timeDouble [A, A, B]; i=0
            // appends both A entries, i=1 finds both already present, i=2 appends B.
            for (int i = 0; i < setList.size(); i++) {
                for (int j = 0; j < setList.size(); j++) {
                    try {
                        timeString = setList.get(j).substring(0, 20);
                        //按时间先后拼接消息，已拼接过的跳过
                        if (DateFormatUtils.getDateFormat().parse(timeString).getTime() == timeDouble[i] && !msgContent.contains(setList.get(j))) {
                            msgContent += setList.get(j);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // temp is a scratch copy whose markers are overwritten one at a time, so each indexOf
            // finds the next occurrence, while ss keeps the original text to carry the spans.
            String temp = new String(msgContent);
            SpannableString ss = new SpannableString(msgContent);
            // One slot per entry; a slot for which no marker remains keeps 0.
            int[] indexs = new int[setList.size()];
            //将每个"bpm.content"前28位开始的日期部分标注为绿色
            for (int i = 0; i < indexs.length; i++) {
                if (temp.indexOf("bpm.content") != -1) {
                    // The coloured range starts 28 characters before the marker; the replacement
                    // has the same 11-character length as "bpm.content", so offsets of later
                    // markers in temp still match the original text.
                    indexs[i] = (temp.indexOf("bpm.content")) - 28;
                    temp = temp.replaceFirst("bpm.content", "xxxxxxxxxxx");
                }
            }
            for (int j = 0; j < indexs.length; j++) {
                // Colours 27 characters from each start, end exclusive. Example: a marker at
                // offset 40 gives a start of 12, and offsets 12 to 38 turn green.
                if (indexs[j] + 27 >= 0) ss.setSpan(new ForegroundColorSpan(Color.GREEN), indexs[j], indexs[j] + 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            teamPushInfoText.setText(ss);
        }
    }

    /**
     * 显示清理收到推送信息的弹框
     */
    private void showClearPushInfoDialog() {
        String title = CursorUtils.getStringById(R.string.checkin_sign_reminder_delete_dialog_title);
        String message = CursorUtils.getStringById(R.string.sure_clear_yzj_team_message);
        String btnOkStr = CursorUtils.getStringById(R.string.btn_dialog_ok);
        String btnCancelStr = CursorUtils.getStringById(R.string.timeline_menu_cancel);
        DialogUtils.showDialog(FindBugsActivity.this, title, message, btnCancelStr, null, btnOkStr, new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Hides the text and empties the set returned for the key before the key is
                // overwritten.
                teamPushInfoText.setVisibility(View.GONE);
                Set<String> pushInfoSet = AppPrefs.getInstance().getStringSet("team_push_info");
                if (pushInfoSet != null) {
                    pushInfoSet.clear();
                }
                // Stores null under the key; showTeamPushInfo treats a null set like an empty one.
                AppPrefs.getInstance().putStringSet("team_push_info", null);
            }
        });
    }

    //根据是否接收云之家推送消息刷新开关和消息显示
    private void refreshPushTeamRemind() {
        // Both the switch and the text follow the stored UserPrefs choice, so any checked state
        // the switch's own click produced is overwritten here.
        boolean receivePushMessageChoice = UserPrefs.isReceivePushMessageChoice();
        if (receivePushMessageChoice) {
            pushTeamRemindSwitch.setChecked(true);
            teamPushInfoText.setVisibility(View.VISIBLE);
            // Rebuilds the message text from storage each time it is shown.
            showTeamPushInfo();
        } else {
            pushTeamRemindSwitch.setChecked(false);
            teamPushInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * 判断当前用户是否为测试人员，若是则将推送团队消息提示功能按钮显示出来
     */
    private void checkDebugPhone() {
        // A null bound phone returns early and leaves the row's visibility unchanged.
        String bindPhone = UserPrefs.getBindPhone();
        if (bindPhone == null) {
            return;
        }
        // The loop keeps going after a match; the four listed numbers differ, so at most one
        // refresh runs.
        for (int i = 0; i < testPhoneNumbers.length; i++) {
            if (testPhoneNumbers[i].equals(bindPhone)) {
                pushTeamRemindLayout.setVisibility(View.VISIBLE);
                refreshPushTeamRemind();
            }
        }
    }

    /**
     * Opens the bundled asset page in one of three ways, picked by two AppSettings flags in order:
     * through the remote WebView binder, in HybridAppActivity, or in NewsWebViewActivity.
     */
    private void openJsBridgeTest() {
        Intent intent = new Intent();

        if (AppSettings.isRemoteWebViewEnable()) {
            // The callback casts whatever binder connect hands back to IRemoteWebView, so a binder
            // of another type would fail with a ClassCastException.
            BinderPool.connect(0, new BinderPool.BinderCallback() {
                @Override
                public void onResult(Object binder) {
                    openRemoteWebView((IRemoteWebView) binder);
                }

                public void openRemoteWebView(IRemoteWebView binder) {
                    try {
                        // A RemoteException from the other process is only printed, and the page
                        // is not opened locally instead.
                        binder.openLightApp(null, null, "file:///android_asset/js/index.html", null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The remote flag takes precedence; the simple-WebView flag only matters when remote
            // mode is off.
            if (AppSettings.isSimpleWebViewEnable()) {
                intent.setClass(this, HybridAppActivity.class);
            } else {
                intent.setClass(this, NewsWebViewActivity.class);
            }
            intent.putExtra("webviewUrl", "file:///android_asset/js/index.html");
            startActivity(intent);
        }
    }

    private void toggleRemoteWebview() {
        // Stores the inverse of the current flag; the toast text is built from !isSingleProcess,
        // the value just stored.
        final boolean isSingleProcess = AppSettings.isRemoteWebViewEnable();

        AppSettings.setRemoteWebViewEnable(!isSingleProcess);

        ToastUtils.showShortToast(getBaseContext(),
                CursorUtils.getStringById(R.string.about_findbugs_remote_webview)
                        + "  " + (!isSingleProcess ? CursorUtils.getStringById(R.string.open) : CursorUtils.getStringById(R.string.close)) + ")");
    }

    private void toggleNewWebview() {
        // Stores the inverse of the current flag and toasts the value just stored.
        final boolean isOldWebview = AppSettings.isSimpleWebViewEnable();

        AppSettings.setSimpleWebViewEnable(!isOldWebview);

        ToastUtils.showShortToast(getBaseContext(),
                CursorUtils.getStringById(R.string.new_webview_already)
                        + (!isOldWebview ? CursorUtils.getStringById(R.string.open) : CursorUtils.getStringById(R.string.close)) + ")");
    }

    private void toggleX5() {
        // The current state is read from TeamSettings.canUseFeature() while the new value goes to
        // AppSettings.setX5Enable, so the toast and label describe the inverse of that read.
        final boolean isOldWebview = TeamSettings.canUseFeature();
        AppSettings.setX5Enable(!isOldWebview);
        ToastUtils.showShortToast(getBaseContext(),
                CursorUtils.getStringById(R.string.x5_already)
                        + (!isOldWebview ? CursorUtils.getStringById(R.string.open) : CursorUtils.getStringById(R.string.close)) + ")");
        // The label names the action opposite to the new state: right after enabling it offers
        // closing, matching the choice made in initViews.
        x5StatusText.setText(!isOldWebview ? CursorUtils.getStringById(R.string.close_x5_webclient) : CursorUtils.getStringById(R.string.open_x5_webclient));

    }

    private void toggleFriendCall() {
        // disablePalCalls holds the current stored value, and the stored value becomes its
        // inverse.
        final boolean disablePalCalls = AppSettings.isHiPalSportEnable();

        AppSettings.setHiPalSportEnable(!disablePalCalls);

        ToastUtils.showShortToast(getBaseContext(),
                CursorUtils.getStringById(R.string.friend_call) + (!disablePalCalls ? CursorUtils.getStringById(R.string.open) : CursorUtils.getStringById(R.string.close)) + ")");
    }

    private void showConnectionStrategyDialog() {
        // An item's position is the value stored by setUseMarsSetting: 0 follows the rollout
        // setting, 1 enables websocket, 2 enables mars, so reordering the items changes what saved
        // values mean.
        final String[] items = new String[]{"跟随灰度设置", "启用websocket", "启用mars"};
        final int currentStrategy = AppSettings.getUseMarsSetting();

        new AlertDialog.Builder(this)
                .setTitle("设置连接策略 (切换会重启应用)")
                .setSingleChoiceItems(items, currentStrategy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Picking the item already selected only dismisses; any other choice
                        // stores its index and restarts the app through ServerConfig.restartApp.
                        if (which != currentStrategy) {
                            AppSettings.setUseMarsSetting(which);
                            ServerConfig.restartApp(MelvenixApplication.getContext());
                        }
                    }
                })
                .setNegativeButton(CursorUtils.getStringById(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Looks up the views and seeds the LeakCanary, multi-process, prefetch and prefetch-debug
     * switches from stored settings; the other switches are seeded in bindClickListeners.
     */
    private void initViews() {

        mentionTipsView = findViewById(R.id.layout_mention_tips);//@提醒调试界面
        recommendTestLayout = (RelativeLayout) findViewById(R.id.layout_recommend_test);//推荐用户测试
        commonAdTestLayout = (RelativeLayout) findViewById(R.id.layout_commonad_test);//广告列表测试
        dynamicAppLayout = (RelativeLayout) findViewById(R.id.layout_dync_app);//动态应用
        dynamicAppLayout.setVisibility(View.GONE);
        accessibilitySettingLayout = (RelativeLayout) findViewById(R.id.layout_accessibilitysetting);
        autoRunSettingLayout = (RelativeLayout) findViewById(R.id.layout_autorunsetting);
        notificationSettingLayout = (RelativeLayout) findViewById(R.id.layout_notificationsetting);

        pushSettingLayout = (RelativeLayout) findViewById(R.id.layout_pushsetting);
        locateSettingLayout = (RelativeLayout) findViewById(R.id.layout_locatesetting);
        pushTeamRemindLayout = (RelativeLayout) findViewById(R.id.layout_push_team_remind);
        teamPushInfoText = (TextView) findViewById(R.id.tv_team_push_info);
        pushTeamRemindSwitch = (SwitchCompat) findViewById(R.id.iv_push_team_remind);
        mobileBytesLayout = (RelativeLayout) findViewById(R.id.layout_mobilebytes);

        jsBridgeLayout = (RelativeLayout) findViewById(R.id.layout_jsbridge);
        imageProcessLayout = (RelativeLayout) findViewById(R.id.layout_image_process);
        remoteWebviewLayout = (RelativeLayout) findViewById(R.id.layout_remote_webview);
        hipalSupportLayout = (RelativeLayout) findViewById(R.id.layout_hipal_support);
        jsWebViewX5Layout = (RelativeLayout) findViewById(R.id.layout_jswebview_x5);

        debugCaseH5Layout = (RelativeLayout) findViewById(R.id.layout_debug_case_h5);
        x5StatusText = (TextView) findViewById(R.id.jsbridge_test_x5);

        debugDataLayout = (RelativeLayout) findViewById(R.id.layout_debug_data);

        switchThemeLayout = (RelativeLayout) findViewById(R.id.layout_switch_theme_mode);

        switchLeakCanaryLayout = (RelativeLayout) findViewById(R.id.layout_switch_leakcanary_mode);
        leakCanarySwitch = (SwitchCompat) findViewById(R.id.sw_leakcanary_mode);

        groupListSwitch = (SwitchCompat) findViewById(R.id.group_list_switch);
        downloadLayout = (RelativeLayout) findViewById(R.id.layout_download);
        newCheckinLayout = (RelativeLayout) findViewById(R.id.layout_newcheckin);
        newCheckinGroupListSwitch = (SwitchCompat) findViewById(R.id.newcheckin_group_list_switch);

        // x5Status is the label of the action that reverses the current feature state.
        String x5Status = TeamSettings.canUseFeature() ? CursorUtils.getStringById(R.string.close_x5_webclient) : CursorUtils.getStringById(R.string.open_x5_webclient);

        // Joins the SessionConfig.isReady result with that label; onResume recomputes the same
        // string.
        x5StatusText.setText((com.melvenix.android.config.SessionConfig.isReady ? CursorUtils.getStringById(R.string.xs_success) : CursorUtils.getStringById(R.string.x5_fail)) + x5Status);

        boolean leakcanaryEnabled = AppSettings.isLeakcanaryEnable();
        leakCanarySwitch.setChecked(leakcanaryEnabled);

        dbEncryptLayout = (RelativeLayout) findViewById(R.id.layout_db_encrypt);
        v9InitAnimLayout = (RelativeLayout) findViewById(R.id.layout_v9_init_anim);
        dbEncryptSwitch = (SwitchCompat) findViewById(R.id.sw_db_encrypt);
        v9InitAnimSwitch = (SwitchCompat) findViewById(R.id.sw_v9_init_anim);
        fullStatusBarSwitch = (SwitchCompat) findViewById(R.id.sw_full_statusbar);
        newChatView = findViewById(R.id.layout_new_chat);
        languageLayout = (RelativeLayout) findViewById(R.id.layout_language);
        logLayout = (RelativeLayout) findViewById(R.id.layout_log);
        multiProcessSwitch = (SwitchCompat) findViewById(R.id.multi_process_switch);

        boolean isUseMultiProcess = AppSettings.isMultiProcessEnabled();
        multiProcessSwitch.setChecked(isUseMultiProcess);
        prefetchSwitch = (SwitchCompat) findViewById(R.id.prefetch_switch);

        boolean isPrefetch = AppSettings.isPreFetchEnabled();
        prefetchSwitch.setChecked(isPrefetch);
        prefetchDebugSwitch = (SwitchCompat) findViewById(R.id.prefetch_debug_switch);//开启预拉取功能
        prefetchDebugSwitch.setChecked(AppSettings.isPreFetchDebug());
        useMarsView = findViewById(R.id.layout_use_mars);

        customCameraSwitch = (SwitchCompat) findViewById(R.id.sw_custom_camera);
        // The test row is wired here rather than in bindClickListeners; its onClick case opens
        // DebugActivity_yimin.
        findViewById(R.id.layout_test).setOnClickListener(this);

    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Hides the right button, and the left button only finishes this activity.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.contact_hide_setting);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FindBugsActivity.this.finish();
            }
        });
        //仅该团队可通过连续点击标题切换登录设备校验
        String eid = CurrentUser.get().open_eid;
        // The title gets a click handler only when the current user's open_eid equals this
        // literal.
        if ("10109".equals(eid)) {
            titleBar.setTitleClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acts only when OsInfo.isMultiClick reports a burst of clicks for the
                    // arguments given; each burst flips the skip-device-check flag.
                    if (OsInfo.isMultiClick(v, 10, 2000)) {
                        boolean state = !AppSettings.isLoginSkipAuthDevice();
                        AppSettings.setLoginSkipAuthDevice(state);
                        // Reads the flag back after writing it, so the toast reports the stored
                        // value: skipping turned on means the device check is closed.
                        if (AppSettings.isLoginSkipAuthDevice()) {
                            ToastUtils.showShortToast(
                                    FindBugsActivity.this,
                                    CursorUtils.getStringById(R.string.close_login_device_check));
                        } else {
                            ToastUtils.showShortToast(
                                    FindBugsActivity.this,
                                    CursorUtils.getStringById(R.string.open_login_device_check));
                        }
                    }
                }
            });
        }
    }


    /**
     * Dispatches on the view id; each case flips a stored flag, opens another screen, or calls a
     * helper.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_use_mars:
                showConnectionStrategyDialog();
                break;
            case R.id.layout_mention_tips:
                // Sets the static IMClient polling flag before starting GetUnreadService with the
                // application context.
                IMClient.FORCE_OPEN_POLLING = true;
                GetUnreadService.startService(MelvenixApplication.getContext());
                ToastUtils.showShortToast(MelvenixApplication.getContext(), "start polling success");
                break;
            case R.id.multi_process_switch:
                // A SwitchCompat toggles itself before its click listener runs, so isChecked()
                // here is already the new value.
                AppSettings.setMultiProcess(multiProcessSwitch.isChecked());
                break;
            case R.id.prefetch_switch:
                // The prefetch value is stored only while multi-process is on; otherwise only a
                // toast is shown.
                if (!multiProcessSwitch.isChecked()) {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), getString(R.string.please_open_multi_process));
                    break;
                }
                AppSettings.setPreFetch(prefetchSwitch.isChecked());
                break;
            case R.id.prefetch_debug_switch://开启动态应用预拉取功能
                // Flipped from the stored value, independent of the switch's checked state.
                boolean hasOpen = AppSettings.isPreFetchDebug();
                AppSettings.setPreFetchDebug(!hasOpen);
                break;
            case R.id.layout_recommend_test:
                // recommend request test
                boolean hadSetRecommendContact = AppSettings.isRecommendShowContact();
                String hint;
                // Each click flips the stored flag and toasts the mode just entered.
                if (hadSetRecommendContact) {
                    hint = CursorUtils.getStringById(R.string.normal_type);
                    AppSettings.setRecommendShowContact(false);
                } else {
                    hint = CursorUtils.getStringById(R.string.force_show_contacts);
                    AppSettings.setRecommendShowContact(true);
                }
                ToastUtils.showShortToast(this, hint);
                break;
            case R.id.layout_accessibilitysetting:
                //进入无障碍模式
                PermissionHolder.getInstance().enableOption();
                break;
            case R.id.layout_notificationsetting:
                PermissionHolder.getInstance().stopSession();
                break;
            case R.id.layout_autorunsetting:
                PermissionHolder.getInstance().startSession();
                break;
            case R.id.layout_pushsetting:
                IntentHelper.startActivity2(this, PushSettingActivity.class);
                break;
            case R.id.layout_mobilebytes:
                IntentHelper.startActivity2(this, TrafficMobileBytesActivity.class);
                break;
            case R.id.layout_locatesetting:
                IntentHelper.startActivity2(this, LocateSettingActivity.class);
                break;
            //推送团队消息提示的点击事件
            case R.id.layout_push_team_remind: {
                // The row and the switch run the same steps: flip the stored choice, then let
                // refreshPushTeamRemind redraw the switch and the text.
                boolean receivePushMessageChoice = UserPrefs.isReceivePushMessageChoice();
                UserPrefs.setReceivePushMessageChoice(receivePushMessageChoice ? false : true);
                refreshPushTeamRemind();
                break;
            }

            case R.id.iv_push_team_remind: {
                boolean receivePushMessageChoice = UserPrefs.isReceivePushMessageChoice();
                UserPrefs.setReceivePushMessageChoice(receivePushMessageChoice ? false : true);
                refreshPushTeamRemind();
                break;
            }

            case R.id.layout_websocket:
                IntentHelper.startActivity2(this, ActPushDemoActivity.class);
                break;
            case R.id.layout_jsbridge:
                openJsBridgeTest();
                break;
            case R.id.layout_jswebview_x5:
                toggleX5();
                break;
            case R.id.layout_image_process:
                toggleNewWebview();
                break;
            case R.id.layout_remote_webview:
                toggleRemoteWebview();
                break;
            case R.id.layout_hipal_support:
                toggleFriendCall();
                break;

            //跳转调试数据界面
            case R.id.layout_debug_data:
                IntentHelper.startActivity2(this, DebugDataActivity.class);
                break;

            //调试用例H5
            case R.id.layout_debug_case_h5:
                CurrentUser user = CurrentUser.get();
                String eid = user.open_eid;

                // Appends the current user's open_eid to the URL built at construction.
                ActivityUtils.openNewsWebView(this, changeTeamUrl + eid, getResources().getString(R.string.menu_left_create_team));
                break;

            //是否开启leakCanary
            case R.id.layout_switch_leakcanary_mode:
            case R.id.sw_leakcanary_mode:
                // The row and the switch share this case; the switch is not clickable, so the code
                // flips it by hand and stores the new value.
                if (leakCanarySwitch.isChecked()) {
                    leakCanarySwitch.setChecked(false);
                    AppSettings.setLeakcanaryEnable(false);
                } else {
                    leakCanarySwitch.setChecked(true);
                    AppSettings.setLeakcanaryEnable(true);
                }
                break;

            //数据库是否加密
            case R.id.layout_db_encrypt:
                // On devices DbUpgrader flags, the toast is shown and the method returns before
                // the switch or the setting changes.
                if (DbUpgrader.isSpecialDevice()) {
                    ToastUtils.showShortToast(this, "该设备不支持数据库加密");
                    return;
                }
                // Toggles first, then stores the switch's new state, so the switch and the setting
                // agree.
                dbEncryptSwitch.toggle();
                AppSettings.setEncryptDbEnable(dbEncryptSwitch.isChecked());
                ToastUtils.showShortToast(this, CursorUtils.getStringById(R.string.already_change) + (dbEncryptSwitch.isChecked()?CursorUtils.getStringById(R.string.encryption):CursorUtils.getStringById(R.string.unencryption)) + CursorUtils.getStringById(R.string.restart_work));
                break;
            case R.id.layout_language:
                ChangeLanguageActivity.start2(this);
                break;
            case R.id.layout_log:
                LogActivity.launch(this);
                break;
            case R.id.layout_v9_init_anim:
                // These switches were made non-clickable in bindClickListeners, so the row flips
                // them and stores the new state.
                v9InitAnimSwitch.toggle();
                AppSettings.setEnableV9(v9InitAnimSwitch.isChecked());
                break;
            case R.id.layout_full_statusbar:
                fullStatusBarSwitch.toggle();
                AppSettings.setEnableFullStatusBar(fullStatusBarSwitch.isChecked());
                break;
            case R.id.group_list_switch:
                // The default true must match the one in bindClickListeners; the stored value is
                // flipped from its own prior value, and the toast names the state being entered.
                boolean isV3 = AppSettings.getBoolean("group_list_v3", true);
                ToastUtils.showShortToast(MelvenixApplication.getContext(), !isV3 ? "开启v3接口" : "关闭v3接口");
                AppSettings.putBoolean("group_list_v3", !isV3);
                break;
            case R.id.layout_download:
                IntentHelper.startActivity2(this, DownloadTestActivity.class);
                break;
            case R.id.layout_newcheckin:
                // Starts a check-in sign-in, passing this activity twice, then opens the test
                // screen without waiting for the sign-in.
                CheckinManager.getInstance().signIn(this, this, true);
                IntentHelper.startActivity2(this, TrisomicTestActivity.class);
                break;

            case R.id.newcheckin_group_list_switch:
                // The default false must match the one in bindClickListeners; the stored value is
                // flipped from its own prior value.
                boolean isNewCheckinList = AppSettings.getBoolean("newcheckin_group_list", false);
                AppSettings.putBoolean("newcheckin_group_list", !isNewCheckinList);
                break;
            case R.id.layout_test:
                startActivity(new Intent(this,DebugActivity_yimin.class));
                break;
            case R.id.layout_custom_camera:
                customCameraSwitch.toggle();
                AppSettings.setEnableCustomCamera(customCameraSwitch.isChecked());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initViews finds views, and initViews must
        // assign the fields before bindClickListeners and checkDebugPhone use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_findbugs);
        initTitleBar(this);
        initViews();
        bindClickListeners();
        checkDebugPhone();//测试手机号
        // Undone by removeListener in onDestroy.
        ActivityListenerManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityListenerManager.removeListener(this);
    }

    /**
     * 长按清除云之家团队消息
     */
    @Override
    public boolean onLongClick(View view) {
        // Returns false, so the long press is not reported as consumed.
        showClearPushInfoDialog();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the x5 line built in initViews, so it reflects settings changed while the
        // activity was in the background.
        String x5Status = TeamSettings.canUseFeature() ? CursorUtils.getStringById(R.string.close_x5_webclient) : CursorUtils.getStringById(R.string.open_x5_webclient);
        x5StatusText.setText((com.melvenix.android.config.SessionConfig.isReady ? CursorUtils.getStringById(R.string.xs_success) : CursorUtils.getStringById(R.string.x5_fail)) + x5Status);
    }
}
