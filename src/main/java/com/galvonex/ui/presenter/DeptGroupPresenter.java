/*
 * Drives a department group screen. Each public method either sends one asynchronous request
 * through the shared RequestManager or runs a local person lookup through TaskManager, and reports
 * the result to the attached DeptGroupView. Network errors are shown as short toasts carrying the
 * exception's message. loadAdmins passes its admin id list to loadManagersByIds, which resolves
 * the ids to Person records from the local store before showing them. attachView must be called
 * before any callback fires, since every success path writes to the view field, and
 * deleteDeptGroup also needs the constructor's context to be an Activity.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.GroupAdmins;
import com.galvonex.domain.PersonPage;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.CreateGroupRequest2;
import com.galvonex.request.DeleteGroupRequest;
import com.galvonex.request.GroupIdByDeptRequest;
import com.galvonex.request.PersonByOrgRequest;
import com.galvonex.ui.contract.DeptGroupPresenterContract;
import com.galvonex.ui.view.DeptGroupView;

import java.util.List;

import org.json.JSONArray;

public class DeptGroupPresenter implements DeptGroupPresenterContract {

    /**
     * Set only through attachView; callbacks read it when the response arrives, not when the
     * request is made.
     */
    private DeptGroupView view;
    /**
     * Used for toasts and string lookups in every callback, and cast to Activity after a
     * successful delete.
     */
    private Context context;

    public DeptGroupPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(DeptGroupView view) {
        this.view = view;
    }

    @Override
    public void loadPersons(String mOrgId, int size) {
        // Asks for the people of one organization, capped at size entries; on success the view
        // gets both the returned list and the page total.
        PersonByOrgRequest request = new PersonByOrgRequest(new NetworkResponse2.RequestCallback<PersonPage>() {

            @Override
            protected void onSuccess(PersonPage res) {
                // A missing page or person list leaves the view unchanged, and the total is not
                // shown either.
                if (res == null || res.getPersonsList() == null) {
                    return;
                }

                view.showPersons(res.getPersonsList());
                view.showTotal(res.getTotal());
            }

            @Override
            protected void onError(NetworkException ex) {
                ToastUtils.showShortToast(context, ex.getErrorMessage());
            }
        });

        request.setOrgId(mOrgId);
        request.setCount(size);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void createDeptGroup(String name, String memo, String organization, List<Person> mMembers) {
        // With a null or empty member list no request is sent and no feedback is given.
        if (mMembers != null && !mMembers.isEmpty()) {

            CreateGroupRequest2 request = new CreateGroupRequest2(new NetworkResponse2.RequestCallback<String>() {
                @Override
                protected void onError(NetworkException ex) {
                    ToastUtils.showShortToast(context, ex.getErrorMessage());
                }

                @Override
                protected void onSuccess(String tag) {
                    ToastUtils.showCustomToast(context, "", context.getString(R.string.deptgroup_create_success));
                    view.onDeptGroupCreated(false);
                }
            });
            request.setOrgId(name);
            request.setOrgName(memo);
            // Every member's id goes into the admin id array in list order.
            JSONArray personIds = new JSONArray();
            for (int i = 0; i < mMembers.size(); i++) {
                personIds.put(mMembers.get(i).id);
                // Members with an empty oid are skipped here; when several members have one, each
                // call overwrites the previous value, so the oid of the last such member is the
                // one sent.
                if (!StringUtils2.isEmpty(mMembers.get(i).oid)) {
                    request.setoId(mMembers.get(i).oid);
                }
            }
            request.setAdminPersonIds(personIds);
            RequestManager.getInstance().executeAsync(request);
        }
    }

    @Override
    public void loadManagersByIds(final List<String> managerIds) {
        // Null or empty ids end here without touching the view.
        if (managerIds == null || managerIds.isEmpty()) {
            return;
        }

        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {

            // The query result is handed from run to success through this field; if it stays null,
            // nothing is shown.
            private List<Person> managers;

            @Override
            public void fail(Object o, AbsException e) {

            }

            @Override
            public void run(Object o) throws AbsException {
                managers = PersonDataHelper.getInstance().queryActiveByIdList(managerIds, false);
            }

            @Override
            public void success(Object o) {
                if (managers != null) {
                    view.showManagers(managers);
                }
            }
        });
    }

    @Override
    public void loadAdmins(String orgId) {

        GroupIdByDeptRequest request = new GroupIdByDeptRequest(new NetworkResponse2.RequestCallback<GroupAdmins>() {
            @Override
            protected void onSuccess(GroupAdmins groupAdmins) {
                // With no admin ids, loadManagersByIds is never reached, so showManagers is not
                // called.
                if (groupAdmins == null || groupAdmins.getAdminIds() == null || groupAdmins.getAdminIds().isEmpty()) {
                    return;
                }
                loadManagersByIds(groupAdmins.getAdminIds());
            }

            @Override
            protected void onError(NetworkException ex) {
                ToastUtils.showShortToast(context, ex.getErrorMessage());
            }
        });

        request.setOrgId(orgId);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void deleteDeptGroup(String orgId) {
        DeleteGroupRequest request = new DeleteGroupRequest(new NetworkResponse2.RequestCallback<Void>() {
            @Override
            protected void onError(NetworkException ex) {
                ToastUtils.showShortToast(context, ex.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void obj) {
                ToastUtils.showShortToast(context, context.getString(R.string.deptgroup_delete_success));
                // An empty result Intent with RESULT_OK tells the calling screen the group is gone
                // before this Activity closes.
                Intent data = new Intent();
                ((Activity) context).setResult(Activity.RESULT_OK, data);
                ((Activity) context).finish();
            }
        });
        request.setOrgId(orgId);
        RequestManager.getInstance().executeAsync(request);
    }
}
