/*
 * Shows one lab feature toggle, described by a LabItem that start() puts in the intent under
 * "template_param". initView fills the title, switch caption, description and image from that
 * item, then sets the switch from the stored preference. Tapping the row or the switch runs one
 * shared listener, keyed on the item id. It flips the matching TeamSettings or UserPrefs value and
 * re-reads it into the switch. For ids 0 and 1 it also sends the new state to the server in a
 * MsgAssistFeatureRequest.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WorkBenchTwoLineEvent;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.MsgAssistFeatureRequest;
import com.galvonex.ui.activity.lab.ui.adapter.LabItem;
import com.galvonex.ui.common.CommonListItem;

public class SwitchSettingActivity extends SwipeBackActivity {
    private CommonListItem switchItem;
    private TextView contentText;
    private ImageView contentImage;
    /**
     * Read on every click and every refresh to choose which stored setting this screen controls,
     * so it must be set in initView before the first tap.
     */
    private LabItem labItem;
    private String switchKey;
    private View.OnClickListener clickListener;

    private void bindViews() {
        switchItem = (CommonListItem) findViewById(R.id.switch_id);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentImage = (ImageView) findViewById(R.id.image);
    }

    private void bindListeners() {

        // One listener instance is attached to both the row and its switch, so both gestures take
        // the same toggle path.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ids 0 and 1 set a key, so only those two send a server request after the
                // toggle; ids 2, 3 and 4 change local state only.
                String key = null;
                boolean isOpen = false;
                switch (labItem.getId()) {
                    case 0:
                        key = "msgClassify";
                        // The new state is the inverse of the stored one: if "group_filter" is
                        // currently true, isOpen becomes false and is written back. Tracking fires
                        // only when the filter is being turned on.
                        isOpen = !TeamSettings.getBooleanSetting("group_filter");
                        if (isOpen) {
                            TrackUtils.reportSimple("lab_msgclassify_open");
                        }
                        TeamSettings.putBoolean("group_filter", isOpen);
                        break;
                    case 2:
                        // Voice wake-up is toggled locally with no server key.
                        isOpen = !TeamSettings.isVoiceAssistantWakeUp();
                        TeamSettings.setVoiceAssistantWakeUp(isOpen);
                        break;
                    case 1:
                        key = "voiceTransfer";
                        isOpen = !TeamSettings.isVoiceTransferOn();
                        TeamSettings.setVoiceTransfer(isOpen);
                        break;
                    case 3:
                        // The flag is written first and then read back, so the posted event
                        // carries the new value.
                        UserPrefs.setEnableTwoLineShow(!UserPrefs.isEnableTwoLineShow());
                        // event type: 2 when two-line display is on, 1 otherwise
                        BusProvider.postToMainThread(new WorkBenchTwoLineEvent(UserPrefs.isEnableTwoLineShow() ? 2 : 1));
                        break;
                    case 4:
                        // The preference is flipped before setAutoUploadSetting is called, so the
                        // model receives the new value. The tip flag is set to true after every
                        // toggle.
                        UserPrefs.setEnableAutoUploadScreenshot(!UserPrefs.isEnableAutoUploadScreenshot());
                        ScreenShotModel.getInstance().setAutoUploadSetting(UserPrefs.isEnableAutoUploadScreenshot(),
                                true, new ScreenShotModel.ScreenShotCallback() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                    }
                                });
                        UserPrefs.setEnableAutoUploadScreenshotTip(true);
                        break;
                    default:
                        // An unknown id returns here, so the switch is not refreshed and no
                        // request is sent.
                        return;
                }
                // Re-reading the stored value makes the switch show what was actually saved, not
                // merely the result of the tap.
                refreshSwitchState();
                if (!TextUtils.isEmpty(key)) {
                    MsgAssistFeatureRequest request = new MsgAssistFeatureRequest(null);
                    request.setParam(key, isOpen);
                    // subscribe() is called with no handlers, so success or failure of the server
                    // call does not affect the switch.
                    RequestManager.getInstance().executeObservable(request).subscribe();
                }
            }
        };

        switchItem.setOnClickListener(clickListener);

        switchItem.getSingleHolder().setSwitchClickListener(clickListener);
    }

    /**
     * Uses the same id mapping as the click listener. An id outside 0 to 4 leaves the switch
     * unchecked.
     */
    private void refreshSwitchState() {
        boolean isOpen = false;
        switch (labItem.getId()) {
            case 0:
                isOpen = TeamSettings.getBooleanSetting("group_filter");
                break;
            case 2:
                isOpen = TeamSettings.isVoiceAssistantWakeUp();
                break;
            case 1:
                isOpen = TeamSettings.isVoiceTransferOn();
                break;
            case 3:
                isOpen = UserPrefs.isEnableTwoLineShow();
                break;
            case 4:
                isOpen = UserPrefs.isEnableAutoUploadScreenshot();
                break;
            default:
                break;
        }
        switchItem.getSingleHolder().setSwitchChecked(isOpen);
    }

    /**
     * LabItem travels as a Serializable extra, and initView reads it back under the same
     * "template_param" key.
     */
    public static void start(Activity context, LabItem labItem) {
        Intent intent = new Intent(context, SwitchSettingActivity.class);
        intent.putExtra("template_param", labItem);
        context.startActivity(intent);
    }

    private void initView() {
        // The launching intent must carry this extra. The next lines dereference labItem without a
        // check.
        labItem = (LabItem) getIntent().getSerializableExtra("template_param");
        titleBar.setTopTitle(labItem.getLabTitle());
        switchItem.getSingleHolder().setSwitchTitle(labItem.getSwitchTips());
        contentText.setText(labItem.getInfo());
        contentImage.setImageResource(labItem.getBigResId());
        refreshSwitchState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_switch_setting);
        switchKey = getIntent() != null ? getIntent().getStringExtra("switch_key") : "";
        initTitleBar(this);
        // Views are bound before listeners and initView, because both use switchItem. initView
        // runs last so that labItem is loaded before any click can arrive.
        bindViews();
        bindListeners();
        initView();
    }

}
