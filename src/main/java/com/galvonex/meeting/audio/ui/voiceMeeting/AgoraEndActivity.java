/*
 * Shows a summary screen after a voice meeting ends. It reads the meeting group passed in the
 * intent and fills in the title, start date and duration. It asks AudioRequester to look up the
 * creator, whose name and avatar arrive later through onResult. Tapping the bottom text opens that
 * creator's profile once it has loaded. When the current user is the creator, the bottom bar is
 * hidden and a spacer is shown instead.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.request.AudioRequester;

import java.util.Date;

/**
 * 语音会议结束页
 */
public class AgoraEndActivity extends MelveNixFragmentActivity implements View.OnClickListener, AudioRequester.ResultListener {

    private View endInfoLayout;
    private View bottomLayout;
    private View spaceView;
    private ImageView endImage;
    private TextView endText;
    private TextView bottomText;

    /**
     * Set by onResult and null until the lookup answers; onClick ignores taps while it is null.
     */
    private Person mMasterPerson;
    AudioRequester presenter;

    /**
     * The group must be stored under "xcallgroup", the key onCreate reads back, and must not be
     * null because onCreate dereferences it directly.
     */
    public static void start(Context context, XVoiceGroup data) {
        Intent intent = new Intent(context, AgoraEndActivity.class);
        intent.putExtra("xcallgroup", data);
        context.startActivity(intent);
    }

    private void initView() {
        spaceView = findViewById(R.id.act_voice_end_space_view);
        endInfoLayout = findViewById(R.id.act_voice_end_end_info_rl);
        bottomLayout = findViewById(R.id.act_voice_end_bottom_ll);

        bottomText = (TextView) findViewById(R.id.act_voice_end_bottom_tv);
        bottomText.setOnClickListener(this);

        endImage = (ImageView) findViewById(R.id.act_voice_end__im);
        endText = (TextView) findViewById(R.id.act_voice_end__tv);

    }

    @Override
    public void onResult(Person p) {
        // Stored even when null, so a click after an empty result does nothing.
        mMasterPerson = p;
        if (p != null) {
            ((TextView) findViewById(R.id.act_voice_end_creator_name_tv)).setText(p.name);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), ImageLoader.appendSpec(p.photoUrl, 180), (ImageView) findViewById(R.id.act_voice_end_creator_avater_im));
        }
    }

    @Override
    public void onClick(View v) {
        if (mMasterPerson != null) {
            IntentHelper.openUserInfo(AgoraEndActivity.this, mMasterPerson);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voice_end);
        // The title bar must be initialised here before getTitleBar is used on the next lines.
        initTitleBar(this);
        getTitleBar().setTitleBgColorAndStyle(R.color.transparent, false, true);
        getTitleBar().setLeftBtnIconAndText(R.drawable.selector_nav_btn_close_white, "");
        initView();
        presenter = new AudioRequester(this);
		XVoiceGroup callGroup = (XVoiceGroup) getIntent().getSerializableExtra("xcallgroup");
        // This activity is the ResultListener given to AudioRequester, so the creator's details
        // come back through onResult.
        presenter.request(callGroup.callCreator);
        ((TextView) findViewById(R.id.act_voice_end_title_tv)).setText(callGroup.title);
        ((TextView) findViewById(R.id.act_voice_end_datetime_tv)).setText(DateUtils.formatDate(new Date(callGroup.createTime),
                DateFormats.DATE_FORMAT));

        // The duration is treated as milliseconds and integer division truncates, so 59,999 ms
        // becomes 59 s.
        long durationSec = callGroup.getDuration() / 1000;

        // Under a minute shows whole seconds; otherwise minutes are rounded up, so 61 s gives
        // ceil(61/60) = 2 and 120 s also gives 2.
        if (durationSec < 60) {
            ((TextView) findViewById(R.id.act_voice_end_duration_tv)).setText(CursorUtils.getFormattedString(R.string.live_duration_second,
                    durationSec));
        } else {
            ((TextView) findViewById(R.id.act_voice_end_duration_tv)).setText(CursorUtils.getFormattedString(R.string.live_duration_xx,
                    (long) Math.ceil((double) durationSec / (double) 60)));

        }
        // The creator gets no link to their own profile, so the bottom bar is swapped for the
        // spacer.
        boolean isCurrentMe = CurrentUser.get().isCurrentMe(callGroup.callCreator);
        bottomLayout.setVisibility(isCurrentMe ? View.GONE : View.VISIBLE);
        spaceView.setVisibility(isCurrentMe ? View.VISIBLE : View.GONE);

    }
}
