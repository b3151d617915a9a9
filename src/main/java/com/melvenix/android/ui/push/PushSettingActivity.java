/*
 * Shows a diagnostic screen with device, OS, client, network and push details, and lets the user
 * change the push channel or send feedback. onCreate builds the title bar, then initViews finds
 * every view, fills the labels and loads the public accounts. setListeners then wires the two
 * clickable rows to onClick. Picking a channel stores it through MelvenixPushManager and
 * re-registers push at once. Feedback opens a chat with the feedback account and passes a text
 * summary of the screen's labels as a share object.
 */
package com.melvenix.android.ui.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.DeviceUtils;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.group.GroupInfo;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.chat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设置。
 */
public class PushSettingActivity extends SwipeBackActivity implements
        View.OnClickListener {

    private TextView pushSelectText, deviceModelText, androidVersionText, networkModelText, clientVersionText, userIdText,channelIdText,pushDesignText;
    private RelativeLayout pushDesignLayout;
    /**
     * Loaded once in initViews; openFeedbackChat searches it for the feedback account.
     */
    private List<GroupInfo> publicAccounts;
		/**
		 * Holds the single summary string handed to ChatActivity; rebuilt on each startChat.
		 */
		private ArrayList<Object> shareObjects;
    private TextView feedbackView,networkStatusText;


    private void setListeners() {
        pushDesignLayout.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
    }

    private void fillDeviceInfo() {
        deviceModelText.setText(CursorUtils.getString(R.string.push_setting_tv_device_model_text) + DeviceUtils.getDeviceModel());
        androidVersionText.setText(CursorUtils.getString(R.string.android_version) + OsInfo.getAndroidVersion());
        clientVersionText.setText(CursorUtils.getString(R.string.push_setting_tv_client_version_text) + CursorUtils.AppInfo.getVersionName());
        networkModelText.setText(CursorUtils.getString(R.string.push_setting_tv_network_model_text) + OsInfo.getNetworkType(this));
        // Copies pushSelectText, so that label must already be set, as initViews does before
        // calling this.
        pushDesignText.setText(CursorUtils.getString(R.string.push_setting_tv_pushdesign_text) + pushSelectText.getText().toString());
        // Shows the device token currently in use, under a "userId:" label.
        userIdText.setText("userId:" + MelvenixPushManager.getUseDeviceToken());
    }

    /**
     * The dialog's item order must match both the switch on the stored type and the one on which:
     * 0 default, 1 XiaoMi, 2 HuaWei, 3 GalvoNex. An empty or unknown stored type checks item 0.
     */
    private void showPushChoiceDialog() {
        int checkedItem = 0;
        // Item 0 names the rule result; on a Huawei device, for example, it ends with "(HuaWei)".
        final String[] items = new String[]{CursorUtils.getString(R.string.use_default_push) +String.format(Locale.US, "(%s)", MelvenixPushManager.getRulePushType()), CursorUtils.getString(R.string.open_mi_push)
                , CursorUtils.getString(R.string.open_huawei_push) ,CursorUtils.getString(R.string.open_yzj_push)};
        String localPushType = MelvenixPushManager.getLocalPushType();
        switch (localPushType){
            case MelvenixPushManager.PUSH_TYPE_XIAOMI:
                checkedItem = 1;
                break;
            case MelvenixPushManager.PUSH_TYPE_HW:
                checkedItem = 2;
                break;
            case MelvenixPushManager.PUSH_TYPE_YZJ:
                checkedItem = 3;
            break;
        }
        new AlertDialog.Builder(this).setTitle(CursorUtils.getString(R.string.push_program))
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved, announced in a toast and shown in both push labels,
                        // and registerPush runs at once with the new setting. Item 0 stores an
                        // empty type, which registerPush treats as no manual choice and resolves
                        // by the device rule.
                        switch (which) {
                            case 0:
                                MelvenixPushManager.setLocalPushType("");
                                ToastUtils.showShortToast(PushSettingActivity.this, CursorUtils.getString(R.string.change_2_def_push));
                                break;
                            case 1:
                                MelvenixPushManager.setLocalPushType(MelvenixPushManager.PUSH_TYPE_XIAOMI);
                                ToastUtils.showShortToast(PushSettingActivity.this, CursorUtils.getString(R.string.change_2_mi_push));
                                break;
                            case 2:
                                MelvenixPushManager.setLocalPushType(MelvenixPushManager.PUSH_TYPE_HW);
                                ToastUtils.showShortToast(PushSettingActivity.this, CursorUtils.getString(R.string.change_2_huawei_push));
                                break;
                            case 3:
                                MelvenixPushManager.setLocalPushType(MelvenixPushManager.PUSH_TYPE_YZJ);
                                ToastUtils.showShortToast(PushSettingActivity.this, CursorUtils.getString(R.string.change_2_yzj_push));
                                break;
                        }
                        String localPushType = MelvenixPushManager.getLocalPushType();
                        // Empty means the default channel; the push suffix string is appended in
                        // either case.
                        pushSelectText.setText(TextUtils.isEmpty(localPushType) ? "默认" : localPushType);
                        pushSelectText.append(getString(R.string.push));
                        pushDesignText.setText(CursorUtils.getString(R.string.push_setting_tv_pushdesign_text) + pushSelectText.getText().toString());
                        MelvenixPushManager.registerPush(PushSettingActivity.this);
                        dialog.dismiss();
                    }
                }).setNegativeButton(CursorUtils.getString(R.string.ext_580), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).create().show();
    }




    /**
     * 打开意见反馈会话列表
     */
    private void openFeedbackChat() {
        // Takes the first account whose public id matches, ignoring case. If none matches, no chat
        // opens, but the tracking event is still reported.
        for (GroupInfo groupInfo : publicAccounts) {
            if (groupInfo.getPublicId().equalsIgnoreCase(
                    "XT-10000")) {
                startChat(groupInfo);
                break;
            }
        }
        TrackUtils.reportSimple("feedback_open");
    }

    /**
     * Joins seven label texts with newlines, in the order of the calls below, with no trailing
     * newline.
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append(deviceModelText.getText().toString());
        sb.append("\n");
        sb.append(androidVersionText.getText().toString());
        sb.append("\n");
        sb.append(clientVersionText.getText().toString());
        sb.append("\n");
        sb.append(pushDesignText.getText().toString());
        sb.append("\n");
        sb.append(networkStatusText.getText().toString());
        sb.append("\n");
        sb.append(userIdText.getText().toString());
        sb.append("\n");
        sb.append(channelIdText.getText().toString());
        return sb.toString();

    }

    /**
     * The list is cleared or created so that only the current summary is shared. A user who is not
     * a member of the account's group gets the chat with the group header; a member opens it by
     * public id.
     */
    private void startChat(GroupInfo groupInfo) {
        if (shareObjects != null) {
            shareObjects.clear();
        } else {
            shareObjects = new ArrayList<Object>();
        }
        shareObjects.add(buildShareText());
        if (!groupInfo.isInMember(CurrentUser.get().id)) {
            openChatWithHeader(groupInfo);
        } else {
            openChatByUserId(groupInfo.getPublicId());
        }

    }

    private void openChatByUserId(String userId) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId", userId);
        intent.putExtra("shareObject", shareObjects);
        // Both chat openers start ChatActivity with request code 1 and then finish this screen.
        startActivityForResult(intent, 1);
        finish();
    }

    private void initViews() {
        pushDesignLayout = (RelativeLayout) findViewById(R.id.layout_pushdesign);
        pushSelectText = (TextView) findViewById(R.id.tv_pushselect);
        deviceModelText = (TextView) findViewById(R.id.tv_device_model);
        androidVersionText = (TextView) findViewById(R.id.tv_android_version);
        networkModelText = (TextView) findViewById(R.id.tv_network_model);
        clientVersionText = (TextView) findViewById(R.id.tv_client_version);
        userIdText = (TextView) findViewById(R.id.tv_userid);
        pushDesignText = (TextView) findViewById(R.id.tv_push_belowdesign);
        channelIdText = (TextView) findViewById(R.id.tv_channelId);
        feedbackView = (TextView) findViewById(R.id.tv_push_feedback);
        networkStatusText = (TextView) findViewById(R.id.tv_network_status);



        // Must come before fillDeviceInfo, which copies this label into the push design line.
        String localPushType = MelvenixPushManager.getLocalPushType();
        pushSelectText.setText(TextUtils.isEmpty(localPushType) ? "默认" : localPushType);
        pushSelectText.append(getString(R.string.push));

        fillDeviceInfo();
        publicAccounts = CurrentUser.getPublicAccounts(this);
    }

    /**
     * 打开有群头象的群聊天
     *
     * @param group
     */
    public void openChatWithHeader(GroupInfo group) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("header", group);
        intent.putExtra("title", group.getName());
        intent.putExtra("userId", group.getPublicId());
        intent.putExtra("shareObject", shareObjects);
        startActivityForResult(intent, 1);
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Hides the right button and makes the left button close the screen.
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(CursorUtils.getString(R.string.about_findbugs_tv_pushsetting_text));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the two rows wired in setListeners lead to these cases.
            case R.id.layout_pushdesign:
                showPushChoiceDialog();
                break;
            case R.id.tv_push_feedback:
                openFeedbackChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting);
        initTitleBar(this);
        // initViews must precede setListeners, which uses the views it finds.
        initViews();
        setListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
