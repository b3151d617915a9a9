/*
 * Fetches organization lists from the server for the OrgContract view. loadOrgList fills the
 * browsing list, and loadChildOrgs fills a nested list and remembers its org id. searchOrgs
 * queries by name, or for an empty query reloads that remembered org. Every request carries the
 * current user's open_eid and the type last passed to setOrgType, and runs asynchronously. Results
 * reach the view through View2 and errors appear in an OK dialog, so setView must be called before
 * any response arrives.
 */
package com.galvonex.contact.invite;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.contact.request.GetOrgByNameRequest;
import com.galvonex.contact.request.GetOrgByOrgIdRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.List;

public class OrgListPresenter implements OrgContract.Presenter {
    private Context mContext;
    private OrgContract.View2 view;
    /**
     * Receives the id that executeAsync returns for the most recent name search.
     */
    private long lastRequestId = -1;
    private long pendingRequestId = -1;
    /**
     * Stays empty until loadChildOrgs runs, so an empty search before then reloads children for an
     * empty org id.
     */
    private String currentOrgId = "";
    /**
     * Read when each request is built, so a later setOrgType call only affects requests made after
     * it.
     */
    private int type = 0;

    public OrgListPresenter(Context context){
        this.mContext=context;
    }

    @Override
    public void loadOrgList(String orgId, final boolean propagateIfEmptyResult) {
        final GetOrgByOrgIdRequest request = new GetOrgByOrgIdRequest(new NetworkResponse2.RequestCallback<List<OrgInfo>>() {
            @Override
            protected void onSuccess(List<OrgInfo> orgInfos) {
                // A null or empty list shows the no-orgs state only when the caller asked for it;
                // otherwise the view is left unchanged.
                if (orgInfos != null && !orgInfos.isEmpty()) {
                    view.showOrgs(orgInfos, true);
                } else {
                    if (propagateIfEmptyResult) {
                        view.showNoOrgs(true);
                    }
                }

            }

            @Override
            protected void onError(NetworkException error) {
                // mContext must be an Activity, because it is cast here for the dialog.
                ToastDisplay.showOkDialog((android.app.Activity) mContext, error.getErrorMessage());
            }
        });
        request.setOrgId(orgId);
        request.seteId(CurrentUser.get().open_eid);
        request.setType(type);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public void setView(OrgContract.View2 view) {
        this.view = view;
    }

    @Override
    public void setOrgType(int type) {
        this.type = type;
    }

    @Override
    public void searchOrgs(String orgName) {
        if (TextUtils.isEmpty(orgName)) {
            loadChildOrgs(currentOrgId);
        } else {
            // A non-empty name triggers a server search whose results are shown with isBrowsing
            // false and are passed on without a null or empty check.
            GetOrgByNameRequest request = new GetOrgByNameRequest(new NetworkResponse2.RequestCallback<List<OrgInfo>>() {
                @Override
                protected void onSuccess(List<OrgInfo> orgInfos) {
                    view.showOrgs(orgInfos, false);
                }

                @Override
                protected void onError(NetworkException error) {
                    ToastDisplay.showOkDialog((android.app.Activity) mContext, error.getErrorMessage());
                }
            });
            request.seteId(CurrentUser.get().open_eid);
            request.setOrgName(orgName);
            request.setType(type);
            lastRequestId = RequestManager.getInstance().executeAsync(request);
        }

    }

    @Override
    public void loadChildOrgs(String orgId) {
        // Recorded before the request is sent, so searchOrgs can return to this org when its query
        // is cleared.
        currentOrgId = orgId;
        final GetOrgByOrgIdRequest request = new GetOrgByOrgIdRequest(new NetworkResponse2.RequestCallback<List<OrgInfo>>() {
            @Override
            protected void onSuccess(List<OrgInfo> orgInfos) {
                view.showChildOrgs(orgInfos);
            }

            @Override
            protected void onError(NetworkException error) {
                ToastDisplay.showOkDialog((android.app.Activity) mContext, error.getErrorMessage());
            }
        });
        request.setOrgId(orgId);
        request.seteId(CurrentUser.get().open_eid);
        request.setType(type);
        RequestManager.getInstance().executeAsync(request);
    }

    @Override
    public boolean isSubsetOfOrgs(List<OrgInfo> orgInfos, List<OrgInfo> cizhanOrgInfos) {
        // A null on either side counts as not a subset.
        if (orgInfos == null || cizhanOrgInfos == null) {
            return false;
        }

        // The size check counts duplicates. For example, [A, A, A] against [A, B] returns false
        // here, even though containsAll alone would be true.
        if (orgInfos.size() > cizhanOrgInfos.size()) {
            return false;
        }

        // Membership relies on OrgInfo.equals.
        return cizhanOrgInfos.containsAll(orgInfos);
    }
}
