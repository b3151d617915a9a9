/*
 * Drives the participant grid on the group settings screen, rebuilding its cell list from the
 * presenter's current group on every refresh. refreshView fills the list in three steps. It puts
 * the current user first, appends the group's participants trimmed to a row-friendly count, and
 * then, when a group exists, appends sentinel "+add" and "-del" entries depending on the user's
 * management rights. Each change swaps in a fresh adapter. The adapter draws sentinel cells as
 * action icons and real people as avatars, and routes taps to member invite, member removal or the
 * user's profile.
 */
package com.galvonex.im.group.setting.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.group.setting.GroupSettingConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activity and presenter for its whole life; every rebuild reads the group through the
 * presenter rather than a cached copy.
 */
public class GroupSettingMemberHelper implements View.OnClickListener {

    private GroupSettingActivity activity;
    private GroupSettingController presenter;

    private SimpleGridView participantGrid;
    private TextView participantCountText;
    /**
     * 群成员
     */
    private List<Person> persons = new ArrayList<>();

    GroupSettingMemberHelper(GroupSettingActivity activity, GroupSettingController presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Rebuilds the list from scratch, so any action entries appended earlier are dropped and must
     * be re-added by addActionButtons afterwards.
     */
    private void updateParticipants(ChatGroup group) {
        persons.clear();
        // The list was just cleared, so this check is always false here and the current user
        // always lands in cell 0.
        if (!containsMe(persons)) {
            persons.add(getMe());
        }

        // Always true at this point because the self entry was just added, so only the group
        // checks below actually gate the participants.
        if (persons != null && persons.size() > 0) {
            if (group != null && group.paticipant != null && group.paticipant.size() > 0) {
                // limitParticipants returns null for an empty participant list, which the null
                // check below absorbs.
                List<Person> list = limitParticipants(group, group.paticipant);
                if (list != null) {
                    persons.addAll(list);
                }
            }
        }
        // With a non-null group, refreshView appends action entries next, each of which swaps the
        // adapter again.
        notifyDataSetChanged();
    }


    /**
     * The id "+add" is a sentinel that the adapter checks to draw the add icon and open member
     * selection, rather than a real user id.
     */
    private void addAddButton() {
        Person addPerson = new Person();
        addPerson.id = "+add";
        persons.add(addPerson);
        notifyDataSetChanged();
    }

    /**
     * The id "-del" is a sentinel that the adapter checks to draw the minus icon and launch the
     * removal picker.
     */
    private void addDeleteButton() {
        Person deletePerson = new Person();
        deletePerson.id = "-del";
        persons.add(deletePerson);
        notifyDataSetChanged();
    }


    /**
     * The first two conditions cannot both hold, so at most one add entry is appended. Outcomes: a
     * manager gets add plus delete; a non-manager gets only add when anyone may invite, and
     * nothing when only the manager may invite.
     */
    private void addActionButtons() {
        // 普通群聊限制添加/删除按钮显示
        // 群主and开启只有群主可邀请，群主显示添加按钮，普通成员不显示
        if (presenter.getGroup().isGroupManagerIsMe() && presenter.getGroup().isOnlyManagerCanAddMember()) {
            addAddButton();
        }
        // 未开启只有群主可邀请时，显示添加按钮
        if (!presenter.getGroup().isOnlyManagerCanAddMember()) {
            addAddButton();
        }
        //只有群主可踢人
        if (presenter.getGroup().isGroupManagerIsMe()) {
            addDeleteButton();
        }
    }

    /**
     * 实现功能： 限制 群聊、单聊成员数量.
     */
    private List<Person> limitParticipants(ChatGroup group, List<Person> participants) {
        // Returns null for a missing group or an empty list; the caller then adds no participants.
        if (group == null || participants == null || participants.size() <= 0) {
            return null;
        }
        int personCount = participants.size();
        if (personCount > 0) {
            // Each cap keeps the grid at 14 cells, two rows of the 7 columns set in initViews. A
            // manager gets 11 people plus self, add and delete (11+3). A member in an
            // invite-restricted group gets 13 plus self. Any other member gets 12 plus self and
            // add. Worked example: a manager with 20 participants sees the first 11, so 14 cells
            // in all.
            if (group.isGroupManagerIsMe()) {
                // 群主显示添加和踢人按钮
                if (personCount > 11) {
                    List<Person> list = new ArrayList<>();
                    for (int i = 0; i < 10 + 1; i++) {
                        list.add(participants.get(i));
                    }
                    return list;
                }
            } else if (group.isOnlyManagerCanAddMember()) {
                // 群员and开启只有群主可邀请，不显示添加和踢人按钮
                if (personCount > 13) {
                    List<Person> list = new ArrayList<>();
                    for (int i = 0; i < 11 + 2; i++) {
                        list.add(participants.get(i));
                    }
                    return list;
                }
            } else {
                if (personCount > 12) {
                    List<Person> list = new ArrayList<>();
                    for (int i = 0; i < 11 + 1; i++) {
                        list.add(participants.get(i));
                    }
                    return list;
                }
            }
        }
        // At or under the cap, the same list object is returned; the caller copies its elements
        // with addAll, so the group's own list is not modified.
        return participants;
    }

    private boolean containsMe(List<Person> persons) {
        if (persons != null) {
            for (Person p : persons) {
                if (p != null && p.id != null && CurrentUser.get().isCurrentMe(p.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a standalone Person from the current user's profile fields, with fixed hasOpened and
     * status values, so the self cell needs no lookup in the participant list.
     */
    private Person getMe() {
        CurrentUser user = CurrentUser.get();
        Person person = new Person();
        person.id = user.id;
        person.name = user.name;
        person.photoId = user.photoId;
        person.photoUrl = user.photoUrl;
        person.hasOpened = 1;
        person.status = 3;
        person.logoBitmap = user.logoBitmap;
        return person;
    }


    /**
     * Replaces the whole adapter instead of notifying the existing one. It is skipped once the
     * activity is finishing. participantGrid must already be set by initViews.
     */
    private void notifyDataSetChanged() {
        if (!activity.isFinishing()) {
            participantGrid.setAdapter(new ParticipantAdapter());
        }
    }

    /**
     * Must run before refresh or refreshView, because the notify path dereferences
     * participantGrid.
     */
    public void initViews() {
        participantGrid = (SimpleGridView) activity.findViewById(R.id.simple_grid_participants);
        participantGrid.setNumColumns(7);
        participantCountText = (TextView) activity.findViewById(R.id.group_participant_count);
        activity.findViewById(R.id.group_participant_layout).setOnClickListener(this);
    }

    public void refresh() {
        refreshView();
    }

    public void refreshView() {
        // Order matters: the participant rebuild clears the list, so action entries can only be
        // appended after it.
        updateParticipants(presenter.getGroup());
        if (presenter.getGroup() != null) {
            addActionButtons();
        }
        // 更新群成员数量
        if (participantCountText != null) {
            if (presenter.getGroup() == null || presenter.getGroup().paticipant == null) {
                participantCountText.setText("");
            } else {
                // Adds one to the participant count, matching the self cell that is always
                // prepended to the grid.
                final String text = String.format(CursorUtils.getStringById(R.string.ext_502), presenter.getGroup().paticipant.size() + 1);
                participantCountText.setText(text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_participant_layout:
                //群成员选择器
                presenter.openSelectReplyContact();
                break;
            default:
                break;
        }
    }


    class ParticipantAdapter implements SimpleGridView.Adapter2 {
        @Override
        public View getView(int position, ViewGroup parent) {
            View convertView;
            // Inflates a new cell on every call with no view reuse; with the 14-cell cap, the
            // count stays small.
            convertView = LayoutInflater.from(activity).inflate(R.layout.group_detail_participants_item, participantGrid, false);
            ImageView icon = convertView.findViewById(R.id.image);

            final Person person = persons.get(position);
            if (person != null) {
                // Mutates the shared Person object: a status of 0 on an external person is
                // rewritten to 1 before rendering.
                if (person.status == 0) {
                    if (person.isExtPerson()) {
                        person.status = 1;
                    }
                }
                if ("+add".equals(person.id)) {
                    icon.setImageResource(R.drawable.detail_icon_more);
                } else if ("-del".equals(person.id)) {
                    icon.setImageResource(R.drawable.detail_icon_minus);
                } else {
                    // Requests the avatar at a size spec of 180 through the image loader before
                    // loading it into the cell.
                    String iconUrl = ImageLoader.appendSpec(person.photoUrl, 180);
                    ImageLoader.loadDefaultImage(activity, iconUrl, icon);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (person.id) {
                            case "+add":
                                // Group type 2 opens the selector in mode 2 (invite); every other
                                // type uses mode 1 (add).
                                if (presenter.getGroup().groupType == 2) {
                                    //邀请成员
                                    presenter.openPersonSelect(2);
                                } else {
                                    //添加成员
                                    presenter.openPersonSelect(1);
                                }
                                TrackUtils.reportSimple("session_settings_adduser");
                                break;
                            case "-del":
                                // Launches the contact picker in member-deletion mode with the
                                // group id and the presenter's user id. The result comes back to
                                // the activity under GroupSettingConstants.requestCodeFirst.
                                Intent intent = new Intent();
                                intent.setClass(activity, SelectReplyContactActivity.class);
                                intent.putExtra("intent_from_chatsetting_delete_member", true);
                                intent.putExtra("groupId", presenter.getGroup().groupId);
                                intent.putExtra("intent_from_chatsetting_userid", presenter.getUserId());
                                activity.startActivityForResult(intent, GroupSettingConstants.requestCodeFirst);
                                TrackUtils.reportSimple("session_settings_deleteuser");
                                break;
                            default:
                                IntentHelper.openUserInfoNoResult(activity, person);
                                break;
                        }
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Guards against a null list, although the field is initialised at construction.
            return persons == null ? 0 : persons.size();
        }
    }
}
