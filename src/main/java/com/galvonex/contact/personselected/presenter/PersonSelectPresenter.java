/*
 * Loads the persons offered by the selector in a background request and hands them to a
 * PersonListCallback. Callers configure it with the constructor, setDataSource, setListener,
 * setKeyword, setExtraPersons and setSearchMode, then call start, which resets the lists and
 * begins the load. The run step gathers excluded persons and synced cache persons, loads from the
 * chosen PersonSource by select type, then deduplicates, sorts and marks excluded entries. success
 * delivers the list and the excluded persons unless the context is finishing.
 */
package com.galvonex.contact.personselected.presenter;

import android.content.Context;

import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.personselected.callback.PersonListCallback;
import com.galvonex.contact.personselected.strategy.PersonSourceFactory;
import com.galvonex.meeting.common.notification.ContactHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PersonSelectPresenter {
    private Context context;
    private String keyword;
    /**
     * Defaults to "A", which the no-arg constructor keeps; the load passes this value to the
     * PersonSource as its keyword.
     */
    private String selectType = "A";
    /**
     * When both hide flags are set, filterExcluded uses only hideExcluded as long as
     * excludedPersons is non-empty.
     */
    private boolean hideExcluded;
    private boolean hideByIds;
    private ArrayList<String> excludedIds;
    /**
     * success appends the result here and passes this list, not the result itself, to the
     * listener.
     */
    private List<Person> selected;
    private List<Person> excludedPersons = null;
    private List<Person> cachePersons;
    private List<Person> typeBPersons;
    private List<Person> aPersons;
    private List<Person> extraPersons;

    private PersonListCallback listener;
    // 初始化方法
    private void initLists() {
        selected = new ArrayList<>();
        cachePersons = new ArrayList<>();
        typeBPersons = new ArrayList<>();
        aPersons = new ArrayList<>();
        excludedPersons = new ArrayList<>();
        groupedPersons = new TreeMap<>();
        groupedPersons.put("*", new ArrayList<Person>());
    }

    /**
     * Must be set before start for search mode and for types "A" and "B", since those branches
     * call getSource on it.
     */
    private PersonSourceFactory dataSource;
    /**
     * This map is created with its "*" group in initLists, which start() calls before the load
     * adds the synced cache to it.
     */
    private TreeMap<String, List<Person>> groupedPersons;

    /**
     * Leaves context null, selectType "A" and both hide flags false.
     */
    public PersonSelectPresenter() {
    }

    public PersonSelectPresenter(Context context, String selectType,
                                 boolean hideExcluded, boolean hideByIds,
                                 ArrayList<String> excludedIds) {
        this.context = context;
        this.selectType = selectType;
        this.hideExcluded = hideExcluded;
        this.hideByIds = hideByIds;
        this.excludedIds = excludedIds;
    }

    private void loadPersons() {
        // The dialog is dismissed in fail or success, but only when the context is not finishing.
        LoadingDialogHelper.getInstance().showDialog(context, "");

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            // Held on the anonymous callback so that the value computed in run is visible to
            // success.
            List<Person> result;

            @Override
            public void fail(Object o, AbsException e) {
                if (!ActivityUtils.isContextFinishing(context)) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }

            @Override
            public void run(Object o) throws AbsException {
                // 加载排除列表
                excludedPersons = Cache.getGroupParticipants(keyword);
                // Extra persons are added to the excluded list, creating it when the cache
                // returned null, so filterExcluded also marks them.
                if (extraPersons != null && extraPersons.size() > 0) {
                    if (excludedPersons == null) {
                        excludedPersons = new ArrayList<>();
                    }
                    excludedPersons.addAll(extraPersons);
                }
                // 加载缓存人员
                cachePersons = Cache.loadSyncedPersons();
                // Only a non-empty cache result is added to the "*" group.
                if (null != cachePersons && cachePersons.size() > 0) {
                    groupedPersons.get("*").addAll(cachePersons);
                }

                // 根据选择类型加载不同数据
                if (searchMode) {
                    aPersons = dataSource.getSource().load(selectType);
                    result = aPersons;
                } else {
                    // Types "A" and "B" each load, deduplicate and sort their own list; any other
                    // select type leaves result null.
                    if ("A".equals(selectType)) {
                        aPersons = dataSource.getSource().load(selectType);
                        aPersons = ContactHelper.removeDuplicates(aPersons);
                        // If deduplication returns null, result stays null.
                        if (aPersons != null) result = ContactSortUtils.sortContactsBy(aPersons, selectType);
                    } else if ("B".equals(selectType)) {
                        typeBPersons = dataSource.getSource().load(selectType);
                        typeBPersons = ContactHelper.removeDuplicates(typeBPersons);
                        // An empty "B" list leaves result null, while a null from sorting becomes
                        // an empty list.
                        if (typeBPersons != null && typeBPersons.size() > 0) {
                            result = ContactSortUtils.sortContactsBy(typeBPersons, selectType);
                            if (result == null) result = new ArrayList<>();
                        }
                    }
                }
                // filterExcluded returns null for null or empty input, so success sees null in
                // those cases.
                result = filterExcluded(result);
            }

            @Override
            public void success(Object o) {
                if (!ActivityUtils.isContextFinishing(context)) {
                    // After start, selected is empty, so a result of 3 persons makes selected hold
                    // 3; with no result the listener receives null.
                    if (null != listener && null != result) {
                        selected.addAll(result);
                        listener.onPersonsLoaded(selected);
                    } else if (null != listener) {
                        listener.onPersonsLoaded(result);
                    }
                    listener.onExcludedLoaded(excludedPersons);
                    LoadingDialogHelper.getInstance().dismissDialog();
                }
            }
        });
    }

    /**
     * Copies the list and, rather than removing excluded entries, sets their
     * isShowInSelectViewBottm to false. The copy holds the same Person objects, so the flag also
     * changes on the originals. For example, [p1,p2,p3] with p2 excluded returns all three with p2
     * flagged.
     */
    private List<Person> filterExcluded(List<Person> list) {
        List<Person> result = null;
        if (null != list && list.size() > 0 && list.size() > 0) {
            result = new ArrayList<>();
            result.addAll(list);
            if (hideExcluded && null != excludedPersons && excludedPersons.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (excludedPersons.contains(result.get(i))) {
                        result.get(i).isShowInSelectViewBottm = false;
                    }
                }
            } else if (hideByIds && null != excludedIds && excludedIds.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (excludedIds.contains(result.get(i).id)) {
                        result.get(i).isShowInSelectViewBottm = false;
                    }
                }
            }
        }
        return result;
    }

    public void setDataSource(PersonSourceFactory source) {
        this.dataSource = source;
    }

    public void setListener(PersonListCallback listener) {
        this.listener = listener;
    }

    /**
     * Recreates all lists before loading, so a second call discards the earlier selection and
     * groups; extraPersons is kept.
     */
    public void start() {
        initLists();
        loadPersons();
    }


    private boolean searchMode;

    /**
     * Stores a copy, so later changes to the caller's list do not affect it; null gives an empty
     * list.
     */
    public void setExtraPersons(List<Person> selected) {
        extraPersons = new ArrayList<>();
        if (selected != null) {
            extraPersons.addAll(selected);
        }
    }

    public void setSearchMode(boolean b) {
        searchMode = b;
    }

    /**
     * Used as the group key for Cache.getGroupParticipants during the load.
     */
    public void setKeyword(String mKeyword) {
        keyword = mKeyword;
    }
}
