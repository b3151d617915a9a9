/*
 * Drives a screen for picking members of a chat group. It reads mode flags and any preselected
 * people from the launching Intent, then loads the group, either from the cache on a background
 * task or as a one-person group for a single chat. It turns the group's participants into a
 * sorted, letter-indexed member list that the view renders. Taps go through toggleSelect or
 * trySelectMember, which keep selectedMembers and the confirm button in step. confirmSelection
 * then asks to delete, returns chosen managers, or hands the selection back. People picked on an
 * add screen arrive in onActivityResult and become add-member or create-group requests, whose
 * callbacks update the list, the local database and navigation.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.ParticipantCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.DeleteGroupUserRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.GroupParticipantsSync;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.im.chat.model.ChatPersonBean;
import com.galvonex.im.chat.model.RecommendAtUserRequest;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupMemberSelectPresenter implements ListContract.SelectContactPresenter {
    private ChatGroup group;
    private String groupId;
    private String userId;
    /**
     * Initial select-all state from the Intent; updateViewState only pushes it to the view in the
     * vvoip branch.
     */
    private boolean selectAll = false;
    private boolean fromVvoip = false;
    private boolean fromChatSetting = false;
    private boolean deleteMemberMode = false;
    private boolean notShowManagers = false;
    /**
     * Number of managers that already exist; trySelectMember subtracts it from its cap of five
     * selections.
     */
    private int managerCount = 0;
    /**
     * When false, toggleSelect clears the previous choice before adding, so at most one person
     * stays selected; updateViewState sets it false in chat-setting mode.
     */
    private boolean multiSelect = true;
    /**
     * Task id from TaskManager, kept so cancelRequests can cancel the load; it stays -1 until
     * loadGroupMembers runs.
     */
    private int groupMemberRequestId = -1;
    private boolean showGroupParticipants = false;
    private boolean fromSearchConversation;
    /**
     * Size of allMembers after buildMemberList; toggleSelect compares the selection size against
     * it to flip the view's all-selected state.
     */
    private int memberTotal = 0;

    /**
     * Ordered newest first, because toggleSelect inserts at index 0; confirmSelection reverses it
     * before handing it back.
     */
    private List<Person> selectedMembers = new ArrayList<>();
    /**
     * Filled by filterMembers and emptied only by clearSearchResults; while it is non-empty,
     * getItemAt reads from it instead of allMembers.
     */
    private List<Person> searchResults = new ArrayList<>();
    private List<Person> allMembers = new ArrayList<>();
    private List<String> selectedPersonIds;
    /**
     * Ids of group managers gathered while building the list, used to move those people to the top
     * in participant mode.
     */
    private List<String> managerIds = new ArrayList<>();

    private int count = 0;
    private boolean hasQuitGroup = false;
    private boolean hasDeletedMembers = false;
    private boolean atMode = false;
    /**
     * Request codes that onActivityResult compares against to choose between adding members and
     * creating a new group.
     */
    private int REQUEST_ADD_MEMBER = 11;
    private int REQUEST_CREATE_GROUP = 12;
    /**
     * Maximum number of selections; zero means no cap, and any positive value also hides
     * select-all in updateViewState.
     */
    private int limitCount = 0;
    private long imRequestId = -1;
    private int personsRequestId = -1;

    private final ListContract.SelectContactView view;

    /**
     * parseIntent runs after view is assigned because it calls updateConfirmButton and
     * toggleSelect, which both talk to the view; the view then gets this presenter through
     * onResult.
     */
    public GroupMemberSelectPresenter(ListContract.SelectContactView view, Intent getIntent) {
        this.view = view;
        parseIntent(getIntent);
        this.view.onResult(this);
    }

    /**
     * The branches are checked in a fixed priority, so only the first matching mode sets the title
     * and buttons. For example, a launch with both limitCount and fromChatSetting gets the limit
     * layout only. The index letters are refreshed first so the side bar matches the current list.
     */
    private void updateViewState() {
        view.bindListeners();
        view.applySearchFilter(getSortLetters(allMembers));

        if (allMembers == null || allMembers.size() == 0) {
            view.hideSelectAll();
        }
        if (limitCount > 0) {
            view.setSelectAllVisibility(View.GONE);
            view.setTopTitle(MelvenixApplication.getContext().getString(R.string.choose_receive_person));
            view.setConfirmText(MelvenixApplication.getContext().getString(R.string.sure));
        } else if (fromChatSetting) {
            multiSelect = false;
            view.setSelectAllVisibility(View.GONE);
            view.setTopTitle(MelvenixApplication.getContext().getString(R.string.person_select_choose_item));
            view.setConfirmText(MelvenixApplication.getContext().getString(R.string.sure));
        } else if (showGroupParticipants) {//显示群参与人
            view.setSelectAllVisibility(View.GONE);
            if (group.paticipant == null) {
                view.setTopTitle(MelvenixApplication.getContext().getString(R.string.group_member) + "(1)");
            } else {
                view.setTopTitle(MelvenixApplication.getContext().getString(R.string.group_member) + "(" + (group.paticipant.size() + 1) + ")");
            }
            view.setBottomLayoutVisibility(View.GONE);
        } else if (deleteMemberMode) {
            view.setTopTitle(MelvenixApplication.getContext().getString(R.string.delete_group_member));
            view.setConfirmText(MelvenixApplication.getContext().getString(R.string.delete));
        } else if (notShowManagers) {//管理员指定
            view.setSelectAllVisibility(View.GONE);
            view.setTopTitle(MelvenixApplication.getContext().getString(R.string.person_select_choose_item));
        } else if (fromVvoip) {//from vvoip
            view.setSelectAllVisibility(View.VISIBLE);
            view.selectAll(selectAll);
        } else if (fromSearchConversation) {// 从消息搜索带过来的群聊
            view.hideSelectAll();
            view.setBottomLayoutVisibility(View.GONE);
            if (group.paticipant == null) {
                view.setTopTitle(CursorUtils.getStringById(R.string.ext_500) + "(1)");
            } else {
                view.setTopTitle(CursorUtils.getStringById(R.string.ext_500) + "(" + (group.paticipant.size() + 1) + ")");
            }
        } else {
            // Default mode: select-all shows if the current user manages the group or if @-all is
            // not restricted to managers.
            if (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAtAll()) {
                view.setSelectAllVisibility(View.VISIBLE);
            } else {
                //当前非群主，并且 只有群主拥有@所有人的权限，那么禁止“全选”
                view.setSelectAllVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds allMembers from group.paticipant; loadGroupMembers calls it inside the background
     * task, right after the group is loaded. In participant and delete modes every participant is
     * kept. Otherwise only people whose isAcitived is true are kept, and managers are dropped when
     * notShowManagers is set.
     */
    private void buildMemberList() {
        if (allMembers != null && allMembers.size() > 0) {
            allMembers.clear();
        }

        for (Person person : group.paticipant) {
            if ((showGroupParticipants || deleteMemberMode || person.isAcitived())
                    && !(notShowManagers && group.isManager(person.id))) {

                String firstLetter;

                // The index letter is the upper-cased first character of the pinyin if it is A-Z,
                // otherwise "#". For example, "zhang san" gives "Z" and "3d" gives "#". Without
                // pinyin, the letter is derived from the name instead.
                if (person.pinyin != null && person.pinyin.length() > 0) {
                    firstLetter = person.pinyin.substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        person.sortLetter = firstLetter;
                    } else {
                        person.sortLetter = "#";
                    }
                } else {
                    if (!StringUtils2.isEmpty(person.name)) {
                        firstLetter = PinyinUtils.getPinyin(person.name)
                                .substring(0, 1).toUpperCase();
                        if (firstLetter.matches("[A-Z]")) {
                            person.sortLetter = firstLetter;
                        } else {
                            person.sortLetter = "#";
                        }
                    } else {
                        person.sortLetter = "#";
                    }
                }
                // In participant mode, managers get the administrator label as their section
                // letter in place of the alphabetical one, and their ids are recorded for the move
                // to the top below.
                if (showGroupParticipants && group.isManager(person.id)) {
                    person.sortLetter = SelectReplyContactActivity.administratorText;
                    managerIds.add(person.id);
                }
                allMembers.add(person);
            }
        }

        // The current user is appended only in these two modes; any failure is printed and skipped
        // so the rest of the list still builds.
        if (showGroupParticipants || fromSearchConversation) {
            try {
                addSelfToList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Entries labelled "#" sort after all others. Other entries compare by lower-cased pinyin,
        // and missing pinyin is computed from the name and stored on the person.
        Collections.sort(allMembers, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return comparePersons((Person) lhs, (Person) rhs);
            }

            private int comparePersons(Person lhs, Person rhs) {
                if (rhs.sortLetter.equals("#")) {
                    return lhs.sortLetter.equals("#") ? 0 : -1;
                } else if (lhs.sortLetter.equals("#")) {
                    return 1;
                } else {
                    if (rhs == null || rhs.name == null || lhs == null
                            || lhs.name == null) {
                        return Boolean.compare(lhs == null || lhs.name == null, rhs == null || rhs.name == null);
                    }
                    if (StringUtils2.isEmpty(lhs.pinyin)) {
                        lhs.pinyin = PinyinUtils.getPinyin(lhs.name);
                    }
                    if (StringUtils2.isEmpty(rhs.pinyin)) {
                        rhs.pinyin = PinyinUtils.getPinyin(rhs.name);
                    }
                    return lhs.pinyin.toLowerCase().compareTo(rhs.pinyin.toLowerCase());
                }
            }
        });

        // Each manager found is removed at index i and reinserted at index 0. The entry after it
        // stays at i+1, so the scan misses nothing. The managers end up in reverse scan order: for
        // [A,B,C] with managers A and C, the result is [C,A,B].
        if (showGroupParticipants && managerIds.size() > 0) {
            for (int i = 0; i < allMembers.size(); ++i) {
                if (managerIds.contains(allMembers.get(i).id)) {
                    Person person = allMembers.get(i);
                    allMembers.remove(i);
                    allMembers.add(0, person);
                }
            }
        }
        // Recorded after self is appended and managers are moved, so it counts exactly the rows
        // shown.
        memberTotal = allMembers.size();
    }

    /**
     * Applies the same letter rules as buildMemberList to the current user. An empty pinyin result
     * gives "#". If the current user manages the group, they are labelled and recorded as a
     * manager. The person is always appended to allMembers, without any isAcitived filter.
     */
    private void addSelfToList() {
        //当前用户自己
        if (getMe() != null) {
            Person lp = getMe();
            {
                String firstLetter;
                if (lp.pinyin != null && lp.pinyin.length() > 0) {
                    firstLetter = lp.pinyin
                            .substring(0, 1).toUpperCase();
                    if (firstLetter.matches("[A-Z]")) {
                        lp.sortLetter = firstLetter;
                    } else {
                        lp.sortLetter = "#";
                    }
                } else {
                    if (!StringUtils2.isEmpty(lp.name)) {
                        String letter = PinyinUtils.getPinyin(lp.name);
                        if (letter != null && letter.length() > 0) {
                            firstLetter = PinyinUtils.getPinyin(
                                    lp.name).substring(0, 1).toUpperCase();
                        } else {
                            firstLetter = "";
                        }
                        if (firstLetter.matches("[A-Z]")) {
                            lp.sortLetter = firstLetter;
                        } else {
                            lp.sortLetter = "#";
                        }
                    } else {
                        lp.sortLetter = "#";
                    }
                }
            }

            if (group.isGroupManagerIsMe()) {
                lp.sortLetter = SelectReplyContactActivity.administratorText;
                managerIds.add(lp.id);
            }

            allMembers.add(lp);
        }
    }

    /**
     * Sends every id in toAdd as a member of a new group. The same ids are pre-filled into the
     * response object that execute4 fills. The view's context is cast to Activity, so it must be
     * one.
     */
    private void createGroup(String[] toAdd, final List<String> extParticipants) {
        CreateGroupRequest request = new CreateGroupRequest();

        GroupInfoResponse response = new GroupInfoResponse();

        for (int i = 0; i < toAdd.length; i++) {
            request.addUserId(toAdd[i]);
            response.addUserId(toAdd[i]);
        }

        NetRequestHelper.execute4((Activity) view.getContext(), request, response, new ResultCallback() {
            @Override
            public void onResult(Object res) {
                handleResult((BaseResponse) res);
            }

            public void handleResult(BaseResponse res) {
                // Results that arrive after the view went offline are dropped without touching
                // state.
                if (!view.isOnline())
                    return;

                // On success the server's group replaces the field, so later calls work on the new
                // group. External contacts are invited only after this, since the invite needs the
                // new groupId.
                if (res.isSuccess()) {
                    String before = null;
                    if (group != null) {
                        before = group.groupId;
                    }
                    group = ((GroupInfoResponse) res).getGroup();

                    if (extParticipants != null && !extParticipants.isEmpty()) {
                        AccountChecks.inviteMembers((Activity) view.getContext(), null, extParticipants, group.groupId, null);
                    }

                    // The chat opens only when the returned groupId differs from the previous
                    // group's id; a matching id leaves the screen as it is. A one-person group
                    // also passes that person's id as userId.
                    if (group != null && !group.groupId.equals(before)) {
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), ChatActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isCreate", true);
                        intent.putExtra("groupId", group.groupId);
                        intent.putExtra("header", group);
                        intent.putExtra("title", group.groupName);

                        if (group.paticipant.size() == 1) {
                            intent.putExtra("userId", group.paticipant.get(0).id);
                        }

                        view.startAndFinish(intent);
                    }
                } else {
                    view.showToast(CursorUtils
                            .getStringById(R.string.create_failed_im)
                            + res.getError(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Returns at once when no group is loaded. Otherwise it asks the server to add the given ids,
     * and the reply is parsed into a GroupParticipantsSync.
     */
    private void addMembers(String[] toAdd, final List<String> extParticipants, final List<Person> newParticipants) {
        if (group == null)
            return;

        AddGroupUserRequest request = new AddGroupUserRequest();
        request.setGroupId(group.groupId);

        for (int i = 0; i < toAdd.length; i++) {
            request.addUserId(toAdd[i]);
        }

        NetRequestHelper.execute4((Activity) view.getContext(), request, new GroupParticipantsSync(), new ResultCallback() {
            @Override
            public void onResult(Object res) {
                handleResult((BaseResponse) res);
            }

            public void handleResult(BaseResponse res) {
                if (!view.isOnline())
                    return;

                // On success, external contacts are invited, the new activated people are shown at
                // once, and the full list is saved to the database in the background.
                if (res.isSuccess()) {//添加成功
                    view.showToast(MelvenixApplication.getContext().getString(R.string.add_succ), Toast.LENGTH_SHORT);
                    if (extParticipants != null && !extParticipants.isEmpty()) {
                        AccountChecks.inviteMembers((Activity) view.getContext(), null, extParticipants, group.groupId, null);
                    }
                    addActivatedMembers(newParticipants);
                    saveMembersToDb(newParticipants);
                } else if (ExceptionCodeMessage.isCreateExtGroup(res
                        .getErrorCode())) {
                    // For this error code, AccountChecks.addGroupMembers is asked to produce a
                    // group containing toAdd. On success, external contacts are invited to it and
                    // its chat is opened as a newly created one. On failure, the error text goes
                    // to the view.
                    AccountChecks.addGroupMembers(group, toAdd, new AccountChecks.GroupResultCallback() {
                        @Override
                        public void onLoaded(ChatGroup grp) {

                            if (extParticipants != null && !extParticipants.isEmpty()) {
                                AccountChecks.inviteMembers((Activity) view.getContext(), null, extParticipants, grp.groupId, null);
                            }

                            Intent intent = new Intent();
                            intent.setClass(view.getContext(), ChatActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isCreate", true);
                            intent.putExtra("groupId", grp.groupId);
                            intent.putExtra("header",
                                    grp);
                            intent.putExtra("title", grp.groupName);

                            if (grp.paticipant.size() == 1) {
                                intent.putExtra("userId", grp.paticipant.get(0).id);
                            }

                            view.startAndFinish(intent);
                        }

                        @Override
                        public void onFail(String error) {
                            view.showMessage(error);
                        }
                    });
                } else {
                    view.showToast(MelvenixApplication.getContext().getString(R.string.add_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 在讨论组添加人员成功后，立即将所选人添加到组中显示
     *
     * @param addParticipants
     */
    private void addActivatedMembers(List<Person> addParticipants) {
        // Only activated people are added, following the buildMemberList letter rules. Unlike
        // there, pinyin computed from the name is written back to the person. The title count is
        // rewritten after each addition using the current allMembers size.
        if (addParticipants != null && addParticipants.size() > 0) {
            for (Person lp : addParticipants) {
                if (lp.isAcitived()) {// 只有是注册用户时，才会显示在人员列表中
                    String firstLetter;
                    {
                        if (lp.pinyin != null && lp.pinyin.length() > 0) {
                            firstLetter = lp.pinyin.substring(0, 1)
                                    .toUpperCase();
                            if (firstLetter.matches("[A-Z]")) {
                                lp.sortLetter = firstLetter;
                            } else {
                                lp.sortLetter = "#";
                            }
                        } else {
                            if (!StringUtils2.isEmpty(lp.name)) {
                                lp.pinyin = PinyinUtils.getPinyin(lp.name);
                                firstLetter = lp.pinyin.substring(0, 1)
                                        .toUpperCase();
                                if (firstLetter.matches("[A-Z]")) {
                                    lp.sortLetter = firstLetter;
                                } else {
                                    lp.sortLetter = "#";
                                }
                            } else {
                                lp.sortLetter = "#";
                            }
                        }

                    }

                    if (showGroupParticipants && group.isManager(lp.id)) {
                        lp.sortLetter = SelectReplyContactActivity.administratorText;
                        managerIds.add(lp.id);
                    }

                    allMembers.add(lp);
                    view.setTopTitle(MelvenixApplication.getContext().getString(R.string.group_member) + "(" + allMembers.size() + ")");
                }

            }

            // The list is re-sorted and managers moved to the top exactly as in buildMemberList.
            // The index letters and rows are then refreshed so the new people appear in place.
            Collections.sort(allMembers, new Comparator() {


                @Override
                public int compare(Object lhs, Object rhs) {
                    return comparePersons((Person) lhs, (Person) rhs);
                }

                private int comparePersons(Person lhs, Person rhs) {
                    if (rhs.sortLetter.equals("#")) {
                        return lhs.sortLetter.equals("#") ? 0 : -1;
                    } else if (lhs.sortLetter.equals("#")) {
                        return 1;
                    } else {
                        if (rhs == null || lhs == null) {
                            return -1;
                        }
                        if (StringUtils2.isEmpty(lhs.pinyin)) {
                            lhs.pinyin = PinyinUtils.getPinyin(lhs.name);
                        }
                        if (StringUtils2.isEmpty(rhs.pinyin)) {
                            rhs.pinyin = PinyinUtils.getPinyin(rhs.name);
                        }
                        return lhs.pinyin.toLowerCase().compareTo(rhs.pinyin.toLowerCase());
                    }
                }
            });

            if (showGroupParticipants && managerIds.size() > 0) {
                for (int i = 0; i < allMembers.size(); ++i) {
                    if (managerIds.contains(allMembers.get(i).id)) {
                        Person person = allMembers.get(i);
                        allMembers.remove(i);
                        allMembers.add(0, person);
                    }
                }
            }

            view.applySearchFilter(getSortLetters(allMembers));
            view.refreshParticipants();
        }
    }

    /**
     * Writes the added people against the current group on a TaskManager background task. Both
     * fail and success callbacks are empty, so the user sees no outcome of the save.
     */
    private void saveMembersToDb(final List<Person> participantsToAdd) {
        if (participantsToAdd != null && participantsToAdd.size() > 0) {
            TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
                @Override
                public void fail(Object data, AbsException e) {

                }

                @Override
                public void run(Object data) throws AbsException {
                    PersonDataHelper.getInstance().saveExtGroupPersons(participantsToAdd, group);
                }

                @Override
                public void success(Object data) {

                }
            });

        }
    }

    /**
     * Collects each distinct non-empty sortLetter in list order and keeps only single-character
     * ones, so any longer label is left out. For example, letters [A, A, #, B] give "A#B". A null
     * or empty list gives "".
     */
    private String getSortLetters(List<Person> plist) {
        String result = "";
        if (plist != null && plist.size() > 0) {
            List<String> letters = new ArrayList<>();

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < plist.size(); i++) {
                String sortLetter = plist.get(i).sortLetter;
                if (!StringUtils2.isEmpty(sortLetter) && !letters.contains(sortLetter)) {
                    letters.add(sortLetter);
                }
            }

            if (!letters.isEmpty()) {
                for (int i = 0; i < letters.size(); i++) {
                    if (!StringUtils2.isBlank(letters.get(i)) && letters.get(i).length() == 1) {
                        builder.append(letters.get(i));
                    }
                }
            }
            result = builder.toString();
        }

        return result;
    }

    /**
     * Removes the cached participants of the given id through two GroupCacheDao instances built
     * with different type arguments; a null id does nothing.
     */
    private void deleteConversationCache(String id) {
        if (id != null) {
            GroupCacheDao participantsDao = new GroupCacheDao(view.getContext(), 0, null);
            participantsDao.deleteParticipants(id);
            participantsDao = new GroupCacheDao(view.getContext(), 4, null);
            participantsDao.deleteParticipants(id);
        }
    }

    /**
     * Prefers the stored Person for the current user. If none exists or its name is empty, a
     * Person is built from the CurrentUser fields, with fixed hasOpened and status values.
     */
    private Person getMe() {
        CurrentUser user = CurrentUser.get();
        Person myself = PersonDataHelper.getInstance().getByPersonId(user.id);
        if (myself == null || TextUtils.isEmpty(myself.name)) {
            myself = new Person();
            myself.id = user.id;
            myself.name = user.name;
            myself.photoId = user.photoId;
            myself.photoUrl = user.photoUrl;
            myself.hasOpened = 1;
            myself.status = 3;
            myself.logoBitmap = user.logoBitmap;
        }
        return myself;
    }

    /**
     * Reads all mode flags and the preselection from the Intent. updateConfirmButton runs before
     * the mode flags are read, so it uses their default false values. The "selected_person" list
     * takes precedence over "selected_person_id".
     */
    private void parseIntent(Intent target) {
        groupId = target.getStringExtra("groupId");

        updateConfirmButton();

        atMode = target.getBooleanExtra("at", false);
        selectAll = target.getBooleanExtra("intent_select_all", false);
        fromVvoip = target.getBooleanExtra("intent_from_vvoip", false);
        fromChatSetting = target.getBooleanExtra("intent_from_chatsetting", false);
        showGroupParticipants = target.getBooleanExtra("intent_from_chatsetting_showgroupparticitpan", false);
        deleteMemberMode = target.getBooleanExtra("intent_from_chatsetting_delete_member", false);
        userId = target.getStringExtra("intent_from_chatsetting_userid");
        notShowManagers = target.getBooleanExtra("intent_not_show_managers", false);
        managerCount = target.getIntExtra("intent_managers_numbers", 0);
        fromSearchConversation = target.getBooleanExtra("intent_from_searchconversation", false);
        List<Person> selectedPersons = new ArrayList<>();
        // limitCount is read before the preselected people are replayed, so toggleSelect already
        // applies the cap to them.
        limitCount = target.getIntExtra("limit_count", 0);
        selectedPersonIds = target.getStringArrayListExtra("selected_person");
        if (selectedPersonIds != null) {
            selectedPersons = PersonDataHelper.getInstance().queryByIds(selectedPersonIds);
        } else {
            selectedPersonIds = target.getStringArrayListExtra("selected_person_id");
            if (selectedPersonIds != null) {
                selectedPersons = PersonDataHelper.getInstance().queryByIds(selectedPersonIds);
            }
        }
        // Each preselected person goes through toggleSelect, which also updates the confirm button
        // and refreshes the view.
        if (selectedPersons != null) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                toggleSelect(selectedPersons.get(i));
            }
        }
    }

    /**
     * Cancels the member-load task and the recommendation task by their stored ids, and passes the
     * recommendation request id to RequestManager.setTimeout.
     */
    @Override
    public void cancelRequests() {
        TaskManager.getInstance().getExecutor().cancelTask(groupMemberRequestId, true);
        TaskManager.getInstance().getExecutor().cancelTask(personsRequestId, true);
        RequestManager.getInstance().setTimeout(imRequestId);
    }

    /**
     * With a groupId, the group loads asynchronously. Without one, this is a single chat: a
     * one-person group of type 1 is built from userId via Cache.getPersonByWbId. An empty userId
     * closes the page.
     */
    @Override
    public void start() {

        if (!StringUtils2.isNullOrEmpty(groupId)) {
            loadGroupMembers();
        } else /* chat to chat setting */ {
            try {
                List<Person> userList = new ArrayList<>();

                if (StringUtils2.isEmpty(userId)) {
                    deleteConversationCache(groupId);
                    view.closePage();
                    return;
                }
                Person user = Cache.getPersonByWbId(userId);

                group = new ChatGroup();
                group.groupType = 1;
                if (user != null) {
                    userList.add(user);
                    group.groupName = user.name;
                }

                if (userList.size() > 0) {
                    group.paticipant = userList;
                }
            } catch (Exception e) {
                Logger.error("chatsetting", "" + e.getMessage());
            }

            // If the single-chat group could not be built, the cache is cleared and the page
            // closes; otherwise the list is built and the view laid out right away, on the calling
            // thread.
            if (group == null) { // may get error when loading from db
                deleteConversationCache(groupId);
                view.closePage();
            } else {
                buildMemberList();
                updateViewState();
            }
        }
    }

    @Override
    public void clearSelectedMembers() {
        selectedMembers.clear();
    }

    @Override
    public void clearSearchResults() {
        searchResults.clear();
    }

    /**
     * Sets the confirm label from the mode and enables the button only when something is selected.
     * For example, three selections outside chat-setting and delete modes show the start label
     * with "(3)".
     */
    @Override
    public void updateConfirmButton() {
        count = selectedMembers == null || selectedMembers.size() == 0 ? 0 : selectedMembers.size();

        if (fromChatSetting) {
            view.setConfirmText(MelvenixApplication.getContext().getString(R.string.confirm_im));
        } else if (deleteMemberMode) {
            view.setConfirmText(MelvenixApplication.getContext().getString(R.string.delete) + "(" + count + ")");
        } else {
            view.setConfirmText(MelvenixApplication.getContext().getString(R.string.start) + "(" + count + ")");
        }

        if (count > 0) {
            view.setConfirmEnabled(true);
        } else {
            view.setConfirmEnabled(false);
        }
    }

    /**
     * Adds every listed person not yet selected, without refreshing the view or the confirm
     * button.
     */
    @Override
    public void selectAllMembers() {
        for (Person p : allMembers) {
            if (!selectedMembers.contains(p)) {
                selectedMembers.add(p);
            }
        }
    }

    @Override
    public boolean isMembersDeleted() {
        return hasDeletedMembers;
    }

    /**
     * Deletes the selected members from the group while keeping the group itself, since
     * removeGroup is false.
     */
    @Override
    public void removeSelectedMembers() {
        removeMembers(selectedMembers, false);
    }

    /**
     * Does nothing when nothing is selected. Delete mode only shows a confirm dialog naming the
     * first person; with more than one, the count is added, such as "name etc 3 member". Manager
     * mode returns the list in the Intent itself.
     */
    @Override
    public void confirmSelection() {
        if (selectedMembers.size() > 0) {
            if (deleteMemberMode) {// 删除群成员
                if (selectedMembers.size() == 1)
                    view.showConfirmDialog(
                            MelvenixApplication.getContext().getString(R.string.tip),
                            MelvenixApplication.getContext().getString(R.string.sure_to_delete_member) + selectedMembers.get(0).name);
                else {
                    view.showConfirmDialog(
                            MelvenixApplication.getContext().getString(R.string.tip),
                            MelvenixApplication.getContext().getString(R.string.sure_to_delete_member) + selectedMembers.get(0).name +
                                    MelvenixApplication.getContext().getString(R.string.etc) + selectedMembers.size() +
                                    MelvenixApplication.getContext().getString(R.string.member));
                }
            } else if (notShowManagers) {// 管理员指定
                Intent intent = new Intent();
                intent.putExtra("intent_add_manager_result", (Serializable) selectedMembers);
                view.finishWithResult(intent);
            } else {
                // Reversing restores tap order from the newest-first list and changes the field
                // itself. The list travels through the SelectedPersonStore singleton, while the
                // Intent carries only the all-selected flag.
                Collections.reverse(selectedMembers);
                Intent intent = new Intent();
                SelectedPersonStore.getInstance().setObject(selectedMembers);
                intent.putExtra("at_all", view.isAllSelected());
                view.finishWithResult(intent);
            }
        }
    }

    @Override
    public ChatGroup getGroup() {
        return group;
    }

    @Override
    public List<Person> getSearchResults() {
        return searchResults;
    }

    @Override
    public List<Person> getAllMembers() {
        return allMembers;
    }

    @Override
    public List<Person> getSelectedMembers() {
        return selectedMembers;
    }

    /**
     * Runs only for groups with more than 20 participants. It asks the server for recommended
     * people to @. On a background task it maps each returned id to a locally stored Person and
     * tags it with the "-" section letter. It then prepends those people to allMembers and
     * refreshes the view. Network errors and task failures are ignored.
     */
    public void loadGroupPersons() {

        if (group == null || group.paticipant == null || group.paticipant.size() <= 20) {
            return;
        }

        RecommendAtUserRequest recommendAtUserRequest = new RecommendAtUserRequest(new NetworkResponse2.RequestCallback<List<ChatPersonBean>>() {
            @Override
            protected void onSuccess(final List<ChatPersonBean> beans) {
                personsRequestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
                    List<Person> persons = null;

                    @Override
                    public void run(Object data) throws AbsException {
                        persons = new ArrayList<Person>();

                        if (beans != null && !beans.isEmpty()) {
                            for (ChatPersonBean bean : beans) {
                                Person person = PersonDataHelper.getInstance().getByPersonId(bean.getPersonId());
                                if (person != null) {
                                    person.sortLetter = "-";
                                    persons.add(person);
                                }
                            }
                        }
                    }

                    @Override
                    public void success(Object data) {
                        allMembers.addAll(0, persons);
                        view.refreshParticipants();
                        updateViewState();
                    }

                    @Override
                    public void fail(Object data, AbsException e) {

                    }
                });
            }

            @Override
            protected void onError(NetworkException e) {

            }
        });
        recommendAtUserRequest.setData(groupId);

        // The returned id is kept so cancelRequests can pass it to RequestManager.
        imRequestId = RequestManager.getInstance().executeAsync(recommendAtUserRequest);
    }

    /**
     * Shows a loading dialog and loads the group on a TaskManager task, building the list there so
     * the success callback only updates the view. Both outcomes dismiss the dialog. A null group
     * closes the page.
     */
    public void loadGroupMembers() {
        view.showLoading(MelvenixApplication.getContext().getString(R.string.get_group_member));

        groupMemberRequestId = TaskManager.request(groupId, new TaskManager.TaskCallback<String>() {

            @Override
            public void run(String data) throws AbsException {
                group = Cache.loadGroup(data);

                if (group != null) {
                    buildMemberList();
                }
            }

            @Override
            public void success(String data) {
                view.dismissLoading();

                if (group == null) {// 获取群组失败
                    view.closePage();
                } else {
                    // 群成员列表界面，根据当前登录用户权限，显示右侧按钮
                    if (showGroupParticipants) {
                        if (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAddMember()) {
                            // 当前是群主，或者没有开启【只有管理员才能添加群成员】的权限，那么显示按钮
                            view.setRightBtnStatus(View.VISIBLE);
                        } else {
                            view.setRightBtnStatus(View.GONE);
                        }
                    } else {
                        view.setRightBtnStatus(View.INVISIBLE);
                    }

                    view.refreshParticipants();
                    updateViewState();

                    // The recommended people load only after the member list exists, because they
                    // are prepended to it.
                    if (atMode) {
                        loadGroupPersons();
                    }
                }
            }

            // A failed load only dismisses the loading dialog; the page stays open with whatever
            // list it had.
            public void handleFailure(String data, AbsException e) {
                view.dismissLoading();
            }

            @Override
            public void fail(String data, AbsException e) {
                handleFailure(data, e);
            }
        });
    }

    /**
     * Maps an adapter position to a person by subtracting firstVisibleItem; for example, pos 12
     * with firstVisibleItem 10 reads index 2. Search results are used when any exist. An index out
     * of range, or any other exception, yields null.
     */
    @Override
    public Person getItemAt(int pos, int firstVisibleItem) {
        Person person = null;
        try {
            person = searchResults.size() > 0 ? searchResults.get(pos - firstVisibleItem) :
                    allMembers.get(pos - firstVisibleItem);
        } catch (Exception e) {
        }
        return person;
    }

    /**
     * Collects the picked ids, skipping the current user and anyone already in group.paticipant;
     * the HashSet also removes repeats. For example, picks [me, A, B] with B already a member
     * leave {A}. data must be non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String[] toAdd = new String[0];
        Set<String> set = new HashSet<>();

        if (data.hasExtra("personId")) {
            toAdd = data.getStringArrayExtra("personId");
            for (int i = 0; i < toAdd.length; i++) {
                if (CurrentUser.get().isCurrentMe(toAdd[i])) {
                    continue;
                }
                boolean notContains = true;
                if (group != null && group.paticipant != null) {
                    Iterator<Person> iterator = group.paticipant.iterator();
                    for (; iterator.hasNext(); ) {
                        Person p = iterator.next();
                        if (toAdd[i].equals(p.id)) {
                            notContains = false;
                            break;
                        }
                    }
                }

                if (notContains) {
                    set.add(toAdd[i]);
                }
            }
        }

        ArrayList<String> newParticipants = (ArrayList<String>) data.getSerializableExtra("personIdOutContact");
        List<Person> addPersons = (List<Person>) data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers");

        // When ids were picked but all were filtered out, only a toast appears and no request is
        // sent.
        if (set.size() == 0 && toAdd.length > 0) {
            view.showToast(CursorUtils
                    .getStringById(R.string.cannot_add_repeat_im), Toast.LENGTH_SHORT);
        } else if (set.size() > 0) {
            if (requestCode == REQUEST_ADD_MEMBER) {
                addMembers(set.toArray(new String[set.size()]), newParticipants, addPersons);
            } else if (requestCode == REQUEST_CREATE_GROUP) {
                // A new group needs everyone, so the current participants' ids are merged in
                // before createGroup.
                if (group != null) {
                    for (Person p : group.paticipant) {
                        set.add(p.id);
                    }
                }
                createGroup(set.toArray(new String[set.size()]), newParticipants);
            }
        }
    }

    /**
     * Returns null for any index past the end of the selection.
     */
    @Override
    public Person getSelectedAt(int index) {
        return index < selectedMembers.size() ? selectedMembers.get(index) : null;
    }

    /**
     * Appends matches to searchResults without clearing it, so callers clear first through
     * clearSearchResults. The query is lower-cased before matching.
     */
    @Override
    public void filterMembers(CharSequence charSequence) {
        String query = charSequence.toString();
        query = query.toLowerCase();
        for (Person person : allMembers) {
            String pinyin = "";
            String shortPinyin = "";
            // For pinyin "zhang san", the joined form is "zhangsan" and the initials are "zs", so
            // either "zhangs" or "zs" matches that person.
            if (!TextUtils.isEmpty(person.pinyin)) {
                pinyin = person.pinyin.replaceAll(" ", "");
                String[] arr = person.pinyin.split(" ");
                for (String s : arr) {
                    if (!TextUtils.isEmpty(s) && s.length() > 0) {
                        shortPinyin += s.substring(0, 1);
                    }
                }
            }

            if (!TextUtils.isEmpty(person.name) && person.name.indexOf(query) >= 0 ||
                    person.pinyin != null && person.pinyin.indexOf(query) >= 0 ||
                    pinyin.indexOf(query) >= 0 || shortPinyin.contains(query)) {
                searchResults.add(person);
            } else if (atMode && query.length() >= 2 && !TextUtils.isEmpty(person.defaultPhone) && person.defaultPhone.contains(query)) {
                searchResults.add(person);
            } else if (atMode && !TextUtils.isEmpty(person.jobTitle) && person.jobTitle.contains(query)) {
                searchResults.add(person);
            } else if (atMode && !TextUtils.isEmpty(person.department) && person.department.contains(query)) {
                searchResults.add(person);
            } else if (atMode && !TextUtils.isEmpty(person.company_name) && person.company_name.contains(query)) {
                searchResults.add(person);
            }
        }
    }

    /**
     * Matches by id rather than by object, so a different Person instance with the same id still
     * counts as selected.
     */
    @Override
    public boolean isSelected(String id) {
        if (selectedMembers != null && selectedMembers.size() > 0 && !StringUtils2.isEmpty(id)) {
            for (Person person : selectedMembers) {
                if (person.id.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tapping a selected person removes them, and if the selection had been full, the all-selected
     * state is cleared first. A null person is never added. New picks go to index 0. A pick beyond
     * a positive limitCount shows a dialog and returns before any refresh; that dialog casts the
     * view to Activity.
     */
    @Override
    public void toggleSelect(Person person) {
        if (selectedMembers.contains(person)) {
            if (selectedMembers.size() == memberTotal) {
                view.setAllSelectedState(false);
            }

            selectedMembers.remove(person);
        } else if (person != null) {
            if (!multiSelect) {
                selectedMembers.clear();
            }

            if (limitCount == 0 || selectedMembers.size() < limitCount) {
                selectedMembers.add(0, person);

                if (selectedMembers.size() == memberTotal) {
                    view.setAllSelectedState(true);
                }
            } else {
                DialogUtils.showDialog((Activity) view,
                        MelvenixApplication.getContext().getString(R.string.tip),
                        MelvenixApplication.getContext().getString(R.string.limit_max_person) + (limitCount) +
                                MelvenixApplication.getContext().getString(R.string.person),
                        MelvenixApplication.getContext().getString(R.string.sure), null, true, true);
                return;
            }
        }

        // Mirrors updateConfirmButton, except that chat-setting mode shows the plain "sure" label
        // here; the button is enabled only while something is selected.
        if (selectedMembers.size() > 0) {
            if (fromChatSetting) {
                view.setConfirmText(MelvenixApplication.getContext().getString(R.string.sure));
            } else if (deleteMemberMode) {
                view.setConfirmText(MelvenixApplication.getContext().getString(R.string.delete) + "(" + selectedMembers.size() + ")");
            } else {
                view.setConfirmText(MelvenixApplication.getContext().getString(R.string.start) + "(" + selectedMembers.size() + ")");
            }
            view.setConfirmEnabled(true);
        } else {
            if (fromChatSetting) {
                view.setConfirmText(MelvenixApplication.getContext().getString(R.string.sure));
            } else if (deleteMemberMode) {
                view.setConfirmText(MelvenixApplication.getContext().getString(R.string.delete) + "(" + "0)");
            } else {
                view.setConfirmText(MelvenixApplication.getContext().getString(R.string.start) + "(" + "0)");
            }
            view.setConfirmEnabled(false);
        }

        view.refreshParticipants();
        view.refreshSelected();
    }

    /**
     * Caps the total of selected people plus existing managers at five. For example, with
     * managerCount 2 and three already selected, the message reports 5 - 2 = 3 and nothing
     * changes.
     */
    @Override
    public void trySelectMember(Person person) {
        if (selectedMembers != null && selectedMembers.size() + managerCount >= 5) {// 全局最多选5人
            view.showMessage(String.format(MelvenixApplication.getContext().getString(R.string.max_choose_person), 5 - managerCount));
        } else {
            toggleSelect(person);
        }
    }

    /**
     * The selectedMembers parameter shadows the field, so exactly the passed list is removed.
     * Nothing happens without a group or with an empty list. On success, removeGroup true clears
     * the caches and finishes with isQuitGroup. Otherwise, the removed ids are deleted from the
     * participant cache and the view is told. The cut-down tracking event fires in both cases.
     */
    public void removeMembers(List<Person> selectedMembers, final boolean removeGroup) {
        if (group == null || selectedMembers == null || selectedMembers.isEmpty()) {
            return;
        }

        final List<String> selectIds = new ArrayList();
        for (Person person : selectedMembers) {
            selectIds.add(person.id);
        }

        DeleteGroupUserRequest request = new DeleteGroupUserRequest();
        request.setGroupId(group.groupId);
        request.userIds.addAll(selectIds);

        NetRequestHelper.execute4((Activity) view.getContext(), request, new GroupParticipantsSync(), new ResultCallback() {
            @Override
            public void onResult(Object res) {
                handleResult((BaseResponse) res);
            }

            public void handleResult(BaseResponse res) {
                if (res.isSuccess()) {
                    hasDeletedMembers = true;
                    view.showToast(MelvenixApplication.getContext().getString(R.string.delete_succ), Toast.LENGTH_SHORT);
                    TrackUtils.reportSimple("session_settings_cutdownuser");
                    if (removeGroup) {
                        deleteConversationCache(group.groupId);
                        hasQuitGroup = true;
                        Intent intent = new Intent();
                        intent.putExtra("isQuitGroup", hasQuitGroup);
                        view.finishWithResult(intent);
                        TrackUtils.reportSimple("session_settings_quit");
                    } else {
                        ParticipantCacheDao.deleteParticipantsInGroup(selectIds, group.groupId);
                        view.confirmDeleteMember();
                        TrackUtils.reportSimple("session_settings_cutdownuser");
                    }
                } else {
                    view.showToast(MelvenixApplication.getContext().getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
