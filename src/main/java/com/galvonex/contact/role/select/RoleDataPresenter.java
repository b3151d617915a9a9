/*
 * Backs the role-browsing screen by issuing network requests and converting their per-type results
 * into flat lists for the view. loadRolesByAppIds fetches role-type groups and passes them to
 * fetchRoleGroups. searchPersons fetches role-type members and passes them to fetchRoleMembers.
 * Each helper flattens the nested lists inside a RequestManager callback and then pushes both the
 * flat and nested lists to the view. attachView must be called before any load, since every
 * callback dereferences the view field.
 */
package com.galvonex.contact.role.select;

import android.content.Context;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.domain.ContactRole;
import com.galvonex.contact.domain.RoleTag;
import com.galvonex.contact.domain.RoleTypeRoles;
import com.galvonex.contact.domain.RoleTypeTags;
import com.galvonex.contact.role.request.RoleTagGroupRequest;
import com.galvonex.contact.role.request.SearchRoleTagRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RoleDataPresenter implements RoleDataContract.Presenter {
    private RoleDataContract.View view;
    /**
     * Used only to show error toasts.
     */
    private Context mContext;

    public RoleDataPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void attachView(RoleDataContract.View view) {
        this.view = view;
    }

    @Override
    public void searchPersons(String keyword, String appId) {
        // The request carries the keyword and app ids set below; its callback receives the matches
        // grouped by role type.
        SearchRoleTagRequest searchRequest = new SearchRoleTagRequest(new NetworkResponse2.RequestCallback<List<RoleTypeRoles>>() {
            @Override
            protected void onError(NetworkException e) {
                // On a network error the shown members are cleared and the "no results" state is
                // raised before the toast.
                view.showRoleMembers(null, null);
                view.setPersonsEmptyVisible(true);
                ToastUtils.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<RoleTypeRoles> roleTypeRoles) {
                fetchRoleMembers(roleTypeRoles);
            }
        });
        searchRequest.setKeyWord(keyword);
        searchRequest.setAppIds(appId);
        // Uses the networksdk RequestManager, which is a different class from the imported
        // melvenix RequestManager used by the fetch helpers.
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(searchRequest);
    }

    @Override
    public void loadPersonsByIds(List<String> ids) {
        // A null or empty id list is ignored, so the view is not called at all.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Queries PersonDataHelper inside the observable and hands the resulting list to the
        // consumer below through RxUtils.subscribe.
        RxUtils.subscribe(new ObservableOnSubscribe<List<Person>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Person>> emitter) throws Exception {
                emitter.onNext(PersonDataHelper.getInstance()
                        .queryByOids(ids));
                emitter.onComplete();
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                // The consumer is raw-typed, so the emitted value is cast back to the List<Person>
                // produced above.
                showLoadedPersons((List<Person>) o);
            }

            public void showLoadedPersons(List<Person> persons) throws Exception {
                view.showPersons(persons);
            }
        });
    }

    @Override
    public void loadRolesByAppIds(String appId) {
        // Every path that follows turns loading back off: the network error, the empty result and
        // both outcomes of fetchRoleGroups.
        view.setLoading(true);
        RoleTagGroupRequest groupRequest = new RoleTagGroupRequest(new NetworkResponse2.RequestCallback<List<RoleTypeTags>>() {

            @Override
            protected void onError(NetworkException e) {
                view.setLoading(false);
                view.setEmptyStateVisible(true);
                ToastUtils.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<RoleTypeTags> roleTypeTagsList) {
                fetchRoleGroups(roleTypeTagsList);
            }
        });
        // Scopes the request to the current user's open_eid and the given app.
        groupRequest.setEid(CurrentUser.get().open_eid);
        groupRequest.setAppIds(appId);
        com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(groupRequest);

    }

    /**
     * Flattens the RoleTag lists of all role types into one list for the view, keeping the nested
     * list alongside it.
     */
    private void fetchRoleGroups(List<RoleTypeTags> roleTypeTagsList) {
        // When the result is null or empty, both lists are cleared, loading stops and the empty
        // state shows, without starting the second request.
        if (roleTypeTagsList == null || roleTypeTagsList.isEmpty()) {
            view.showRoleGroups(null, null);
            view.setLoading(false);
            view.setEmptyStateVisible(true);
            return;
        }

        // The null first argument carries no payload. run builds the flat list, then success or
        // fail update the view.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            // Held on the callback object so that run can fill it and success can read it.
            List<RoleTag> roleTagList = null;

            @Override
            public void fail(Object data, AbsException e) {
                view.showRoleGroups(null, null);
                view.setLoading(false);
                view.setEmptyStateVisible(true);
            }

            @Override
            public void run(Object data) throws AbsException {
                // Example: for two types holding 3 tags and null tags, the loop adds 3 tags and
                // skips the null entry.
                roleTagList = new ArrayList<>();
                for (int i = 0; i < roleTypeTagsList.size(); i++) {
                    RoleTypeTags item = roleTypeTagsList.get(i);
                    if (item.getRoleTags() != null)
                        roleTagList.addAll(item.getRoleTags());
                }
            }

            @Override
            public void success(Object data) {
                view.showRoleGroups(roleTagList, roleTypeTagsList);
                view.setLoading(false);
                // A non-empty nested list can still flatten to nothing when every type's tag list
                // is null or empty; in that case the empty state is shown.
                if (roleTagList == null || roleTagList.isEmpty()) {
                    view.setEmptyStateVisible(true);
                } else {
                    view.setEmptyStateVisible(false);
                }
            }
        });
    }

    /**
     * Mirrors fetchRoleGroups for search results, but never touches the loading flag.
     * searchPersons does not set it either.
     */
    private void fetchRoleMembers(List<RoleTypeRoles> roleTypeRolesList) {
        if (roleTypeRolesList == null || roleTypeRolesList.isEmpty()) {
            // An empty result only raises the "no results" state; it does not call
            // showRoleMembers, so whatever list was shown before stays as it is.
            view.setPersonsEmptyVisible(true);
            return;
        }

        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            List<ContactRole> roleTagList = null;

            @Override
            public void fail(Object data, AbsException e) {
                view.showRoleMembers(null, null);
                view.setPersonsEmptyVisible(true);
            }

            @Override
            public void run(Object data) throws AbsException {
                // Concatenates each type's ContactRole entries, skipping types whose list is null.
                roleTagList = new ArrayList<>();
                for (int i = 0; i < roleTypeRolesList.size(); i++) {
                    RoleTypeRoles item = roleTypeRolesList.get(i);
                    if (item.getRoleTags() != null)
                        roleTagList.addAll(item.getRoleTags());
                }
            }

            @Override
            public void success(Object data) {
                // Hands over both lists; the "no results" state follows the size of the flattened
                // list, not the nested one.
                view.showRoleMembers(roleTagList, roleTypeRolesList);
                if (roleTagList == null || roleTagList.isEmpty()) {
                    view.setPersonsEmptyVisible(true);
                } else {
                    view.setPersonsEmptyVisible(false);
                }
            }
        });
    }
}
