/*
 * Drives the contact tab: an expandable list of the user's organisations, the full or recent
 * contact list, a cooperative-space entry and navigation into an org structure screen. The org
 * list starts from a JSON copy in user prefs, read at construction and shown at once, and is
 * refetched over the network when the static lastLoadTime is more than 20 seconds old. The
 * expanded flag is flipped after each load, so successive refresh calls alternate between showing
 * and hiding the list. setView must come first, since most of the other methods write to the view.
 */
package com.galvonex.contact.contactTab.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ContactSortUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.contact.model.PersonOrg;
import com.dornemex.eas.eclite.ui.contact.request.GetPersonOrgsRequest;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.contact.cooperativespace.request.IsSpaceUserRequest;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.domain.ExtContact;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactTabPresenterImpl implements ContactTabPresenter {
    private ContactTabView view;
    private Context context;
    private final long cacheTimeout = 20 * 1000;
    /**
     * Static, so it is shared by every presenter instance; 0 means there has been no successful
     * fetch yet.
     */
    public static long lastLoadTime = 0;
    /**
     * Holds the state the next refresh will apply rather than the one on screen, because
     * loadOrgList flips it after each load.
     */
    private boolean expanded = true; // 默认展开
    /**
     * Reset to null at the start of each load and filled from the cache or a successful fetch;
     * loadIfNeeded reads it.
     */
    private List<PersonOrg> currentOrgs = null;
    private List<PersonOrg> cachedOrgs = null;

    private AtomicBoolean loadingContacts = new AtomicBoolean(false);
    List<ExtContact> dataList;

    public ContactTabPresenterImpl(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
        // Reads the prefs copy so the first expand can show orgs before any request answers.
        loadCachedOrgs();
    }

    @Override
    public void setView(ContactTabView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        view.rotateArrow(expanded, 180f);
        loadOrgList();
    }

    @Override
    public void loadIfNeeded() {
        // True after a failed fetch that had no cached list to show, so it retries by expanding
        // again.
        if (!expanded && currentOrgs == null) {
            setExpanded(true);
        }
    }


    @Override
    public void checkCooperativeSpace() {
        // A successful answer decides whether the entry is visible; any network error hides it.
        IsSpaceUserRequest request = new IsSpaceUserRequest(new NetworkResponse2.RequestCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean result) {
                handleResult(result);
            }

            protected void handleResult(Boolean result) {
                view.showCooperativeSpace(result);
            }

            @Override
            protected void onError(NetworkException e) {
                view.showCooperativeSpace(false);
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        loadOrgList();
    }

    private void loadOrgList() {
        currentOrgs = null;

        // Collapse path: hides the list and sets the flag back to true at once, so the next
        // refresh expands.
        if (!expanded) {

            view.showOrgList(null, false);
            expanded = !expanded;
            return;
        }
        // Cached orgs are drawn immediately without a spinner; a stale cache still falls through
        // to a refetch.
        if (cachedOrgs != null) {
            currentOrgs = cachedOrgs;
            view.showLoading(false, false, "");
            view.showOrgList(currentOrgs, true);
        }

        // Example: with cached orgs fetched 15 s ago this returns after the flip; at 25 s, or with
        // lastLoadTime 0, the request below runs.
        if (!isCacheExpired()) {
            expanded = !expanded;
            return;
        }

        // The spinner and its title appear only when nothing was drawn from the cache.
        if (cachedOrgs == null) {
            view.showLoading(true, true, CursorUtils.getStringById(R.string.contact_myorgs_list_loading_title));
        }
        GetPersonOrgsRequest request = new GetPersonOrgsRequest(new NetworkResponse2.RequestCallback<List<PersonOrg>>() {
            @Override
            protected void onSuccess(List<PersonOrg> result) {
                currentOrgs = result;
                // When a cache was already shown, the fresh result is not redrawn; it only
                // replaces cachedOrgs and appears on the next load.
                if (cachedOrgs == null) {
                    view.showLoading(false, false, "");
                    view.showOrgList(result, true);
                }
                // The flag flips only once the response arrives, so until then it still reads
                // true.
                expanded = !expanded;
                lastLoadTime = System.currentTimeMillis();
                cachedOrgs = result;
            }

            @Override
            protected void onError(NetworkException e) {
                // Shows the error text in the loading area; lastLoadTime stays as it was, so the
                // cache is still expired and the next load refetches.
                view.showLoading(true, false, context.getString(R.string.contact_myorglist_loading_error_text));
                expanded = !expanded;
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    private boolean isCacheExpired() {
        // Expired when nothing has been loaded yet, when no cached list exists, or when more than
        // cacheTimeout (20 000 ms) has passed.
        return lastLoadTime <= 0 || cachedOrgs == null ||
                System.currentTimeMillis() - lastLoadTime > cacheTimeout;
    }

    private List<Person> loadRecentPersons() {
        List<Person> recentContactPersons;
        // Once the pref is set the new recent-contact table is read directly; otherwise the old
        // cache is deduplicated, copied into it, and the pref is set.
        if (UserPrefs.isUseNewRecentContactTable()) {
            recentContactPersons = RecentContactCacheItem.getAllRecentContactPersons(true);
        } else {
            //获取旧的最新联系人数据
            List<Person> oldCacheData = Cache.getRecentPersons(true);
            //去除重复的联系人后插入到新表中
            RecentContactCacheItem.insertOrUpdateByPersons(ContactHelper.removeDuplicates(oldCacheData));

            recentContactPersons = RecentContactCacheItem.getAllRecentContactPersons(true);
            UserPrefs.setUseNewRecentContactTable(true);

        }
        return recentContactPersons;
    }

    private void loadCachedOrgs() {
        String cacheString = UserPrefs.getMyOrgListCache();
        // A blank pref or an empty array leaves cachedOrgs null, which forces a fetch with the
        // spinner.
        if (!StringUtils2.isNullOrBlank(cacheString)) {
            try {
                JSONArray orgs = new JSONArray(cacheString);
                if (orgs != null && orgs.length() > 0) {
                    cachedOrgs = new ArrayList<>();
                    for (int i = 0; i < orgs.length(); i++) {
                        JSONObject o = orgs.optJSONObject(i);
                        PersonOrg personOrg = new PersonOrg();
                        personOrg.setId(o.optString("id"));
                        personOrg.setLongName(o.optString("longName"));
                        personOrg.setName(o.optString("name"));
                        personOrg.setWeights(o.optInt("weights", 0));
                        cachedOrgs.add(personOrg);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void openOrgStructure(String orgId) {
        // A null or empty orgId does nothing; the context must be an Activity because of the casts
        // below.
        if (!TextUtils.isEmpty(orgId)) {
            Intent i = new Intent();
            Bundle b = new Bundle();
            b.putString("orgId", orgId);
            b.putBoolean("isFromNormalOrg", false);
            i.putExtras(b);
            i.setClass(context, OrganStructureActivity.class);
            ((Activity) context).startActivity(i);
            ((Activity) context).overridePendingTransition(
                    R.anim.in_from_right, R.anim.out_to_left);

        }

    }

    @Override
    public void loadContacts(final String type) {

        // Skipped while a previous task is marked as loading; the flag itself is set inside run.
        if (!loadingContacts.get()) {
            TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
                List<Person> resultList;
                List<Person> contactPersons;
                List<Person> recentPersons;

                @SuppressLint("DefaultLocale")
                @Override
                public void run(Object data) throws AbsException {
                    loadingContacts.set(true);
                    resultList = new ArrayList<Person>();

                    List<Person> datas = new ArrayList<Person>();
                    // Type A returns the cached main contacts with duplicates removed, or an empty
                    // list if that cache is null; any type other than A or B yields an empty list.
                    if ("A".equals(type)) {
                        contactPersons = Cache.getContactPersons("contact_main");
                        contactPersons = ContactHelper.removeDuplicates(contactPersons);
                        if (contactPersons != null) {
                            resultList = contactPersons;
                        }
                    } else if ("B".equals(type)) {
                        //获取新表的最近联系人
                        recentPersons = loadRecentPersons();
                        if (recentPersons != null && recentPersons.size() > 0) {
                            datas.addAll(recentPersons);
                            List<Person> sorted_recent = ContactSortUtils.sortContactsBy(
                                    datas, type);
                            resultList = sorted_recent;
                        } else {
                            // With no recent contacts, one synthetic person built from string
                            // resources is returned instead of an empty list.
                            Person person = new Person();
                            person.name = CursorUtils.getStringById(R.string.colleague_fragment_empty_colleague);
                            person.identity_postion = "5";
                            person.stort = CursorUtils.getStringById(R.string.colleague_fragment_recent_contact);
                            resultList.add(person);
                        }

                    }
                }

                @Override
                public void fail(Object data, AbsException exception) {
                    // The flag is cleared only while the context is alive; if the context is
                    // finishing, the flag stays set and later calls on this presenter start no
                    // task.
                    if (!ActivityUtils.isContextFinishing(context)) {
                        loadingContacts.set(false);
                    }
                }

                @Override
                public void success(Object data) {
                    if (!ActivityUtils.isContextFinishing(context)) {
                        loadingContacts.set(false);

                        view.showContactList(resultList);
                    }
                }
            });
        }
    }
}
