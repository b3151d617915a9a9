package com.galvonex.im.chat.adapter.base;

import android.view.View;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.PersonInfo;

import java.util.HashMap;

import java.util.List;

/**
 * State and listeners that the chat screen hands to every message row: the group, the select and
 * merge modes, the highlighted message and the click listeners.
 */
public class ChatItemCallback {

    public ChatGroup group;
    /**
     * Extra info of the chat's members by wbUserId (work status, team name), used to name senders.
     */
    public HashMap<String, PersonInfo> members;
    public String groupId;
    public int groupType;

    public boolean selectMode;
    public boolean mergeMode;
    public boolean fixDisabled;
    public List<Message2> selectedMessages;

    public String highlightMsgId;
    public int highlightStartPos;
    public int highlightEndPos;

    public View.OnClickListener onClickListener;
    public View.OnLongClickListener onLongClickListener;
    public View.OnClickListener checkClickListener;

    public HashMap<String, PersonInfo> getGroup() {
        return members;
    }

    public boolean isExtGroup() {
        return group != null && group.isExtGroup();
    }

    public boolean isShowDepartment() {
        return group != null && group.isShowDepartment();
    }

    public boolean isChatNormal() {
        return group == null || group.isChatNormal();
    }

    /**
     * The group member with this wbUserId, or null when there is no group or no such member.
     */
    public Person getMember(String wbUserId) {
        if (group == null || group.paticipant == null || wbUserId == null) {
            return null;
        }
        for (Person person : group.paticipant) {
            if (person != null && wbUserId.equals(person.wbUserId)) {
                return person;
            }
        }
        return null;
    }

    /**
     * True when the member with this wbUserId is an external person of this group.
     */
    public boolean isExtMember(String wbUserId) {
        Person member = getMember(wbUserId);
        return member != null && member.isExtPerson();
    }
}
