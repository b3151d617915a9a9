/*
 * Loads and shows people and roles for a user-list screen through UserListView. Group members and
 * roles by id come from network requests and are shown with showGroupTags. People come either from
 * local storage by id or from a selection handed over through the shared SelectedPersonStore.
 * setView must be called before any load or restore, because every result path uses the view.
 */
package com.galvonex.contact.role.select;

import android.content.Context;

import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.role.request.RoleByRoleIdsRequest;
import com.galvonex.domain.AppRole;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.GroupRoleTagRequest;
import com.galvonex.ui.presenter.RoleListContract;
import com.galvonex.ui.view2.UserListView;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RoleListPresenter implements RoleListContract {

    /**
     * Holds the last people restored from SelectedPersonStore. It is refilled in place on each
     * restore rather than replaced.
     */
    private List<Person> cachedPersons = new ArrayList<>();
    private Context context;
    private UserListView view;

    public RoleListPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void loadGroupMembers(String eid, String groupId, String appId) {
        // The request is built with the app and group ids set below. Errors only show a toast; the
        // view is left unchanged.
        GroupRoleTagRequest request = new GroupRoleTagRequest(new NetworkResponse2.RequestCallback<List<AppRole>>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(context, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<AppRole> roleTypeAppRoleList) {
                // A null list is skipped entirely, while an empty list is still passed to
                // showGroupTags.
                if (roleTypeAppRoleList != null) {
                    view.showGroupTags(roleTypeAppRoleList);
                }
            }
        });
        request.setAppId(appId);
        request.setGroupId(groupId);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void setView(UserListView view) {
        this.view = view;
    }

    @Override
    public void restoreCachedPersons() {
        // Reads the shared store's object and casts it unchecked to a list of Person.
        List<Person> personList = (List<Person>) SelectedPersonStore.getInstance()
                .getObject();
        // A null or empty stored list leaves the cache, the view and the store untouched.
        if (personList != null && personList.size() > 0) {
            cachedPersons.clear();
            cachedPersons.addAll(personList);
            view.showMembers(cachedPersons);
            // Clears the store after copying, so a later restore finds nothing and does not show
            // the same people again.
            SelectedPersonStore.getInstance().clear();
        }
    }

    @Override
    public void loadPersonsByIds(List<String> ids) {
        // A null or empty id list returns without querying or touching the view.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Looks the people up in PersonDataHelper by id and passes the list to the raw-typed
        // consumer, which casts it back.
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
                showLoadedPersons((List<Person>) o);
            }

            public void showLoadedPersons(List<Person> persons) throws Exception {
                // The result goes to showMembers, which replaces the shown list; it is not merged
                // with cachedPersons.
                view.showMembers(persons);
            }
        });
    }

    @Override
    public void loadRolesByIds(String roleId) {
        // Shares its success and error handling with loadGroupMembers; only the request type and
        // its parameter differ.
        RoleByRoleIdsRequest request = new RoleByRoleIdsRequest(new NetworkResponse2.RequestCallback<List<AppRole>>() {
            @Override
            protected void onError(NetworkException e) {
                ToastUtils.showShortToast(context, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<AppRole> roleTypeAppRoleList) {
                if (roleTypeAppRoleList != null) {
                    view.showGroupTags(roleTypeAppRoleList);
                }
            }
        });
        // The roleId string is passed to setRoleIds as is.
        request.setRoleIds(roleId);
        RequestManager.getInstance().executeAsync(request);
    }

}
