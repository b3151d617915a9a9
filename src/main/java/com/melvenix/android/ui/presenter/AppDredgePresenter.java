/*
 * Saves who may see an app, then opens and adds it for the user. Each save method turns a
 * selection of organizations, persons or roles, or the ids already in permissionInfo when the
 * selection is empty, into a comma-separated string. It sends that string through
 * OpenAppPresenter.setOpenAppAuth with its own first argument; the all-visible and only-self saves
 * send no ids. On a successful save the requester's callback reloads the view's data, asks to open
 * the app, posts a type 1 PortalHolder and calls view.onCancel. When opening succeeds, the app is
 * added for the user only if hasPermission is set. start must run before any save, and setView,
 * setAppPortalModel and setAppId must run before callbacks arrive.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;

import com.hqy.yzj.R;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.appcenter.OpenAppPresenter;
import com.melvenix.android.ui.contract.AppSelectContract;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.PortalModel;
import com.galvonex.ui.model.CheckableItem;

import java.util.List;

public class AppDredgePresenter implements OpenAppPresenter.OpenAppView, AppSelectContract.ContractView {

    /**
     * Created in start; every setOpenAppAuth, openAppForUser and addAppForUser call goes through
     * it.
     */
    private OpenAppPresenter requester;
    private Activity activity;
    /**
     * Existing permission ids, used as the fallback list when a save method gets an empty
     * selection; may stay null.
     */
    private AppAuthInfoResponse.AuthInfo permissionInfo;
    private PortalModel mAppPortalModel;
    /**
     * Sent as 1 when true and 0 when false on every setOpenAppAuth call.
     */
    private boolean isPublic = false;
    private boolean isPersonMode = false;
    /**
     * Read in onOpenAppSuccess to decide whether addAppForUser runs. It is true after org,
     * all-visible and only-self saves. After a person save it is true only if the current user's
     * id is among the saved ids, and after a role save it is always false.
     */
    private boolean hasPermission = false;
    private String appId;

    /**
     * Receives message strings through addApp and removeApp, plus the loadData, onConfirm and
     * onCancel calls; set through setView.
     */
    private AppSelectContract.ContractPresenter view;

    public AppDredgePresenter(Activity activity,boolean isPublic) {
        this.activity = activity;
        this.isPublic = isPublic;
    }

    @Override
    public void start() {
        requester = new OpenAppPresenter();
        // Registers this object as the requester's view, so the result callbacks below reach it.
        requester.register(this);
    }

    @Override
    public void onAuthFailed() {
    	
    }

    @Override
    public void onOpenAppSuccess() {
        // Without permission the app is opened but not added for the user.
        if (hasPermission) {
            requester.addAppForUser(mAppPortalModel, appId);
        }
    }

    @Override
    public void onOpenAppFail() {
        view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_9));
    }

    @Override
    public void onAddAppSuccess() {
        // The same model object is posted, so setDeleted(true) is seen by every holder of this
        // reference.
        mAppPortalModel.setDeleted(true);

        PortalHolder holder = new PortalHolder();
        holder.setType(0);
        holder.setPortalModel(mAppPortalModel);
        BusProvider.postToMainThread(holder);
    }

    @Override
    public void onAddAppFail() {
        view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_5));
    }
    public void setView(AppSelectContract.ContractPresenter view) {
        this.view = view;
    }

    @Override
    public void onOpenAppAuthLoaded(AppAuthInfoResponse.AuthInfo authInfo) {

    }

    public void saveSelectedOrgs(String appId, String screenType, List<OrgInfo> orgInfos, int appType) {
        // The flags are set before validation, so they keep these values even when the method
        // returns early.
        isPersonMode = false;
        hasPermission = true;
        StringBuilder sb = new StringBuilder();
        // Selected orgs take precedence. Only a null or empty list falls back to permissionInfo's
        // org ids; when neither has ids, a message is shown and nothing is sent.
        if (orgInfos != null && orgInfos.size() > 0) {
            for (int i = 0; i < orgInfos.size(); i++) {
                sb.append(orgInfos.get(i).id);
                sb.append(",");
            }
        } else {
            if (permissionInfo != null && permissionInfo.getOrgIds().size() > 0) {
                for (int i = 0; i < permissionInfo.getOrgIds().size(); i++) {
                    sb.append(permissionInfo.getOrgIds().get(i));
                    sb.append(",");
                }
            } else {
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_7));
                return;
            }
        }
        view.removeApp(SystemUtils.getString2(R.string.app_dredge_permission_6));
        // Drops the trailing comma: ids "a" and "b" build "a,b,", which is trimmed to "a,b". A
        // lone comma at index 0 is not trimmed.
        if (sb.lastIndexOf(",") > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
            sb.setLength(sb.length() - 1);
        }
        // Org ids fill the first id slot while the person and role slots stay empty; the other
        // save methods each fill a different slot.
        requester.setOpenAppAuth("2", appId, screenType, sb.toString(), "", "", isPublic ? 1 : 0, appType);
    }

    @Override
    public void onOrgDetailLoaded(List<OrgDetailResponse.OrgDetail> orgDetailList) {

    }

    public void saveSelectedPersons(String appId, String screenType, List<Person> persons, int appType) {
        isPersonMode = true;
        // Starts false and becomes true only when one of the saved ids equals the current user's
        // id.
        hasPermission = false;
        StringBuilder sb = new StringBuilder();
        //判断保存的人员权限中是否包含自己
        if (persons != null && persons.size() > 0) {
            for (int i = 0; i < persons.size(); i++) {
                sb.append(persons.get(i).id);
                sb.append(",");
                // Calls equals on the person's id, so every selected person needs a non-null id.
                if (persons.get(i).id.equals(CurrentUser.get().userId)) {
                    hasPermission = true;
                }
            }
        } else {
            if (permissionInfo != null && permissionInfo.getPersonIds().size() > 0) {
                for (int i = 0; i < permissionInfo.getPersonIds().size(); i++) {
                    sb.append(permissionInfo.getPersonIds().get(i));
                    sb.append(",");
                    if (permissionInfo.getPersonIds().get(i).equals(CurrentUser.get().userId)) {
                        hasPermission = true;
                    }
                }
            } else {
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_8));
                return;
            }
        }
        view.removeApp(SystemUtils.getString2(R.string.app_dredge_permission_6));
        if (sb.lastIndexOf(",") > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
            sb.setLength(sb.length() - 1);
        }
        // Person ids fill the second id slot.
        requester.setOpenAppAuth("3", appId, screenType, "", sb.toString(), "", isPublic ? 1 : 0, appType);
    }

    public void setPermissionInfo(AppAuthInfoResponse.AuthInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    public void saveSelectedRoles(String appId, String screenType, List<CheckableItem> roles, int appType) {
        isPersonMode = true;
        hasPermission = false;
        StringBuilder sb = new StringBuilder();
        if (roles != null && roles.size() > 0) {
            for (int i = 0; i < roles.size(); i++) {
                // Each role's label is sent, not an id; the fallback sends permissionInfo's role
                // ids instead.
                sb.append(roles.get(i).label);
                sb.append(",");
            }
        } else {
            if (permissionInfo != null && permissionInfo.getRoleIds().size() > 0) {
                for (int i = 0; i < permissionInfo.getRoleIds().size(); i++) {
                    sb.append(permissionInfo.getRoleIds().get(i));
                    sb.append(",");
                }
            } else {
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_13));
                return;
            }
        }
        view.removeApp(SystemUtils.getString2(R.string.app_dredge_permission_6));
        if (sb.lastIndexOf(",") > 0 && sb.lastIndexOf(",") == sb.length() - 1) {
            sb.setLength(sb.length() - 1);
        }
        // Role values fill the third id slot.
        requester.setOpenAppAuth("4", appId, screenType, "", "", sb.toString(), isPublic ? 1 : 0, appType);
    }

    public void saveAllVisible(String appId, String screenType, int appType) {
        // All-visible and only-self need no selection, so the request is always sent, and both
        // saves grant hasPermission.
        view.removeApp(SystemUtils.getString2(R.string.app_dredge_permission_6));
        requester.setOpenAppAuth("0", appId, screenType, "", "", "", isPublic ? 1 : 0, appType);
        isPersonMode = false;
        hasPermission = true;
    }

    public void saveOnlySelf(String appId, String screenType, int appType) {
        view.removeApp(SystemUtils.getString2(R.string.app_dredge_permission_6));
        requester.setOpenAppAuth("1", appId, screenType, "", "", "", isPublic ? 1 : 0, appType);
        isPersonMode = false;
        hasPermission = true;
    }

    @Override
    public void onSetAuthFail(int statusCode) {
        // Data is reloaded in every case. Status 111 always shows message 10; otherwise the
        // message depends on whether earlier permissions exist. onConfirm is called whenever
        // permissionInfo is set, including for status 111.
        view.loadData();
        if (permissionInfo == null) {
            if (statusCode == 111)
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_10));
            else
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_11));
        } else {
            if (statusCode == 111)
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_10));
            else
                view.addApp(SystemUtils.getString2(R.string.app_dredge_permission_12));
            view.onConfirm();
        }
    }

    @Override
    public void onSetAuthSuccess(String toastString) {
        view.loadData();
        // Requires setAppPortalModel beforehand. The model's own app id is used here, while
        // addAppForUser later uses the separately set appId.
        requester.openAppForUser(activity, mAppPortalModel.getAppId());

        PortalHolder holder = new PortalHolder();
        // Type 1 is posted here; onAddAppSuccess posts the same model with type 0.
        holder.setType(1);
        holder.setPortalModel(mAppPortalModel);
        BusProvider.postToMainThread(holder);

        view.onCancel();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppPortalModel(PortalModel portalModel) {
        this.mAppPortalModel = portalModel;
    }
}
