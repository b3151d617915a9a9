package com.galvonex.ui.presenter;

import android.content.Intent;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.EmptyResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.personselected.callback.PersonListView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adds the people picked on the person-select screen to a group, as the group settings' inviter
 * does: the picked ids ("personId" of the result intent) minus the current user and those already
 * in the group are sent with AddGroupUserRequest; the outcome is told to the view as a toast and
 * the group is handed back through onPersonClick.
 */
public class GroupAddPresenter {

    private PersonListView view;

    public void setView(PersonListView view) {
        this.view = view;
    }

    public void handleContactSelection(Intent data, final ChatGroup group, int flag, String groupId, boolean isNeedTop) {
        String[] incoming = data.hasExtra("personId") ? data.getStringArrayExtra("personId") : new String[0];
        Set<String> outgoing = new LinkedHashSet<>();
        for (String id : incoming) {
            if (CurrentUser.get().isCurrentMe(id)) {
                continue;
            }
            boolean member = false;
            if (group != null && group.paticipant != null) {
                for (Person p : group.paticipant) {
                    if (id.equals(p.id)) {
                        member = true;
                        break;
                    }
                }
            }
            if (!member) {
                outgoing.add(id);
            }
        }
        if (outgoing.isEmpty()) {
            if (incoming.length > 0) {
                view.showToast(CursorUtils.getString(R.string.ext_214));
            }
            return;
        }
        AddGroupUserRequest request = new AddGroupUserRequest();
        request.setGroupId(group != null ? group.groupId : groupId);
        for (String id : outgoing) {
            request.addUserId(id);
        }
        NetRequestHelper.execute2(request, new EmptyResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                BaseResponse response = (BaseResponse) result;
                if (response.isSuccess()) {
                    view.showToast(CursorUtils.getString(R.string.ext_215));
                    view.onPersonClick(group);
                } else {
                    view.showToast(CursorUtils.getString(R.string.ext_216));
                }
            }
        });
    }
}
