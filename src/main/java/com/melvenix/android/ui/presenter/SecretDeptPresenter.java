/*
 * Shows the members of a secret department on a CategoryView and lets the user search, add and
 * remove them. start reads the member ids from the intent, loads those people and sorts them by
 * their first pinyin letter. members is the list on screen. allMembers is a copy taken after the
 * first load and is shown again when the search keyword is empty. A result with request code 11
 * replaces members with the people held in SelectedPersonStore, and removePerson drops one entry.
 */
package com.melvenix.android.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.PersonItem;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.CategoryView;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecretDeptPresenter implements SecretDeptView {
    private Context context;
    private Intent intent;
    private CategoryView view;
    /**
     * Filled by initData from the intent extra "intent_secretdept_members_ids"; it stays null when
     * that extra is missing.
     */
    private List<String> memberIds;
    private List<Person> members;
    /**
     * Filled only by the first load's success, so later edits to members do not reach it.
     */
    private List<Person> allMembers;

    public SecretDeptPresenter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    private void initData() {
        if (intent != null) {
            memberIds = intent.getStringArrayListExtra("intent_secretdept_members_ids");
        }

        members = new ArrayList<Person>();
        allMembers = new ArrayList<Person>();
    }

    /**
     * No request is made for a null or empty id list, so the view stays empty.
     */
    private void loadMembers(final List<String> memberIds) {
        if (memberIds != null && memberIds.size() > 0) {
            RequestManager.request(context, new RequestManager.RequestCallback<Object>() {
                List<Person> loadedMembers;
                @Override
                public void run(Object returnValue) throws AbsException {
                    // The database query is done in run, and success then shows the result.
                    loadedMembers = PersonDataHelper.getInstance().queryByIdList(memberIds, false, false);
                    if (loadedMembers != null) {
                        // sortMembers sorts the loaded list in place and returns null for an empty
                        // one, so it is sorted only when the query returns rows.
                        members.addAll(sortMembers(loadedMembers));
                    }
                }

                @Override
                public void success(Object returnValue) {
                    if (members != null) {
                        // Shown before it is copied, so allMembers holds the members as they were
                        // first displayed.
                        view.showCategories(members);
                        allMembers.addAll(members);
                    }
                }

                @Override
                public void fail(Object returnValue, AbsException exception) {
                    ToastUtils.showShortToast(context, exception.getMessage());
                }
            });
        }
    }

    /**
     * Gives each person a sortLetter and sorts the given list in place, returning that same list.
     * A null or empty list returns null. The letter comes from the first character of pinyin, or
     * else from the pinyin of the name, upper-cased, and is "#" unless it is A to Z.
     */
    private List<Person> sortMembers(List<Person> participants) {
        List<Person> list;
        if (participants != null && participants.size() > 0) {
            list = new ArrayList<Person>();
        } else {
            return null;
        }
        List<Person> tempList = new ArrayList<Person>();
        tempList.addAll(participants);
        // The input is emptied and refilled from the copy, so the caller's list ends up holding
        // the sorted people.
        participants.clear();
        for (Person p : tempList) {
            // Pinyin "li" gives "L", pinyin "9x" gives "#", and a person with neither pinyin nor
            // name gets "#".
            if (p.pinyin != null && p.pinyin.length() > 0) {
                String letter = p.pinyin.substring(0, 1).toUpperCase();
                if (letter.matches("[A-Z]")) {
                    p.sortLetter = letter;
                } else {
                    p.sortLetter = "#";
                }
            } else {
                if (!StringUtils.isEmpty(p.name)) {
                    String letter = PinyinUtils.getPinyin(p.name).substring(0, 1)
                            .toUpperCase();
                    if (letter.matches("[A-Z]")) {
                        p.sortLetter = letter;
                    } else {
                        p.sortLetter = "#";
                    }
                } else {
                    p.sortLetter = "#";
                }
            }

            participants.add(p);
        }

        // 根据a-z进行排序源数据
        Collections.sort(participants, new Comparator<Person>() {

            // Letters only decide the "#" group. Other entries compare by their whole lower-cased
            // pinyin, so "zhang" sorts after "li".
            public int compare(Person o1, Person o2) {
                // "#" entries go last; two "#" entries compare equal.
                if (o2.sortLetter.equals("#")) {
                    return o1.sortLetter.equals("#") ? 0 : -1;
                } else if (o1.sortLetter.equals("#")) {
                    return 1;
                } else if (o1 != null && o2 != null) {
                    // Missing pinyin is filled in from the name here, so sorting also writes
                    // pinyin into the Person objects.
                    if (StringUtils.isEmpty(o1.pinyin)) {
                        o1.pinyin = PinyinUtils.getPinyin(o1.name);
                    }
                    if (StringUtils.isEmpty(o2.pinyin)) {
                        o2.pinyin = PinyinUtils.getPinyin(o2.name);
                    }
                    return o1.pinyin.toLowerCase().compareTo(o2.pinyin.toLowerCase());
                } else {
                    return -1;
                }
            }
        });

        list = participants;
        return list;
    }

    /**
     * Matching is case-sensitive and looks at name, pinyin and default phone; "zh" matches pinyin
     * "zhangsan". Only members is searched, never allMembers.
     */
    private List<Person> filterMembers(String keyword) {
        List<Person> filteredMembers = new ArrayList<Person>();

        if (members != null && members.size() > 0) {
            for (Person p : members) {
                if ((p.name != null && p.name.indexOf(keyword) >= 0)
                        || (p.pinyin != null && p.pinyin.indexOf(keyword) >= 0) || (p.defaultPhone != null && p.defaultPhone.indexOf(keyword) >= 0)) {
                    filteredMembers.add(p);
                }
            }
        }
        return filteredMembers;
    }

    @Override
    public void removePerson(PersonItem personItem) {
        if (personItem == null || StringUtils2.isEmpty(personItem.personName)) {
            return;
        }
        // Compares each member's id with the item's personName and removes only the first match;
        // the view is refreshed even when nothing matched.
        for (int index = 0; index < members.size(); index++) {
            if (members.get(index).id.equals(personItem.personName)) {
                members.remove(index);
                break;
            }
        }
        view.showCategories(members);
    }

    @Override
    public void setView(CategoryView view) {
        this.view = view;
    }

    @Override
    public void onSearchKeyword(String keyword) {
        // The keyword must not be null; an empty one shows allMembers rather than members.
        if (keyword.length() <= 0) {
            view.showCategories(allMembers);
        } else {
            view.showCategories(filterMembers(keyword));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 11: {
            // Request code 11 takes the selection from the shared SelectedPersonStore, not from
            // the Intent; the stored object must be a List of Person.
            List<Person> selectedParticipants = (List<Person>)SelectedPersonStore.getInstance().getObject();
            if (selectedParticipants != null) {
                if (members != null) {
                    members.clear();
                } else {
                    members = new ArrayList<Person>();
                }
                // sortMembers returns null for an empty selection
                List<Person> sortedParticipants = sortMembers(selectedParticipants);
                if (sortedParticipants != null) {
                    members.addAll(sortedParticipants);
                }
                view.showCategories(members);
            }
            // The store is cleared after every request-code 11 result, even when it held nothing.
            SelectedPersonStore.getInstance().setObject(null);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void start() {
        // initData must run first, since loadMembers fills the lists it creates.
        initData();
        loadMembers(memberIds);
    }
}
