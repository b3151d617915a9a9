/*
 * Runs the meeting member grid for a voice meeting and the creator's invite controls above it. It
 * keeps one ordered list of member items: the creator first, the current user next, then others
 * placed by mic status. The grid's adapter is built around that same list on the first
 * notifyDataSetChanged and is only told to refresh after that. Each batch of volume payloads
 * updates the items and restarts a 300 ms animator that pushes a 0-to-1 progress value into the
 * visible grid holders. initViews must run before notifyDataSetChanged, applyAlpha or a creator's
 * count update, because those read the views it looks up.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.filemodel.AudioMemberItem;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.holder.BaseHolder;
import com.melvenix.android.ui.holder.PersonGridHolder;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.request.AudioSessionController;
import com.galvonex.meeting.audio.signal.AudioEvent;
import com.galvonex.meeting.audio.ui.remindCall.VoiceRemindActivity;
import com.galvonex.meeting.common.member.MeetingMember;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ParticipantListAdapter implements View.OnClickListener {
    private AgoraVoiceActivity activity;
    private VoiceMeetingFragment callback;
    /**
     * Null until setCheckedIn is called; while it is null or empty, getMaxMemberCount falls back
     * to the member count.
     */
    private List<String> checkedInList;
    private XVoiceGroup group;
    private ValueAnimator animator;
    /**
     * Not used for layout here; grid holders read it through getParameter("hostMode").
     */
    private boolean hostMode = false;
    private FileListAdapter memberAdapter;
    private TextView memberCountView;
    private RecyclerView memberRecycler;
    /**
     * Every entry is an AudioMemberItem, since getMember and the loops cast without checking;
     * getMembers returns this same list object.
     */
    private List<BaseItem> members;
    private TextView inviteButton;
    private BaseHolder.OnFileItemClickListener memberListener = new BaseHolder.OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Clicks past the end of the list, possible after the list shrinks, are ignored.
            if (position < ParticipantListAdapter.this.members.size()) {
                AudioMemberItem member = ParticipantListAdapter.this.getMember(position);
                // Passes the member's current muted flag, so the fragment can decide which way to
                // toggle speaking.
                ParticipantListAdapter.this.callback.handleSpeakingChange(member.getMember().account, member.isMuted());
            }
        }

        @Override
        public Object getParameter(String key) {
            // Keys are matched ignoring case; any other key yields null.
            if ("creator".equalsIgnoreCase(key)) {
                return ParticipantListAdapter.this.group.callCreator;
            }
            if ("hostMode".equalsIgnoreCase(key)) {
                return Boolean.valueOf(ParticipantListAdapter.this.hostMode);
            }
            return null;
        }
    };

    public ParticipantListAdapter(AgoraVoiceActivity activity, VoiceMeetingFragment callback, XVoiceGroup group) {
        this.activity = activity;
        this.callback = callback;
        this.group = group;
        // LinkedList because most inserts go to index 0, 1 or the middle rather than the end.
        this.members = new LinkedList<>();
        this.animator = new ValueAnimator();
        // One 300 ms pass from 0 to 1 with no repeat; updateStatuses restarts it for each volume
        // batch.
        this.animator.setDuration(300L);
        this.animator.setFloatValues(0.0f, 1.0f);
        this.animator.setStartDelay(0L);
        this.animator.setRepeatCount(0);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ParticipantListAdapter.this.applyAlpha((Float) animation.getAnimatedValue());
            }
        });
    }

    private void updateMemberCount() {
        // Only the creator sees the counter and invite button. For example, 4 members and a
        // maximum of 6 give "4/6" and keep the button visible, while 6/6 hides it.
        if (isCreatorCurrent()) {
            int maxNum = getMaxMemberCount();
            this.memberCountView.setText(this.members.size() + "/" + maxNum);
            this.inviteButton.setVisibility(this.members.size() < maxNum ? View.VISIBLE : View.GONE);
        }
    }

    private void notifyMembers() {
        TrackUtils.reportSimple("voice_go_notify");
        // checkedInList may still be null here if setCheckedIn was never called.
        VoiceRemindActivity.start(this.activity, this.group, collectWbUserIds(), this.checkedInList);
    }

    private ArrayList<String> collectWbUserIds() {
        ArrayList<String> memberIds = new ArrayList<>();
        for (BaseItem member : this.members) {
            AudioMemberItem item = (AudioMemberItem) member;
            memberIds.add(item.getMember().personDetail.wbUserId);
        }
        // An empty list is replaced by the current user's id, so the remind screen always gets at
        // least one id.
        if (memberIds.isEmpty()) {
            memberIds.add(CurrentUser.get().getUserId());
        }
        return memberIds;
    }

    private void showInviteDialog() {
        ListDialog mDialog = new ListDialog(this.activity);
        ArrayList<Integer> resIds = new ArrayList<>();
        resIds.add(Integer.valueOf(R.string.voicemeeting_msg_invite));
        resIds.add(Integer.valueOf(R.string.voicemeeting_phone_invite));
        resIds.add(Integer.valueOf(R.string.cancel));
        // The dialog passes back the chosen string resource id, so the switch keys on the same ids
        // added above; cancel falls to default.
        mDialog.showResIds(resIds, new ListDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int res) {
                switch (res) {
                    case R.string.voicemeeting_msg_invite:
                        // Each invite type remembers only the last channel under a single key. A
                        // second message invite for the same channel shows a toast, while inviting
                        // another channel overwrites the stored value.
                        if (ParticipantListAdapter.this.group.channelId.equals(AppSettings.getString("MSG_INVITE_VOICE"))) {
                            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.voicemeeting_cannot_repeat_notify_msg_person);
                            return;
                        } else {
                            AppSettings.putString("MSG_INVITE_VOICE", ParticipantListAdapter.this.group.channelId);
                            ParticipantListAdapter.this.callback.sendMessage(ParticipantListAdapter.this.group.channelId);
                            return;
                        }
                    case R.string.voicemeeting_phone_invite:
                        // Phone invites use their own key, so a message invite does not block a
                        // phone invite for the same channel.
                        if (ParticipantListAdapter.this.group.channelId.equals(AppSettings.getString("PHONE_INVITE_VOICE"))) {
                            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.voicemeeting_cannot_repeat_notify_phone_person);
                            return;
                        } else {
                            AppSettings.putString("PHONE_INVITE_VOICE", ParticipantListAdapter.this.group.channelId);
                            ParticipantListAdapter.this.callback.sendPhone(ParticipantListAdapter.this.group.channelId);
                            return;
                        }
                    default:
                        return;
                }
            }
        });
    }


    private void applyAlpha(float value) {
        // Walks the visible child views, not adapter positions, and stops at the member count.
        // Only PersonGridHolder children get the progress value.
        for (int i = 0; i < this.memberRecycler.getChildCount() && i < this.members.size(); i++) {
            View view = this.memberRecycler.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = this.memberRecycler.getChildViewHolder(view);
            if (viewHolder != null && (viewHolder instanceof PersonGridHolder)) {
                ((PersonGridHolder) viewHolder).setProgress(value);
            }
        }
    }

    // Position in front of the first other muted member (for mute/hand-up: muted without a raised hand).
    private int findInsertIndex(AudioSessionController.MicStatus status) {
        // Used whenever no matching member is found, and for any status other than speak, mute or
        // hand-up, so the member lands at the end.
        int pos = this.members.size();
        switch (status) {
            case STATUS_SPEAK:
                // Speakers go ahead of the first muted member other than the creator or current
                // user. For [creator, me, A speaking, B muted], a new speaker is inserted at index
                // 3, before B.
                for (int i = 0; i < this.members.size(); i++) {
                    AudioMemberItem m = getMember(i);
                    if (m.isMuted() && !isCreator(m.getMember().account) && !CurrentUser.get().isCurrentMe(m.getMember().account)) {
                        return i;
                    }
                }
                break;
            case STATUS_MUTE:
            case STATUS_HANDUP:
                // Here muted members with a raised hand are skipped. For [creator, A hand-up, B
                // muted], a new hand-up member goes to index 2, ahead of B.
                for (int i2 = 0; i2 < this.members.size(); i2++) {
                    AudioMemberItem m2 = getMember(i2);
                    if (m2.isMuted() && !m2.isHandUp() && !isCreator(m2.getMember().account) && !CurrentUser.get().isCurrentMe(m2.getMember().account)) {
                        return i2;
                    }
                }
                break;
        }
        return pos;
    }

    private AudioMemberItem getMember(int i) {
        return (AudioMemberItem) this.members.get(i);
    }

    public void addMember(String account, AudioMemberItem member) {
        addMember(account, member, AudioSessionController.MicStatus.STATUS_UNKNOW);
    }

    // The creator is kept first and the current user right after the creator.
    public void addMember(String account, AudioMemberItem member, AudioSessionController.MicStatus status) {
        // When the current user is also the creator, the creator branch puts them at index 0.
        if (isCreator(account) || CurrentUser.get().isCurrentMe(account)) {
            if (isCreator(account)) {
                this.members.add(0, member);
            } else if (this.members.isEmpty() || !isCreator(((AudioMemberItem) this.members.get(0)).getMember().account)) {
                this.members.add(0, member);
            } else {
                this.members.add(1, member);
            }
        } else if (AudioSessionController.MicStatus.STATUS_UNKNOW != status) {
            // The member is placed by status only when one is given; the two-argument overload
            // passes STATUS_UNKNOW, which appends.
            this.members.add(findInsertIndex(status), member);
        } else {
            this.members.add(member);
        }
    }

    public void updateMemberStatus(String account, AudioSessionController.MicStatus status) {
        // Removal comes first, so findInsertIndex does not count this member. An unknown account
        // changes nothing and skips the refresh.
        AudioMemberItem m = removeMember(account);
        if (m != null) {
            m.setStatus(status);
            addMember(account, m, status);
            notifyDataSetChanged();
        }
    }

    public boolean isCreatorCurrent() {
        return CurrentUser.get().isCurrentMe(this.group.callCreator);
    }

    public List<BaseItem> getMembers() {
        return this.members;
    }

    public int getMaxMemberCount() {
        int maxNum;
        // With a check-in list, the maximum is the checked-in count, plus 1 when the current user
        // is the creator, plus 1 for each member who is neither the current user nor in that list.
        // For example, 5 checked in, creator viewing, and 2 extra members give 8.
        if (this.checkedInList != null && !this.checkedInList.isEmpty()) {
            int maxNum2 = this.checkedInList.size();
            if (isCreatorCurrent()) {
                maxNum = maxNum2 + 1;
            } else {
                maxNum = maxNum2;
            }
            for (BaseItem member : this.members) {
                AudioMemberItem meetingMember = (AudioMemberItem) member;
                if (!CurrentUser.get().isCurrentMe(meetingMember.getMember().account) && !this.checkedInList.contains(meetingMember.getMember().account)) {
                    maxNum++;
                }
            }
            return maxNum;
        }
        // Without a check-in list the counter reads n/n, so updateMemberCount hides the invite
        // button.
        return this.members.size();
    }

    public void showNotInTip() {
        if (isCreatorCurrent()) {
            // Changing this label also changes what onClick does, because onClick compares against
            // this exact string.
            this.inviteButton.setText(R.string.voicemeeting_checkin_notin_person);
        }
    }

    public void updateStatuses(List<AudioEvent.CountPayload> payloads) {
        // Each member takes the volume from the first payload whose name matches its account,
        // ignoring case. A member with no matching payload is given its own current volume again.
        for (BaseItem member : this.members) {
            boolean found = false;
            Iterator<AudioEvent.CountPayload> it = payloads.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                AudioEvent.CountPayload pl = it.next();
                AudioMemberItem m = (AudioMemberItem) member;
                if (m.getMember().account.equalsIgnoreCase(pl.name)) {
                    m.updateVolume(pl.count);
                    found = true;
                    break;
                }
            }
            if (!found) {
                ((AudioMemberItem) member).updateVolume(((AudioMemberItem) member).getVolume());
            }
        }
        // cancel before start lets a running pass restart from 0 instead of being skipped.
        this.animator.cancel();
        this.animator.start();
    }

    public void setCheckedIn(List<String> participants) {
        // Keeps the caller's list itself. Needs initViews first when the current user is the
        // creator.
        this.checkedInList = participants;
        updateMemberCount();
    }

    public void initViews(boolean pastMetting) {
        this.memberRecycler = (RecyclerView) this.activity.findViewById(R.id.agora_person_rv);
        // Three-column grid; the adapter is attached later, in notifyDataSetChanged.
        this.memberRecycler.setLayoutManager(new GridLayoutManager(this.activity, 3));
        this.memberCountView = (TextView) this.activity.findViewById(R.id.agora_voice_num_tv);
        this.memberCountView.setVisibility(isCreatorCurrent() ? View.VISIBLE : View.GONE);
        this.inviteButton = (TextView) this.activity.findViewById(R.id.agora_voice_member_tv);
        this.inviteButton.setOnClickListener(this);
        this.inviteButton.setVisibility(!isCreatorCurrent() ? View.GONE : View.VISIBLE);
        // pastMetting chooses the not-checked-in label, which makes a click open the remind screen
        // instead of the invite dialog.
        this.inviteButton.setText(pastMetting ? R.string.voicemeeting_checkin_notin_person : R.string.voicemeeting_notify_person);
    }

    public void setHostMode(boolean host) {
        // Refreshes the grid only when the flag actually changes.
        if (this.hostMode != host) {
            this.hostMode = host;
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        // The first call wraps the live members list in the adapters; later calls only notify, so
        // later list edits show up after a refresh.
        if (this.memberAdapter == null) {
            FileItemAdapter fileItemAdapter = new FileItemAdapter(this.activity, this.memberListener);
            fileItemAdapter.setItems(this.members);
            this.memberAdapter = new FileListAdapter(fileItemAdapter);
            this.memberRecycler.setAdapter(this.memberAdapter);
        } else {
            this.memberAdapter.notifyDataSetChanged();
        }
        updateMemberCount();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.agora_voice_member_tv == id) {
            // The branch depends on the button's current text: the not-checked-in label opens the
            // remind screen, and any other label opens the invite dialog.
            if (CursorUtils.getStringById(R.string.voicemeeting_checkin_notin_person).equals(this.inviteButton.getText())) {
                notifyMembers();
            } else {
                showInviteDialog();
            }
        }
    }

    public boolean isCreator(String account) {
        // Case-insensitive; a null account gives false.
        return this.group.callCreator.equalsIgnoreCase(account);
    }

    public AudioMemberItem removeMember(String account) {
        // Removes only the first match, ignoring case, and returns it, or null when no member
        // matches.
        Iterator<BaseItem> it = this.members.iterator();
        while (it.hasNext()) {
            BaseItem member = it.next();
            AudioMemberItem m = (AudioMemberItem) member;
            if (m.getMember().account.equalsIgnoreCase(account)) {
                it.remove();
                return m;
            }
        }
        return null;
    }

    public void setMembers(List<MeetingMember> ms, List<AudioSessionController.MicStatus> statuses) {
        // Each item keeps its status, but the two-argument addMember ignores status when placing
        // it, so non-creator members keep the input order. statuses needs at least as many entries
        // as ms.
        this.members.clear();
        for (int i = 0; i < ms.size(); i++) {
            MeetingMember m = ms.get(i);
            addMember(m.account, new AudioMemberItem(m, statuses.get(i)));
        }
        notifyDataSetChanged();
    }
}
