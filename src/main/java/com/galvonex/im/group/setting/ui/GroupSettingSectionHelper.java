/*
 * Wires the file, picture, message-search and announcement rows of the settings layout to the
 * controller. It also shows or hides those rows based on the loaded group.
 */
package com.galvonex.im.group.setting.ui;

import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.TrackUtils;

public class GroupSettingSectionHelper implements View.OnClickListener {

    private GroupSettingActivity activity;
    private GroupSettingController view;

    public GroupSettingSectionHelper(GroupSettingActivity activity, GroupSettingController c) {
        this.activity = activity;
        view = c;
    }

    private boolean isActivityFinishing() {
        return (activity != null && activity.isFinishing());
    }

    /**
     * Must run after the activity's content view is set, since it looks the rows up by id. The red
     * dot shows only while `AppSettings` reports first use of group file multi-select.
     */
    public void bindClickListeners() {
        activity.findViewById(R.id.chat_search_file).setOnClickListener(this);
        activity.findViewById(R.id.chat_search_pic).setOnClickListener(this);
        activity.findViewById(R.id.chat_search_app).setOnClickListener(this);
        activity.findViewById(R.id.group_announcement).setOnClickListener(this);

        (activity.findViewById(R.id.iv_red_point)).setVisibility(AppSettings.isFirstUseGroupFileMultiSelect() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_search_file:
                // 1 selects files and 2 pictures in `openChatFiles`, each tracked under the same
                // event with a different label.
                view.openChatFiles(1);
                TrackUtils.reportWithLabel("session_setting_func_open", "文件");
                break;
            case R.id.chat_search_pic:
                view.openChatFiles(2);
                TrackUtils.reportWithLabel("session_setting_func_open", "图片");
                break;
            case R.id.chat_search_app:
                view.openSearchMessage();
                break;
            case R.id.group_announcement:
                view.openAnnouncement();
                break;
        }
    }

    public void refresh() {
        // Skips view updates once the activity is finishing.
        if (isActivityFinishing()) {
            return;
        }
        //confining open announcement only in group scene.
        if (view.getGroup() != null && view.getGroup().groupType == 2) {
            activity.findViewById(R.id.group_announcement).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.group_announcement).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.group_announcement).setVisibility(View.GONE);
            activity.findViewById(R.id.group_announcement).setVisibility(View.GONE);
        }
    }

}
