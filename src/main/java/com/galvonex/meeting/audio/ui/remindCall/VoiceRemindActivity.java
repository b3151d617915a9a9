/*
 * Opens the list of meeting invitees who are not yet in the voice meeting. start packs the group,
 * the ids already in the meeting and an optional full invitee list into intent extras. onCreate
 * then hands the work to VoiceRemindPresenter, which reads the same extra keys.
 */
package com.galvonex.meeting.audio.ui.remindCall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hqy.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.galvonex.meeting.audio.bean.XVoiceGroup;

import java.util.ArrayList;
import java.util.List;

public class VoiceRemindActivity extends MelveNixFragmentActivity {
    private BaseFileFragment presenter;

    public static void start(Activity context, XVoiceGroup voiceGroup,
                             ArrayList<String> meetingInList, List<String> meetingAllList) {
        Intent intent = new Intent();
        intent.setClass(context, VoiceRemindActivity.class);
        intent.putExtra("xcallgroup", voiceGroup);
        intent.putStringArrayListExtra("meetingInList",
                meetingInList);
        // Without a full list the extra is left out, and the presenter then fetches invitees from
        // the server. The list is copied because putStringArrayListExtra needs an ArrayList.
        if (meetingAllList != null)
            intent.putStringArrayListExtra("meetingAllList", new ArrayList<>(meetingAllList));
        context.startActivity(intent);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        getTitleBar().setTitleBgColorAndStyle(
                R.color.titlebar_common_background, true, true);
        getTitleBar().setTopTextColor(R.color.black);
        getTitleBar().setTopTitle(R.string.voicemeeting_notin_person);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_voice_remind_layout);
        initTitleBar(this);
        // Created after the layout and title bar are set up, because onReset finds views in this
        // layout.
        presenter = new VoiceRemindPresenter(this);
        presenter.onReset();
    }
}
