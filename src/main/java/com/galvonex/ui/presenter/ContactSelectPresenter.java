/*
 * Builds the member list for picking contacts from one organisation. showError loads the org's
 * people, sortContacts gives each person a section letter and orders them, and showToast shows
 * either the full sorted list or a copy filtered by keyword. The interface methods act as setters:
 * setCallback stores the view, showTags stores the selected ids, and setBusy sets whether selected
 * people are excluded. Both values are read when the org response is sorted, so they should be set
 * before showError is called. Selected people who are kept get a special section letter and are
 * moved to the top.
 */
package com.galvonex.ui.presenter;

import android.content.Context;

import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.PersonPage;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.PersonByOrgRequest;
import com.galvonex.ui.contract.NoticeView;
import com.galvonex.ui.view2.ContactListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactSelectPresenter implements NoticeView {

    private ContactListView view;
    private Context context;
    /**
     * Ids set by showTags. Depending on excludeSelected, they either drop people from the list or
     * pin them to the top.
     */
    private List<String> selectedIds;

    /**
     * Refilled in place by each sort, so filtering always works on the most recently loaded org.
     */
    private List<Person> sortedContacts = new ArrayList<>();
    List<Person> filteredContacts = null;

    private boolean excludeSelected = false;

    public ContactSelectPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setCallback(ContactListView view) {
        this.view = view;
    }

    @Override
    public void showTags(List<String> items) {
        selectedIds = items;
    }

    @Override
    public void setBusy(boolean data) {
        this.excludeSelected = data;
    }

    @Override
    public void showError(String data) {
        loadOrgContacts(data);
    }

    /**
     * A blank keyword restores the full list and its section letters; any other keyword filters
     * the list.
     */
    @Override
    public void showToast(String keyword) {
        if (StringUtils2.isNullOrBlank(keyword)) {
            view.showMembers(sortedContacts);
            view.showHint(ContactSortUtils.joinSortLetters(sortedContacts));
        } else {
            filterContacts(keyword);
        }
    }

    private void loadOrgContacts(String orgId) {
        // A blank org id sends no request.
        if (StringUtils2.isNullOrBlank(orgId)) return;

        PersonByOrgRequest orgRequest = new PersonByOrgRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handlePersonPage((PersonPage) o);
            }

            @Override
            protected void onError(NetworkException exception) {
                ToastUtils.showShortToast(context, exception.getErrorMessage());
            }

            protected void handlePersonPage(PersonPage page) {
                // A null page or person list leaves the current list on screen.
                if (page == null || page.getPersonsList() == null) return;
                sortContacts(page.getPersonsList());
                if (sortedContacts != null) {
                    view.showMembers(sortedContacts);
                    view.showHint(ContactSortUtils.joinSortLetters(sortedContacts));
                }
            }
        });
        orgRequest.setCount(-1);
        orgRequest.setOrgId(orgId);
        RequestManager.getInstance().executeAsync(orgRequest);
    }

    /**
     * 联系人排序
     */
    private void sortContacts(List<Person> persons) {

        // Clears the previous results; the list object is reused rather than reallocated.
        if (sortedContacts != null && sortedContacts.size() > 0) {
            sortedContacts.clear();
        }
        List<String> selectPersonIds = new ArrayList<String>();
        for (Person p : persons) {
            // When excluding, selected people are skipped entirely, so none of them reach the
            // pinning step below.
            if (excludeSelected) {
                if (selectedIds != null && selectedIds.contains(p.id)) {
                    continue;
                }
            }
            // The section letter is the upper-cased first letter of the pinyin, e.g. "zhang" gives
            // "Z". A first character outside A–Z, or a blank name, gives "#". Without stored
            // pinyin, the name is converted with PinyinUtils.
            if (p.pinyin != null && p.pinyin.length() > 0) {
                String firspy = p.pinyin.substring(0, 1).toUpperCase();
                if (firspy.matches("[A-Z]")) {
                    p.sortLetter = firspy;
                } else {
                    p.sortLetter = "#";
                }
            } else {
                if (!StringUtils2.isNullOrBlank(p.name)) {
                    String firspy = PinyinUtils.getPinyin(p.name).substring(0, 1).toUpperCase();
                    if (firspy.matches("[A-Z]")) {
                        p.sortLetter = firspy;
                    } else {
                        p.sortLetter = "#";
                    }
                } else {
                    p.sortLetter = "#";
                }
            }
            // Selected people get administratorText as their letter and are recorded for pinning.
            if (selectedIds != null && selectedIds.contains(p.id)) {
                p.sortLetter = SelectReplyContactActivity.administratorText;
                selectPersonIds.add(p.id);
            }
            sortedContacts.add(p);
        }

        // "#" entries sort after all others. Among the rest, people with a null name come after
        // named ones, and named people are ordered by lower-cased pinyin, which is filled from the
        // name when blank. The letters themselves are not compared.
        Collections.sort(sortedContacts, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareContacts((Person) o1, (Person) o2);
            }

            public int compareContacts(Person p1, Person p2) {
                if (p2.sortLetter.equals("#")) { // #下面的排序
                    return p1.sortLetter.equals("#") ? 0 : -1;
                } else if (p1.sortLetter.equals("#")) {
                    return 1;
                } else {
                    if (p2 == null || p2.name == null || p1 == null || p1.name == null) {
                        return Boolean.compare(p1 == null || p1.name == null, p2 == null || p2.name == null);
                    } else {
                        if (StringUtils2.isNullOrBlank(p1.pinyin)) {
                            p1.pinyin = PinyinUtils.getPinyin(p1.name);
                        }
                        if (StringUtils2.isNullOrBlank(p2.pinyin)) {
                            p2.pinyin = PinyinUtils.getPinyin(p2.name);
                        }
                        return p1.pinyin.toLowerCase().compareTo(p2.pinyin.toLowerCase());
                    }
                }
            }
        });

        // Each selected person is moved to index 0 in turn, so selected people end up at the top
        // in reverse sorted order; e.g. sorted [A, x, B] with A and B selected becomes [B, A, x].
        // Removing at i and inserting at 0 leaves the next unchecked element at i+1.
        if (selectPersonIds.size() > 0) {
            for (int i = 0; i < sortedContacts.size(); i++) {
                if (selectPersonIds.contains(sortedContacts.get(i).id)) {
                    Person person = sortedContacts.get(i);
                    sortedContacts.remove(i);
                    sortedContacts.add(0, person);
                }
            }

        }
    }

    /**
     * 输入筛选
     */
    private void filterContacts(String trimString) {
        // Case-sensitive substring match against name, default phone or pinyin. If nothing is
        // loaded, the view is left unchanged.
        if (sortedContacts != null && sortedContacts.size() > 0) {
            filteredContacts = new ArrayList<Person>();
            for (int i = 0; i < sortedContacts.size(); i++) {
                Person person = sortedContacts.get(i);
                if (!StringUtils2.isNullOrBlank(person.name) && person.name.contains(trimString)) {
                    filteredContacts.add(person);
                }

                if (!StringUtils2.isNullOrBlank(person.defaultPhone) && person.defaultPhone.contains(trimString)) {
                    filteredContacts.add(person);
                }

                if (!StringUtils2.isNullOrBlank(person.pinyin) && person.pinyin.contains(trimString)) {
                    filteredContacts.add(person);
                }
            }
            view.showMembers(filteredContacts);
            view.showHint(ContactSortUtils.joinSortLetters(filteredContacts));
        }
    }
}
