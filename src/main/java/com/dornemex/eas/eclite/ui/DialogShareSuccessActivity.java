/*
 * Shows a dialog after a share completes and lets the user either return to the sharing app or
 * stay. onCreate reads the user ID, group ID, app ID, app name and share type from the intent. A
 * missing group ID is looked up in Cache by user ID, and the chat group is loaded once an ID is
 * known. The back button returns to the app or to an open picker, while the stay button opens a
 * chat for light-app and red-packet shares and the home screen otherwise. Back key presses are
 * kept from the default handling.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.ShareParams;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.utils.ActivityTracker;

import java.util.List;
import java.util.Map;

public class DialogShareSuccessActivity extends Activity {

    private Activity activity = this;
    private Button stayButton, backToAppsButton;

    /**
     * Stays null when no group ID is found or Cache returns none; the stay button then falls back
     * to groupId or userId.
     */
    private ChatGroup group = null;
    private String userId, groupId, appid;
    private boolean showSuccess = false;
    private ImageView successImage;
    private TextView shareTextView;

    /**
     * Opens the chat with CLEAR_TOP and passes the group itself as header; for a group with
     * exactly one participant, that participant's ID is added as userId. The dialog closes
     * afterwards.
     */
    private void startGroupChat(ChatGroup group2) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", group2.groupId);
        intent.putExtra("header", group2);
        intent.putExtra("title", group2.groupName);
        if (group2.paticipant.size() == 1) {
            intent.putExtra("userId", group2.paticipant.get(0).id);
        }
        startActivity(intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog_success);

        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("groupId");
        appid = getIntent().getStringExtra("appId");

        // A missing group ID is looked up in Cache by userId before loading the group.
        if (StringUtils2.isEmpty(groupId)) {
            groupId = Cache.getSingleGroupIdByKey(userId);
        }

        if (!StringUtils2.isEmpty(groupId)) {
            group = Cache.loadGroup(groupId);
        }
        String appName = getIntent().getStringExtra("appName");

        Uri uri = getIntent().getData();
        // The intent extra wins; the data URI's appName query parameter is only a fallback.
        if (StringUtils2.isEmpty(appName) && uri != null) {
            appName = uri.getQueryParameter("appName");
        }
        final String shareType = getIntent().getStringExtra("shareType");

        stayButton = (Button) findViewById(R.id.stay_in_paper);
        backToAppsButton = (Button) findViewById(R.id.back_to_applications);

        // An absent app name is formatted as an empty string rather than "null".
        backToAppsButton.setText(String.format(getString(R.string.ext_538), StringUtils2.isEmpty(appName) ? "" : appName));

        backToAppsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no appId, the dialog broadcasts light_app_share, closes itself and also
                // finishes the home screen.
                if (TextUtils.isEmpty(appid)) {
                    DialogShareSuccessActivity.this.activity.sendBroadcast(new Intent(
                            "light_app_share"));
                    finish();
                    //finish首页
                    HomeMainFragmentActivity.finishHomeMain();
                } else {
                    // With an appId, it returns to a tracked contact picker, or else to a
                    // forwarding picker; CLEAR_TOP with SINGLE_TOP reuses that instance and passes
                    // cmdFinish to it. If neither is tracked, the tap does nothing and the dialog
                    // stays open.
                    Map<String, List<Activity>> stacks = ActivityTracker.getActivityStacks();
                    if (stacks != null && stacks.get(PersonContactsSelectActivity.class.getSimpleName()) != null) {
                        Intent intentBack = new Intent(DialogShareSuccessActivity.this,
                                PersonContactsSelectActivity.class);
                        intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentBack.putExtra("cmdFinish", true);
                        startActivity(intentBack);
                        finish();
                    } else if (stacks != null && stacks.get(ForwardingSelectActivity.class.getSimpleName()) != null) {
                        Intent intentBack = new Intent(DialogShareSuccessActivity.this, ForwardingSelectActivity.class);
                        intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intentBack.putExtra("cmdFinish", true);
                        startActivity(intentBack);
                        finish();
                    }
                }
            }
        });
        // Light-app shares hide the back button and relabel stay as a confirm button.
        if (ShareParams.ShareType.LIGHT_APP.value().equals(shareType)) {
            backToAppsButton.setVisibility(View.GONE);
            stayButton.setText(R.string.sure);
        } else {
            stayButton.setText(R.string.ext_539);
        }

        stayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The broadcast goes out on every stay tap, before any routing.
                DialogShareSuccessActivity.this.activity.sendBroadcast(new Intent(
                        "light_app_share"));
                if (ShareParams.ShareType.LIGHT_APP.value().equals(shareType) || ShareParams.ShareType.REDPACKET.value().equals(shareType)) {
                    // Prefers the cached group, then a bare group ID, then a user ID; every branch
                    // finishes the dialog.
                    if (group != null) {
                        startGroupChat(group);
                    } else if (groupId != null) {
                        IntentHelper.openChatMessage(
                                DialogShareSuccessActivity.this, groupId, null, null);
                        finish();
                    } else if (userId != null) {
                        Intent intent = new Intent();
                        intent.putExtra("userId", userId);
                        intent.setClass(DialogShareSuccessActivity.this, ChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    // Other share types open the home screen without finishing the dialog here.
                    IntentHelper.startActivity2(DialogShareSuccessActivity.this, HomeMainFragmentActivity.class);
                }
            }
        });
        showSuccess = getIntent().getBooleanExtra("extra_show_success", false);
        successImage = (ImageView) findViewById(R.id.iv_share_suc);
        successImage.setVisibility(showSuccess ? View.VISIBLE : View.GONE);
        shareTextView = (TextView) findViewById(R.id.tv_share);
        // Without success mode, the image is hidden and the text becomes the generic tip string.
        if (!showSuccess) {
            shareTextView.setText(R.string.tip);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super keeps back presses from reaching the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
