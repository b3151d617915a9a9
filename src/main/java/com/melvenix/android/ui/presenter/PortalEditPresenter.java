/*
 * Backs an editable list of enterprise apps. AppListPresenter loads, sorts and removes apps,
 * OpenAppPresenter fetches open-app authorization, and this class keeps two wrapper lists:
 * allItems for the loaded set and displayItems for the rows the PortalEditView shows. Loader
 * callbacks rebuild one or both lists and push displayItems to the view, and row callbacks from
 * the view index into displayItems by position. An Otto bus subscription sets needReload for event
 * types 0 and 1, and onResume reloads when it is set. onCreate must run before loadData,
 * onOrderChanged, onItemSubscribed or onSortItemSelected, since it creates both helpers and
 * registers with them and the bus; onDestroy undoes each registration.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.appcenter.AppListPresenter;
import com.melvenix.android.ui.appcenter.OpenAppPresenter;
import com.melvenix.android.ui.model.EnterpriseSortItemWrapper;
import com.melvenix.android.ui.view.PortalEditView;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.message.openserver.OrgDetailResponse;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;

import java.util.ArrayList;
import java.util.List;

public class PortalEditPresenter extends ListPresenter<PortalEditView>
        implements AppListPresenter.AppListView,
        OpenAppPresenter.OpenAppView {

    private AppListPresenter appListPresenter;
    private OpenAppPresenter openAppPresenter;
    private AppCenterDataHelper appDao;
    private PortalModel selectedModel;
    private boolean editMode = false;
    private boolean orderChanged = false;
    /**
     * Cast to Activity in onItemClick and onItemAction, so those paths need an Activity context.
     */
    private Context mContext;

    /**
     * Set by bus events and consumed once in onResume.
     */
    private boolean needReload = false;

    /**
     * Wraps each model in a new wrapper of view type 1, keeping input order.
     */
    private List<EnterpriseSortItemWrapper> toListItems(List<PortalModel> data) {
        List<EnterpriseSortItemWrapper> itemList = new ArrayList<>();
        for (PortalModel model : data) {
            EnterpriseSortItemWrapper item = new EnterpriseSortItemWrapper();
            item.setPortalModel(model);
            item.setViewType(1);
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Mirrors the rows shown by the view; positions passed in from the view index into this list.
     */
    private List<EnterpriseSortItemWrapper> displayItems = new ArrayList<>();

    /**
     * 全部的应用列表
     */
    private List<EnterpriseSortItemWrapper> allItems = new ArrayList<>();

    public PortalEditPresenter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public void onItemClick(int position, EnterpriseSortItemWrapper item) {
        // Looks up by position in displayItems, the list the view is bound to.
        PortalModel portalModel = displayItems.get(position).getPortalModel();
        IntentHelper.openAppDetail((Activity)mContext, portalModel);
    }

    @Override
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (TeamSettings.isAppManager() && editMode) {
        }
    }

    @Override
    public void onItemAction(final int position, final EnterpriseSortItemWrapper item) {
        // The item argument is not read; the row comes from displayItems. The branches are tested
        // in order and the first match wins. A null model or blank app id does nothing.
        EnterpriseSortItemWrapper listItem = displayItems.get(position);
        final PortalModel model = listItem.getPortalModel();
        if (model == null || StringUtils2.isNullOrBlank(model.getAppId())) {
            return;
        }

        // Request status 2 opens the portal at once without any apply request.
        if (model.reqStatus == 2) {
            PortalActions.openPortal((Activity)mContext, model);
        } else if (model.getAppType() == 5) {
            PortalActions.handleApp((Activity)mContext,
                    model.getPid(), 2, new PortalActions.ModelCallback() {
                        @Override
                        public void onResult(Person person) {
                            // Each apply branch marks the model deleted before requesting;
                            // onApplied refreshes the row whatever ok is, while onError only
                            // toasts and leaves the row unrefreshed.
                            model.setDeleted(true);
                            AccountChecks.getInstance();
                            AccountChecks.applyForApp(mContext, model, null, new AccountChecks.AppApplyCallback() {
                                @Override
                                public void onAppReady(SendMessageItem sendMessageItem) {

                                }

                                @Override
                                public void onApplied(boolean ok) {
                                    view.updateItemAt(position, listItem);
                                }

                                @Override
                                public void onError(String error) {
                                    ToastUtils.showShortToast(mContext, error);
                                }
                            });
                        }
                    });
        } else if (model.getAppType() == 3) {
            model.setDeleted(true);
            AccountChecks.getInstance();
            AccountChecks.applyForApp(mContext, model, null, new AccountChecks.AppApplyCallback() {
                @Override
                public void onAppReady(SendMessageItem sendMessageItem) {

                }

                @Override
                public void onApplied(boolean ok) {
                    view.updateItemAt(position, listItem);
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showShortToast(mContext, error);
                }
            });
        } else if (!model.isOpen && model.accessControl && !TextUtils.isEmpty(model.accessControlIndexUrl)) {
            LightAppLauncher.openPortalApp(mContext, model);
        } else {
            model.setDeleted(true);
            AccountChecks.getInstance();
            AccountChecks.applyForApp(mContext, model, appDao, new AccountChecks.AppApplyCallback() {
                @Override
                public void onAppReady(SendMessageItem sendMessageItem) {

                }

                @Override
                public void onApplied(boolean ok) {
                    view.updateItemAt(position, listItem);
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showShortToast(mContext, error);
                }
            });
        }
    }

    @Override
    public void onEmptyAction(int position) {

    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition, EnterpriseSortItemWrapper item) {
        // Only records a move; the new order is sent to the server by onOrderChanged.
        orderChanged = true;
    }

    /**
     * Matches by app id and replaces only the request status on the existing item; the matching
     * row in displayItems is also found by app id.
     */
    @Override
    public void onAppStatusChanged(EnterpriseSortItemWrapper item) {
        for (int i = 0; i < allItems.size(); i++) {
            if (item.getPortalModel().getAppId().equals(allItems.get(i).getPortalModel().getAppId())) {
                // keep the existing item, only take over the new request status
                int reqStatus = item.getPortalModel().reqStatus;
                // Removing and reinserting at i keeps the row in place. The model is changed in
                // place, so a display row that shares this wrapper already shows the new status
                // before the loop below.
                EnterpriseSortItemWrapper updated = allItems.remove(i);
                updated.getPortalModel().reqStatus = reqStatus;
                allItems.add(i, updated);
                for (int j = 0; j < displayItems.size(); j++) {
                    if (updated.getPortalModel().getAppId().equals(displayItems.get(j).getPortalModel().getAppId())) {
                        // Replacing the row also covers displayItems holding a different wrapper
                        // for the same app, as happens after onAppsSorted.
                        displayItems.set(j, updated);
                        view.updateItemAt(j, updated);
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRecommendAppListLoaded(List<PortalModel> data) {

    }

    @Override
    public void onRecommendAppListError(String error) {

    }

    @Override
    public void onOpenAppError(String error) {

    }

    @Override
    public void onOpenAppSuccess() {
    }

    @Override
    public void onOpenAppFail() {

    }

    @Override
    public void onAddAppSuccess() {
    }

    @Override
    public void onAddAppFail() {

    }

    @Override
    public void resetDisplayItems() {
        // Discards local changes to the shown rows and shows the last loaded or sorted set.
        displayItems.clear();
        displayItems.addAll(allItems);
        view.showItems(displayItems);
    }

    @Override
    public void onAuthFailed() {
        view.showError(SystemUtils.getString2(R.string.enterprise_sort_1));
        // The selection is cleared after either auth outcome, so each auth reply serves one
        // selection.
        selectedModel = null;
        view.hideEmpty();
    }

    @Override
    public void onOpenAppAuthLoaded(AppAuthInfoResponse.AuthInfo authInfo) {
        view.showPortalAction(authInfo, selectedModel);
        selectedModel = null;
        view.hideEmpty();
    }

    @Override
    public void onAllAppsLoaded(List<PortalModel> items) {
        // Both lists receive the same wrapper objects, so an in-place change to one row is visible
        // through both.
        List<EnterpriseSortItemWrapper> itemList = toListItems(items);
        allItems.clear();
        allItems.addAll(itemList);
        displayItems.clear();
        displayItems.addAll(itemList);
        view.showEmpty();
        view.showItems(displayItems);
    }

    @Override
    public void onAppsSorted(List<PortalModel> data) {
        // Only allItems is rebuilt, with new wrappers; displayItems and the view are left as they
        // are, and the two lists stop sharing wrappers until a reset or reload.
        allItems.clear();
        allItems.addAll(toListItems(data));
        view.showEmpty();
    }

    @Override
    public void onRemoveAppError(String error) {
        view.showEmpty();
        ToastUtils.showShortToast(mContext, mContext.getString(R.string.toast_43));
    }

    @Override
    public void onLoadAllAppsError(String error) {
        view.showEmpty();
        view.showError(error);
        view.showItems(displayItems);
    }

    @Override
    public void onSortAppsError(String error) {
        // Rolls the shown rows back to allItems, the order from the last successful load or sort.
        displayItems.clear();
        displayItems.addAll(allItems);
        view.showItems(displayItems);
        view.showEmpty();
        view.showError(error);
    }

    @Override
    public void onAppRemoved(PortalModel model) {
        // Linear search by app id; when nothing matches, index ends at the list size and becomes
        // -1. Example: 3 rows with no match give index 3, so -1, and nothing changes.
        int index = 0;
        for (; index < displayItems.size(); index++) {
            PortalModel m = displayItems.get(index).getPortalModel();
            if (model.getAppId().equals(m.getAppId())) {
                break;
            }
        }
        if (index >= displayItems.size()) {
            index = -1;
        }
        if (index != -1) {
            EnterpriseSortItemWrapper removeItem = displayItems.remove(index);
            // The removed app is also dropped from allItems, matched by app id, so a later reset
            // does not bring it back.
            for (int i = 0; i < allItems.size(); i++) {
                // This compares the id strings with equals.
                if (removeItem.getPortalModel().getAppId().equals(allItems.get(i).getPortalModel().getAppId())) {
                    allItems.remove(i);
                    break;
                }
            }
            view.showItems(displayItems);
            view.showEmpty();
        }
    }

    @Override
    public void onOrgDetailLoaded(List<OrgDetailResponse.OrgDetail> data) {

    }

    @Override
    public void onSortItemSelected(EnterpriseSortItemWrapper item) {
        // The auth reply arrives in onOpenAppAuthLoaded or onAuthFailed, and both use then clear
        // selectedModel.
        openAppPresenter.getOpenAppAuth(item.getPortalModel().getAppId());
        selectedModel = item.getPortalModel();
        view.showPortalMessage(SystemUtils.getString2(R.string.enterprise_sort_3));
    }

    @Override
    public void onOrderChanged(List<EnterpriseSortItemWrapper> data) {
        // A null or empty order is ignored; otherwise the models are sent in the given row order.
        if (data == null || data.size() == 0) {
            return;
        }

        List<PortalModel> orderData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            orderData.add(data.get(i).getPortalModel());
        }

        appListPresenter.sortApps(orderData);
        view.showPortalError(SystemUtils.getString2(R.string.enterprise_sort_3));
    }

    @Override
    public void onItemSubscribed(int position, EnterpriseSortItemWrapper item) {
        PortalModel model = item.getPortalModel();
        appListPresenter.removeApp(model.getAppId(), model);
        view.showPortalError(SystemUtils.getString2(R.string.enterprise_sort_3));
        // Posts a type 2 event; onAppDredgeEvent acts only on types 0 and 1, so this presenter's
        // own post does not trigger a reload.
        PortalHolder holder = new PortalHolder();
        holder.setType(2);
        holder.setPortalModel(model);
        BusProvider.postToMainThread(holder);
    }

    /**
     * Receives PortalHolder events only while registered, between onCreate and onDestroy.
     */
    @com.squareup.otto.Subscribe
    public void onAppDredgeEvent(PortalHolder holder) {
        switch (holder.getType()) {
            case 0:
                needReload = true;
                break;
            case 1:
                needReload = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        // The helper is created and registered before the first load, so the load's callbacks
        // reach this presenter.
        appListPresenter = new AppListPresenter();
        appListPresenter.register(this);
        appListPresenter.loadAllEnterpriseApps();
        view.showPortalError(SystemUtils.getString2(R.string.enterprise_sort_2));
        BusProvider.getBus().register(this);
        openAppPresenter = new OpenAppPresenter();
        openAppPresenter.register(this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        if (needReload) {
            // The flag is cleared before reloading, so several events before one resume cause a
            // single reload.
            needReload = false;
            appListPresenter.loadAllEnterpriseApps();
            view.showPortalError(SystemUtils.getString2(R.string.enterprise_sort_2));
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        appListPresenter.unregister(this);
        BusProvider.getBus().unregister(this);
        openAppPresenter.unregister(this);
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onSetAuthSuccess(String openType) {

    }

    @Override
    public void onSetAuthFail(int errorCode) {

    }

    @Override
    public void loadData() {
        appListPresenter.loadAllEnterpriseApps();
    }

    @Override
    public void showItems(List<EnterpriseSortItemWrapper> items) {
        view.showItems(items);
    }

    @Override
    public void onItemAdded(int position, EnterpriseSortItemWrapper item) {
        // Inserts at the given position, which must lie between 0 and the list size.
        displayItems.add(position, item);
        view.showItems(displayItems);
    }

    @Override
    public void onItemRemoved(int position, EnterpriseSortItemWrapper item) {
        // Removes by object, not by position; an item not in the list leaves the rows unchanged.
        displayItems.remove(item);
        view.showItems(displayItems);
    }

    @Override
    public void onItemUpdated(int position, EnterpriseSortItemWrapper item) {
        view.updateItemAt(position, item);
    }

    @Override
    public void onItemSelected(EnterpriseSortItemWrapper item) {
        onSortItemSelected(item);
    }

    @Override
    public void onItemDeselected(EnterpriseSortItemWrapper item) {

    }
}
