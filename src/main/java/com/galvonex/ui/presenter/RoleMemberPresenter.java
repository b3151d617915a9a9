/*
 * Manages a list of tag or role members shown in ExtfriendTagsView, kept in the members field that
 * search, filtering and tag edits all work from. Member ids come either from an ExtTag or from a
 * role lookup request. Both paths resolve the ids to Person records through PersonDataHelper on
 * TaskManager, sort them, push the list and its index letters to the view, and then apply any
 * selection cached in SelectedPersonStore. Role loading also drops the current user unless
 * setShowMe(true) was called first, and drops people whose oid appears in the ignore lists on the
 * two role activities. Tag edits send add or delete id arrays and patch members locally on
 * success.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.role.activitys.PersonContactRolesActivity;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.galvonex.domain.ExtTag;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.DeleteExtTagRequest;
import com.galvonex.request.EditTagUserRequest;
import com.galvonex.request.SignAdminsRequest;
import com.galvonex.ui.contract.ExtfriendTagsPresenter;
import com.galvonex.ui.view.ExtfriendTagsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoleMemberPresenter implements ExtfriendTagsPresenter {

    private ExtfriendTagsView view;
    private Context context;
    /**
     * Cleared and refilled in place rather than reassigned by each load and by an add edit; search
     * and filterMembers only read it.
     */
    private List<Person> members = new ArrayList<>();
    private boolean isShowMe = false;// when false, the current user is left out of the loaded role members

    public RoleMemberPresenter(Context context) {
        this.context = context;
    }

    /**
     * Shows the cached selection once and then empties the store, so a later load does not reapply
     * it; the store is cleared even when it held nothing. The stored object is cast to a List of
     * Person.
     */
    private void applyCachedSelection() {
        List<Person> personsList = new ArrayList<>();

        if (SelectedPersonStore.getInstance().getObject() != null) {
            personsList.addAll((List<Person>) SelectedPersonStore.getInstance().getObject());
            view.showSelectedPersons(personsList);
        }
        SelectedPersonStore.getInstance().clear();
    }


    @Override
    public void loadExtUsers(ExtTag extTag) {

        // An empty tag returns before any lookup, so the cached selection is not applied on this
        // path.
        if (extTag == null || extTag.getExtUsers() == null || extTag.getExtUsers().isEmpty()) {
            return;
        }

        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            List<Person> data;

            @Override
            public void fail(Object o, AbsException e) {

            }

            @Override
            public void run(Object o) throws AbsException {
                data = PersonDataHelper.getInstance().queryActiveByIdList(extTag.getExtUsers(), true);
            }

            @Override
            public void success(Object o) {
                // An empty result keeps the previous members and also skips applyCachedSelection,
                // unlike loadMembersByIds, which still applies it.
                if (data == null || data.isEmpty()) {
                    return;
                }

                if (members == null) {
                    members = new ArrayList<>();
                }

                members.clear();
                members.addAll(ContactSortUtils.sortContactsBy(data, "A"));
                view.showMembers(members);
                view.showIndexLetters(ContactSortUtils.joinSortLetters(members));

                applyCachedSelection();
            }
        });

    }

    @Override
    public void search(String keyword) {
        if (StringUtils2.isEmpty(keyword)) {
            view.showMembers(members);
            view.showIndexLetters(ContactSortUtils.joinSortLetters(members));
        } else {
            filterMembers(keyword);
        }
    }

    @Override
    public boolean containsAllMembers(List<Person> destMembers, List<Person> sourceMembers) {

        // Example: dest [a, b] against source [a, b, c] counts 2 matches and returns true. A
        // source shorter than dest returns false without looping. Repeated ids in dest each count,
        // so dest [a, a] against source [a, c] returns true.
        if (destMembers == null || destMembers.isEmpty() || sourceMembers == null || sourceMembers.isEmpty() || sourceMembers.size() < destMembers.size()) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < destMembers.size(); i++) {
            if (containsMember(destMembers.get(i), sourceMembers)) {
                sum++;
            }
        }

        return sum == destMembers.size();
    }

    @Override
    public boolean containsMember(Person destMember, List<Person> sourceMembers) {
        if (destMember == null || sourceMembers == null) {
            return false;
        }

        for (int i = 0; i < sourceMembers.size(); i++) {
            // Matching is by id alone using equals, so two Person objects with the same id count
            // as the same member.
            if (destMember.id.equals(sourceMembers.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachView(ExtfriendTagsView view) {
        this.view = view;
    }

    @Override
    public void loadRoleMembers(String tagName) {

        if (StringUtils.isEmpty(tagName)) {
            return;
        }

        SignAdminsRequest request = new SignAdminsRequest(new NetworkResponse2.RequestCallback<List<String>>() {
            @Override
            protected void onError(NetworkException ex) {
                ToastUtils.showShortToast(context, ex.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<String> data) {
                // With no ids the current list is left as it is, but the cached selection is still
                // applied.
                if (data != null && data.size() > 0) {
                    loadMembersByIds(data);
                } else {
                    applyCachedSelection();
                }
            }
        });

        request.setRoleId(tagName);
        RequestManager.getInstance().executeAsync(request);
    }

    private void loadMembersByIds(List<String> ids) {
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            List<Person> data;

            @Override
            public void fail(Object o, AbsException e) {

            }

            @Override
            public void run(Object o) throws AbsException {
                data = PersonDataHelper.getInstance().queryActiveByIdList(ids, false);

                // Both removals change the queried list before success reads it, so data can be
                // empty even when ids were returned.
                if (!isShowMe) {
                    removeCurrentUser(data);
                }

                removeRoleMembers(data);
            }

            @Override
            public void success(Object o) {

                // Empty after filtering means members and the view are not updated, yet the cached
                // selection is still applied.
                if (data == null || data.isEmpty()) {
                    applyCachedSelection();
                    return;
                }

                if (members == null) {
                    members = new ArrayList<>();
                }


                members.clear();
                members.addAll(ContactSortUtils.sortContactsBy(data, "A"));
                view.showMembers(members);
                view.showIndexLetters(ContactSortUtils.joinSortLetters(members));

                applyCachedSelection();
            }
        });
    }

    @Override
    public void deleteTag(String tagName) {
        DeleteExtTagRequest request = new DeleteExtTagRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException ex) {
                ToastUtils.showShortToast(context, ex.getErrorMessage());
            }

            // Success closes the screen, so context must be an Activity here.
            @Override
            protected void onSuccess(Void data) {
                ((Activity) context).finish();
            }
        });
        request.setTagName(tagName);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void updateTagMembers(final String tagName, final List<Person> persons, final boolean remove) {

        // Nothing is sent for a null or empty list.
        if (persons == null || persons.isEmpty()) {
            return;
        }

        EditTagUserRequest request = new EditTagUserRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException ex) {
            }

            @Override
            protected void onSuccess(Void data) {

                // A remove drops every person's id from members; an add replaces members with
                // persons.
                if (remove) {
                    // Walks backwards so that removing index i does not shift entries that have
                    // not been checked yet.
                    for (int i = members.size() - 1; i >= 0; i--) {
                        if (containsMember(members.get(i), persons)) {
                            members.remove(i);
                        }
                    }
                } else {
                    members.clear();
                    members.addAll(persons);
                }

                view.showMembers(ContactSortUtils.sortContacts(members));
                view.showIndexLetters(ContactSortUtils.joinSortLetters(members));
            }
        });

        request.setTagName(tagName);
        JSONArray personIds = new JSONArray();
        for (int i = 0; i < persons.size(); i++) {
            // Persons with an empty id are left out of the request but still take part in the
            // local update on success.
            if (!StringUtils.isEmpty(persons.get(i).id)) {
                personIds.put(persons.get(i).id);
            }
        }


        // Only one of the two arrays is filled per call; the other is sent as null.
        if (remove) {
            request.setAddPersonIds(null);
            request.setDelPersonIds(personIds);
        } else {
            request.setAddPersonIds(personIds);
            request.setDelPersonIds(null);
        }

        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void setShowMe(boolean isShowMe) {
        this.isShowMe = isShowMe;
    }

    private void filterMembers(String content) {
        // With no members the view is not updated at all, so whatever it showed before stays on
        // screen.
        if (members == null || members.size() <= 0) {
            return;
        }

        List<Person> searchPersons = new ArrayList<>();

        for (int i = 0; i < members.size(); i++) {
            Person p = members.get(i);
            // Checks name, then default phone, then pinyin, each with a case-sensitive substring
            // test; the else-if chain adds each person at most once. Example: the keyword 138
            // matches a defaultPhone of 13812345678 even when the name does not contain it.
            if (!StringUtils2.isEmpty(p.name) && p.name.contains(content)) {
                searchPersons.add(p);
            } else if (!StringUtils2.isEmpty(p.defaultPhone) && p.defaultPhone.contains(content)) {
                searchPersons.add(p);
            } else if (!StringUtils2.isEmpty(p.pinyin) && p.pinyin.contains(content)) {
                searchPersons.add(p);
            }
        }

        view.showMembers(searchPersons);
        view.showIndexLetters(ContactSortUtils.joinSortLetters(searchPersons));
    }

    private void removeCurrentUser(List<Person> persons) {
        if (persons == null || persons.isEmpty()) {
            return;
        }

        // Stops after the first match, so only one entry for the current user is removed.
        for (int i = 0; i < persons.size(); i++) {
            Person p = persons.get(i);
            if (CurrentUser.get().isCurrentMe(p.id)) {
                persons.remove(i);
                break;
            }
        }
    }

    private void removeRoleMembers(List<Person> persons) {
        if (persons == null || persons.isEmpty()) {
            return;
        }

        // ids to leave out come from the role groups screen first, else from the person roles screen
        List<String> rmPersonIds = null;
        if (RoleGroupsMainActivity.ignorePersonIds != null && !RoleGroupsMainActivity.ignorePersonIds.isEmpty()) {
            rmPersonIds = RoleGroupsMainActivity.ignorePersonIds;
        } else {
            if (PersonContactRolesActivity.ignorePersonIds == null || PersonContactRolesActivity.ignorePersonIds.isEmpty()) {
                return;
            }
            rmPersonIds = PersonContactRolesActivity.ignorePersonIds;
        }

        if (rmPersonIds == null || rmPersonIds.isEmpty()) {
            return;
        }

        // Matches on oid, not id, so entries with an empty oid are always kept; the backward loop
        // keeps a removal from skipping the next element.
        for (int i = persons.size() - 1; i >= 0; i--) {
            Person p = persons.get(i);
            if (!TextUtils.isEmpty(p.oid) && rmPersonIds.contains(p.oid)) {
                persons.remove(i);
            }
        }
    }

}
