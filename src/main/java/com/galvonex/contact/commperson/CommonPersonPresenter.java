/*
 * Loads persons for the list screen through RequestManager, keeps the full list, and answers
 * filter and delete requests by sending lists back to the view. setListType must run before
 * loadPersons because it builds the loader factory, and the view and context are needed by the
 * callbacks. After a load, members of the configured group are marked as not selectable.
 */
package com.galvonex.contact.commperson;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.model.PersonItem;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.commperson.loader.PersonLoaderFactory;
import com.galvonex.contact.navorg.cache.NavOrgHelper;

import java.util.ArrayList;
import java.util.List;

public class CommonPersonPresenter implements CommonPersonContract.Presenter {
    private CommonPersonContract.PersonView view;
    private PersonLoaderFactory dataSource;
    private List<Person> allPersons;
    /**
     * After a load this refers to the same list object as allPersons, so a deletePerson removal is
     * also seen when an empty filter restores it.
     */
    private List<Person> initialPersons;
    private String groupId;
    private Context mContext;

    /**
     * Clears isShowInSelectViewBottm on loaded persons who are in the cached participants of the
     * group. It does nothing when there is no group id, nothing is loaded, or the cache has no
     * participants.
     */
    private void hideCachedPersons(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (allPersons == null || allPersons.isEmpty()) {
            return;
        }
        List<Person> groupLst = Cache.getGroupParticipants(groupId);
        if (groupLst == null || groupLst.isEmpty()) {
            return;
        }
        for (int i = 0; i < allPersons.size(); i++) {
            if (groupLst.contains(allPersons.get(i))) {
                allPersons.get(i).isShowInSelectViewBottm = false;
            }
        }
    }

    @Override
    public void setView(CommonPersonContract.PersonView view) {
        this.view = view;
    }

    /**
     * The view is redrawn only when the person was actually in the list. The NavOrgHelper call
     * runs in either case.
     */
    @Override
    public void deletePerson(PersonItem item) {
        if (item == null || item.personDetail == null) {
            return;
        }
        Person person = item.personDetail;
        if (allPersons != null && !allPersons.isEmpty()) {
            if (allPersons.remove(person)) {
                view.showPersons(allPersons, false);
            }
        }
        NavOrgHelper.removeLongOrgIds(person);
    }

    /**
     * run does the load and group hiding, then success sends the full list as a non-search result.
     * A null load hides the dialog and sends nothing. On failure the dialog is hidden and the
     * exception message is toasted.
     */
    @Override
    public void loadPersons(final Object... args) {
        view.showLoading(true);
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void fail(Object requestObj, AbsException e) {
                view.showLoading(false);
                ToastUtils.showLongToast(mContext, e.getMessage());
            }

            @Override
            public void run(Object requestObj) throws AbsException {
                allPersons = dataSource.getLoader().load(args);
                hideCachedPersons(groupId);
                initialPersons = allPersons;
            }

            @Override
            public void success(Object responses) {
                view.showLoading(false);
                if (allPersons != null) {
                    view.showPersons(allPersons, false);
                }
            }
        });
    }

    @Override
    public void setListType(int listType) {
        dataSource = new PersonLoaderFactory(listType);
    }

    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * With nothing loaded, the view gets a null search result and shows its no-hits text. An empty
     * key restores the initial list as a non-search result. Otherwise each person is tested by
     * case-sensitive substring on name, then phone, then pinyin, and is added at most once.
     */
    @Override
    public void filterPersons(String key) {
        if (allPersons == null || allPersons.isEmpty()) {
            view.showPersons(null, true);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            view.showPersons(initialPersons, false);
            return;
        }

        List<Person> filterLst = new ArrayList<Person>();
        for (int i = 0; i < allPersons.size(); i++) {
            Person p = allPersons.get(i);
            String phone = p.defaultPhone;
            String name = p.name;
            String py = p.pinyin;
            if (!TextUtils.isEmpty(name) && name.contains(key)) {
                filterLst.add(p);
            } else if (!TextUtils.isEmpty(phone) && phone.contains(key)) {
                filterLst.add(p);
            } else if (!TextUtils.isEmpty(py) && py.contains(key)) {
                filterLst.add(p);
            }
        }
        view.showPersons(filterLst, true);
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }
}
