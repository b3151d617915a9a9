/*
 * Lists meeting invitees and lets the user send message or phone reminders to them. onReset either
 * fetches invitee ids for the channel or uses the passed full list, then loads Person records for
 * those ids. At the same time it fetches which ids were already reminded by message and by phone.
 * The three requests may finish in any order, so each callback stores its result and reruns the
 * matching update. Each update does nothing until both the members and its id list exist. The two
 * "all notified" flags block repeat sends in onClick.
 */
package com.galvonex.meeting.audio.ui.remindCall;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.PersonItem;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.request.MeetingInviteApi;

import java.util.ArrayList;
import java.util.List;

public class VoiceRemindPresenter extends BaseFileFragment implements
        View.OnClickListener {
    private VoiceRemindActivity activity;
    private XVoiceGroup voiceGroup;
    private List<String> meetingInList;
    private List<String> meetingAllList;
    private List<BaseItem> members;
    private FileItemAdapter adapter;
    private MeetingInviteApi dataLoader;
    private List<String> msgNotifiedIds;
    private List<String> phoneNotifiedIds;
    private boolean allMsgNotified = false;
    private boolean allPhoneNotified = false;

    private MeetingInviteApi.InviteCallback<ArrayList<String>> meetingInCallback = new MeetingInviteApi.InviteCallback<ArrayList<String>>() {
        @Override
        public void onResult(boolean success, ArrayList<String> data,
                             String error) {
            // Null data skips loading members entirely, so the list stays empty and both updates
            // keep returning early.
            if (data != null)
                dataLoader.loadInviteeInfos(meetingInList, data,
                        memberListCallback);
        }
    };
    private MeetingInviteApi.InviteCallback<ArrayList<Person>> memberListCallback = new MeetingInviteApi.InviteCallback<ArrayList<Person>>() {
        @Override
        public void onResult(boolean success, ArrayList<Person> data,
                             String error) {
            // Both states are recomputed here because the status lists may have arrived before the
            // members.
            addMembers(data);
            // msg notify
            updateMsgNotifyState();
            // phone notify
            updatePhoneNotifyState();
        }
    };

    private MeetingInviteApi.InviteCallback<ArrayList<String>> msgStatusCallback = new MeetingInviteApi.InviteCallback<ArrayList<String>>() {
        @Override
        public void onResult(boolean success, ArrayList<String> data,
                             String error) {
            // The list is stored even when null; a null list makes the update return without
            // changing the flag.
            msgNotifiedIds = data;
            updateMsgNotifyState();
        }
    };
    private MeetingInviteApi.InviteCallback<ArrayList<String>> phoneStatusCallback = new MeetingInviteApi.InviteCallback<ArrayList<String>>() {
        @Override
        public void onResult(boolean success, ArrayList<String> data,
                             String error) {
            phoneNotifiedIds = data;
            updatePhoneNotifyState();
        }
    };

    private RecyclerView memberRecyclerView;

    public VoiceRemindPresenter(VoiceRemindActivity activity) {
        this.activity = activity;
        voiceGroup = (XVoiceGroup) this.activity.getIntent()
                .getSerializableExtra("xcallgroup");
        meetingInList = this.activity.getIntent().getStringArrayListExtra(
                "meetingInList");
        meetingAllList = this.activity.getIntent().getStringArrayListExtra("meetingAllList");
        members = new ArrayList<>();
        // The adapter shares the members list, so addMembers only has to append and notify it.
        adapter = new FileItemAdapter(this.activity, null);
        adapter.setItems(members);
        dataLoader = new MeetingInviteApi();
    }

    /**
     * Marks a member as selected when a notified id matches wbUserId + extSuffix, id, or wbUserId,
     * ignoring case. allMsgNotified becomes true only if every member matches. Both updates set
     * the same selected flag, but each counts only the members matched by its own list.
     */
    private void updateMsgNotifyState() {
        // With no members yet the flag keeps its previous value, false at start, so a click before
        // loading still sends.
        if (msgNotifiedIds == null || members.isEmpty())
            return;
        boolean all = true;
        for (int i = 0; i < members.size(); i++) {
            // The cast holds because addMembers is the only code that adds to members, and it adds
            // only PersonItem.
            PersonItem pi = (PersonItem) members.get(i);
            boolean found = false;
            for (String id : msgNotifiedIds) {
                if (id.equalsIgnoreCase(pi.getPerson().wbUserId + ServerConfig.extSuffix) || id.equalsIgnoreCase(pi.getPerson().id)
                        || id.equalsIgnoreCase(pi.getPerson().wbUserId)) {
                    pi.setSelected(true);
                    found = true;
                    break;
                }
            }
            // Example: three members with only two matched gives true, true, false, which leaves
            // all false.
            all &= found;
        }
        allMsgNotified = all;
    }

    private void updatePhoneNotifyState() {
        // Same early return as the message update; a null phone list or empty member list leaves
        // allPhoneNotified unchanged.
        if (phoneNotifiedIds == null || members.isEmpty())
            return;
        boolean all = true;
        for (int i = 0; i < members.size(); i++) {
            PersonItem pi = (PersonItem) members.get(i);
            boolean found = false;
            for (String id : phoneNotifiedIds) {
                if (id.equalsIgnoreCase(pi.getPerson().wbUserId + ServerConfig.extSuffix) || id.equalsIgnoreCase(pi.getPerson().id)
                        || id.equalsIgnoreCase(pi.getPerson().wbUserId)) {
                    pi.setSelected(true);
                    found = true;
                    break;
                }
            }
            all &= found;
        }
        allPhoneNotified = all;
    }

    private void showPhoneInviteConfirm() {
        // The count is a subtraction of list sizes, not of matched members. Example: 5 members and
        // 2 notified ids show 3; a null list shows 5.
        String msg = CursorUtils.getFormattedString(
                R.string.voicemeeting_phone_tip_xx,
                phoneNotifiedIds == null ? members.size() : members.size()
                        - phoneNotifiedIds.size());
        DialogUtils.showDialog(
                activity,
                "",
                msg,
                CursorUtils.getStringById(R.string.cancel),
                null,
                CursorUtils.getStringById(R.string.sure),
                new com.melvenix.android.dailog.DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View button) {
                        // The flag is set as soon as the user confirms, without waiting for the
                        // request result, so a second click shows the repeat toast.
                        allPhoneNotified = true;
                        dataLoader.sendPhoneRemind(voiceGroup.channelId);
                        ToastUtils
                                .showShortToastById(
                                        MelvenixApplication.getContext(),
                                        R.string.voicemeeting_has_send_phone);
                    }
                });
    }

    /**
     * Each call appends and nothing is ever cleared; a null list leaves members and adapter
     * untouched.
     */
    private void addMembers(List<Person> datas) {
        if (datas != null) {
            for (Person dt : datas) {
                members.add(new PersonItem(dt));
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showNotifyError(boolean message) {
        String error = CursorUtils
                .getStringById(message ? R.string.voicemeeting_msg_notify_error
                        : R.string.voicemeeting_phone_notify_error);
        DialogUtils.showDialog(activity, "", error,
                CursorUtils.getStringById(R.string.i_know_im), null);
    }

    @Override
    public void onReset() {
        memberRecyclerView = (RecyclerView) activity.findViewById(R.id.person_rv);
        memberRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        memberRecyclerView.setAdapter(adapter);

        activity.findViewById(R.id.tv_msg_invite).setOnClickListener(this);
        activity.findViewById(R.id.tv_phone_invite).setOnClickListener(this);

        // Null when start was called without a full invitee list.
        if(null == meetingAllList) {
            dataLoader.fetchInvitees(voiceGroup.channelId, meetingInCallback);
        } else {
            dataLoader.loadInviteeInfos(meetingInList,meetingAllList,memberListCallback);
        }
        // is msg notified
        dataLoader.fetchReminds(voiceGroup.channelId, msgStatusCallback);
        // is phone notified
        dataLoader.fetchPhoneReminds(voiceGroup.channelId,
                phoneStatusCallback);
    }

    @Override
    public void onClick(View v) {
        // More than 100 members blocks both reminder kinds; for example, 101 members shows the
        // error dialog instead of sending.
        if (members.size() > 100) {
            showNotifyError(R.id.tv_msg_invite == v.getId());
            return;
        }
        if (R.id.tv_msg_invite == v.getId()) {
            if (allMsgNotified) {
                ToastUtils
                        .showShortToastById(
                                MelvenixApplication.getContext(),
                                R.string.voicemeeting_cannot_repeat_notify_msg);
            } else {
                // The flag is set before sending, whatever the request's outcome, so later clicks
                // show the cannot-repeat toast.
                allMsgNotified = true;
                dataLoader.sendRemind(voiceGroup.channelId);
                ToastUtils.showShortToastById(
                        MelvenixApplication.getContext(),
                        R.string.voicemeeting_has_send_msg);
            }
            // Reported on every message click that passes the size check, whether sent or refused.
            TrackUtils.reportSimple("voice_msg_notification");
        } else {
            if (allPhoneNotified) {
                ToastUtils
                        .showShortToastById(
                                MelvenixApplication.getContext(),
                                R.string.voicemeeting_cannot_repeat_notify_phone);
            } else {
                // The phone path asks for confirmation first; allPhoneNotified changes only in the
                // dialog's confirm handler.
                showPhoneInviteConfirm();
            }
            TrackUtils.reportSimple("voice_phone_notification");
        }
    }
}
