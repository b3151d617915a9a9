/*
 * Turns the result of a contact picker into group membership changes for the group held by a
 * GroupSettingView. handleContactResult filters the chosen ids against the current user and the
 * existing participants. It then either adds them to the current group (inviteMembers) or merges
 * them with the current members and obtains a group for that combined set (addMembers), sometimes
 * after asking router routes whether such a group already exists. Outcomes go to the view
 * (updateGroup, setGroup, showToast) and to InviteCallback. openNewGroup is called when a
 * different group results, refreshGroupInfo when the id stays the same, and refreshParticipants
 * after members are appended locally. Every network callback returns early when the activity is
 * null or finishing, and the methods both read and mutate the view's current group.
 */
package com.galvonex.im.group.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.EmptyResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.framework.router.RouteCallback;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMemberInviter {
    private Activity mActivity;
    private InviteCallback callback;
    private GroupSettingView groupView;

    public GroupMemberInviter(Activity activity, GroupSettingView groupView, InviteCallback callback) {
        this.mActivity = activity;
        this.groupView = groupView;
        this.callback = callback;
    }

    /**
     * Sends the ids without a group id and lets the server's GroupInfoResponse decide the
     * resulting group. On success, that group replaces the view's group and bussinessList entries
     * are invited into it. The callback then distinguishes a new group from the same one by
     * comparing ids; on failure a toast shows the formatted error.
     */
    private void addMembers(final String[] ids, final List<String> bussinessList) {
        AddGroupUserRequest request = new AddGroupUserRequest();
        final GroupInfoResponse response = new GroupInfoResponse();

        for (int i = 0; i < ids.length; i++) {
            request.addUserId(ids[i]);
            response.addUserId(ids[i]);
        }

        NetRequestHelper.execute4(mActivity, request, response, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResult((BaseResponse) result);
            }

            public void handleResult(BaseResponse response) {
                // Skips all UI work once the activity is gone or finishing.
                if (mActivity == null || mActivity.isFinishing())
                    return;
                if (response.isSuccess()) {
                    // Captured before updateGroup, since afterwards getGroup returns the new group
                    // and the comparison below would always see equal ids.
                    String oldId = null;
                    if (groupView.getGroup() != null) {
                        oldId = groupView.getGroup().groupId;
                    }

                    groupView.updateGroup(((GroupInfoResponse)response).getGroup());

                    if(bussinessList != null && !bussinessList.isEmpty()){
                        AccountChecks.inviteMembers(mActivity,null,bussinessList,
                                groupView.getGroup().groupId,null);

                    }

                    // If the view had no group, oldId is null and any returned group counts as
                    // new; for example old "g1" and returned "g2" call openNewGroup, while "g1"
                    // and "g1" call refreshGroupInfo.
                    if (groupView.getGroup() != null
                            && !groupView.getGroup().groupId.equals(oldId)) {
                        callback.openNewGroup();
                    } else {
                        callback.refreshGroupInfo();
                    }
                } else {
                    groupView.showToast(String.format(
                            CursorUtils.getString(R.string.ext_217), response.getError()));
                }
            }
        });
    }

    /**
     * Does nothing unless the view holds a group. On success it shows a toast, caches the picked
     * Person objects, appends the ids locally and triggers refreshParticipants. An error code
     * accepted by isCreateExtGroup hands the ids to AccountChecks.addGroupMembers, which yields
     * another group that becomes the view's group and is opened; any other failure shows a generic
     * toast.
     */
    private void inviteMembers(final String[] ids, final List<String> bussinessList, final List<Person> personList) {
        final ChatGroup group = groupView.getGroup();
        if (group != null) {
            AddGroupUserRequest request = new AddGroupUserRequest();
            request.setGroupId(group.groupId);
            for (int i = 0; i < ids.length; i++) {
                request.addUserId(ids[i]);
            }

            // The server reply body is not needed here, so an EmptyResponse is used and the local
            // group is updated from the ids instead.
            NetRequestHelper.execute4(mActivity, request, new EmptyResponse(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResult((BaseResponse) result);
                }

                public void handleResult(BaseResponse response) {
                    if (mActivity == null || mActivity.isFinishing())
                        return;
                    if (response.isSuccess()) {
                        groupView.showToast(CursorUtils.getString(R.string.ext_215));
                        if (personList != null) {
                            cacheParticipants(personList);
                        }
                        appendParticipants(ids);
                    } else {
                        if (ExceptionCodeMessage.isCreateExtGroup(response.getErrorCode())) {
                            // The returned extGroup replaces the view's group via setGroup, and
                            // bussinessList members are invited into extGroup's id rather than the
                            // original group's.
                            AccountChecks.addGroupMembers(groupView.getGroup(), ids, new AccountChecks.GroupResultCallback() {
                                @Override
                                public void onFail(String error) {
                                    groupView.showToast(error);
                                }

                                @Override
                                public void onLoaded(ChatGroup extGroup) {
                                    if(bussinessList != null && !bussinessList.isEmpty()){
                                        AccountChecks.inviteMembers(mActivity,null,bussinessList,
                                                extGroup.groupId,null);

                                    }

                                    groupView.setGroup(extGroup);
                                    callback.openNewGroup();
                                }
                            });

                        } else {
                            groupView.showToast(CursorUtils.getString(R.string.ext_216));
                        }
                    }
                }
            });

        }
    }

    /**
     * A null or empty list does nothing. The view's group is read when the subscription runs, so
     * it reflects whatever group the view holds at that moment.
     */
    private void cacheParticipants(final List<Person> personList) {
        if (personList != null && personList.size() > 0) {
            RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    PersonDataHelper.getInstance().saveExtGroupPersons(personList, groupView.getGroup());
                    emitter.onComplete();
                }
            });
        }
    }

    /**
     * Uses the cached Person for each id, or a bare Person carrying only the id, and appends it to
     * both participant lists, creating them on first use. There is no duplicate check here;
     * handleContactResult already drops ids present in paticipant. refreshParticipants is called
     * once after the loop.
     */
    private void appendParticipants(String[] ids) {
        for (int i = 0; i < ids.length; i++) {
            Person p = Cache.getPersonByWbId(ids[i]);
            if (p == null) {
                p = new Person();
                p.id = ids[i];
            }
            if (groupView.getGroup().paticipant == null) {
                groupView.getGroup().paticipant = new ArrayList<>();
            }
            groupView.getGroup().paticipant.add(p);

            if (groupView.getGroup().paticipantIds == null) {
                groupView.getGroup().paticipantIds = new ArrayList<>();
            }
            groupView.getGroup().paticipantIds.add(p.id);
        }
        callback.refreshParticipants();
    }

    /**
     * flag 2 with the need_create_group extra set to true merges existing members and calls
     * addMembers; flag 2 without it invites into the current group. flag 1 merges existing members
     * and looks for an existing group with that member set before falling back to addMembers.
     * Other flag values do nothing after filtering.
     */
    public void handleContactResult(Intent data, ChatGroup group, int flag, String groupId, boolean isExternal) {
        // Starts empty so the length check below also works when the intent has no personId extra.
        String[] incoming = {};
        // A set, so ids picked twice or merged from existing members appear only once.
        Set<String> outgoing = new HashSet<>();


        // *添加联系人*
        if (data.hasExtra("personId")) {
            incoming = data.getStringArrayExtra("personId");

            for (int i = 0; i < incoming.length; i++) {
                // 排除自己
                if (CurrentUser.get().isCurrentMe(incoming[i])) {
                    continue;
                }

                // 跳过已在群组中的成员
                boolean putin = true;
                if (group != null && group.paticipant != null) {
                    for (Person p : group.paticipant) {
                        if (incoming[i].equals(p.id)) {
                            putin = false;
                            break;
                        }
                    }
                }
                if (putin) {
                    outgoing.add(incoming[i]);
                }
            }
        }
        // Either extra may be absent and yield null; the list users below check for null before
        // touching them.
        List<String> outContacts = (ArrayList<String>) data.getSerializableExtra("personIdOutContact");
        List<Person> allContacts = (List<Person>) data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers");

        // Example: picked ["me", "u1"] where u1 is already a member gives an empty set with two
        // incoming ids, so only the toast appears. With nothing picked at all, the method returns
        // silently through the size check below.
        if (outgoing.size() == 0 && incoming.length > 0) {
            groupView.showToast(CursorUtils.getString(R.string.ext_214));
            return;
        }

        if (outgoing.size() > 0) {
            if (flag == 2) {
                if (data.hasExtra("intent_from_group_setting_need_create_group") && data.getBooleanExtra("intent_from_group_setting_need_create_group", false)) {
                    if (group != null) {
                        if (group.paticipant != null) {
                            for (Person p : group.paticipant) {
                                outgoing.add(p.id);
                            }
                        }
                    } else if (!StringUtils2.isBlank(groupId)) {
                        outgoing.add(groupId);
                    }

                    // The set now holds existing plus new members, so addMembers obtains a group
                    // for the combined membership.
                    addMembers(outgoing.toArray(new String[outgoing.size()]), outContacts);
                } else {
                    inviteMembers(outgoing.toArray(new String[outgoing.size()]), outContacts, allContacts);
                }
            } else if (flag == 1) {

                if (group != null) {
                    if (group.paticipant != null) {
                        for (Person p : group.paticipant) {
                            outgoing.add(p.id);
                        }
                    }
                } else if (!StringUtils2.isBlank(groupId)) {
                    outgoing.add(groupId);
                }

                // Larger sets skip the existing-group lookup; for example 18 current members plus
                // 3 new ids give 21 and go straight to addMembers.
                if (outgoing.size() > 20) {
                    addMembers(outgoing.toArray(new String[outgoing.size()]), outContacts);
                    return;
                }

                ArrayList<String> participants = new ArrayList<>();
                participants.addAll(outgoing);

                final Bundle extras = new Bundle();
                extras.putStringArrayList("extra_participants", participants);

                // judgeExist receives the participant list; on success its Pair is stored into the
                // same bundle as extra_participants_md5 and extra_participants_ext_group, and that
                // bundle is then passed to chooseExist.
                RouteBuilder.request(mActivity, "cloudhub://createGroup/judgeExist").setBundle(extras).start(new RouteCallback<Pair<String, Boolean>>() {
                    @Override
                    public void onResult(boolean isSuccess, Pair<String, Boolean> param) {
                        if (isSuccess) {
                            extras.putString("extra_participants_md5", param.first);
                            extras.putBoolean("extra_participants_ext_group", param.second);

                            RouteBuilder.request(mActivity, "cloudhub://createGroup/chooseExist").setBundle(extras).start(new RouteCallback<ChatGroup>() {
                                @Override
                                public void onResult(boolean isSuccess, final ChatGroup param) {
                                    // A chosen existing group is shown and opened instead of
                                    // adding members; every failure or cancel on either route
                                    // falls back to addMembers with the same merged set.
                                    if (isSuccess && param != null) {
                                        groupView.updateGroup(param);
                                        callback.openNewGroup();
                                    } else {
                                        addMembers(outgoing.toArray(new String[outgoing.size()]), outContacts);
                                    }
                                }

                                @Override
                                public void onCancel(Object params) {
                                    addMembers(outgoing.toArray(new String[outgoing.size()]), outContacts);
                                }
                            });

                        } else {
                            addMembers(outgoing.toArray(new String[outgoing.size()]), outContacts);
                        }
                    }

                    @Override
                    public void onCancel(Object params) {
                        addMembers(outgoing.toArray(new String[outgoing.size()]), outContacts);
                    }
                });
            }
        }
    }


    /**
     * Implemented by the caller to react to outcomes: refreshGroupInfo when addMembers keeps the
     * same group id, refreshParticipants after members are appended locally, and openNewGroup
     * whenever a different group results.
     */
    public interface InviteCallback {
        void refreshGroupInfo();

        void refreshParticipants();

        void openNewGroup();
    }

}
