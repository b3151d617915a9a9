/*
 * Lets the user reorder and remove portal apps in a drag-and-drop grid that shows only portals
 * whose add-source type equals showType. onViewCreated builds the adapter, attaches the grid
 * listeners and then loads portals from portalDao into portalModels, the list that drag moves and
 * deletions both edit. Drag moves set modified, and the order is saved through saveAppOrder when
 * edit mode ends or when saveChangedOrder is called. A confirmed delete removes the portal from
 * the list, may delete its local row and sends an unsubscribe request.
 */
package com.melvenix.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.PortalGridAdapter;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.openaccess.request.DelAppFromUserRequest;
import com.galvonex.account.register.AccountChecks;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class XTApplicationEditFragment extends KDBaseFragment {

    private DynamicGridView gridView;
    private List<PortalModel> portalModels = new ArrayList<PortalModel>();
    private PortalGridAdapter gridAdapter;
    private PortalModelDao portalDao;
    /**
     * True once the order or the set of portals has changed since the last save or edit-mode
     * change.
     */
    private boolean modified = false;
    /**
     * Reset on each drag start and set on the first position change, so the drop handler can tell
     * a drag that moved nothing.
     */
    private boolean dragMoved = false;
    private PortalModel lastPickedModel = null;
    private int showType = 2;

    /*
     * Initialize
     */
    private void initGridListeners() {

        // Leaving edit mode saves the order if it changed; the flag is cleared on every mode
        // change, entering edit mode included.
        gridView.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {

            @Override
            public void onEditModeChanged(boolean inEditMode) {
                if (!inEditMode && modified) {
                    AccountChecks.getInstance().saveAppOrder(portalModels, 0);
                }
                modified = false;
            }

        });

        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {

            @Override
            public void onActionDrop() {
                // dragMoved is still false here only if this drag changed no position. The toast
                // then shows in delete mode for a picked portal that is not deleted.
                if (!dragMoved && gridAdapter.isDelete() && lastPickedModel != null && !lastPickedModel.isDeleted()) {
                    ToastUtils.showToast(mActivity, getString(R.string.toast_31), 0);
                }
            }
        });

        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragPositionsChanged(int oldPostion, int newPosition) {
                modified = true;
                dragMoved = true;

                // The item is read before the list changes, so oldPostion still points at the
                // dragged portal.
                PortalModel oldPortal = (PortalModel) gridAdapter.getItem(oldPostion);

                // Insert-then-remove mirrors the move: with [A,B,C,D], moving 1 to 3 inserts B at
                // 4, giving [A,B,C,D,B], then removes index 1, giving [A,C,D,B].
                if (oldPostion < newPosition) {

                    portalModels.add(newPosition + 1, oldPortal);
                    portalModels.remove(oldPostion);

                } else {

                    // Moving backward, the insert shifts the old entry up by one: with [A,B,C,D],
                    // moving 3 to 1 inserts D at 1 and removes index 4, giving [A,D,B,C].
                    portalModels.add(newPosition, oldPortal);
                    portalModels.remove(oldPostion + 1);
                }

            }

            @Override
            public void onDragStarted(int position) {
                dragMoved = false;
                lastPickedModel = (PortalModel) gridAdapter.getItem(position);
            }
        });

        // Edit mode starts only when the pressed position has a portal; returning true consumes
        // the long press so no click follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int location, long id) {
                boolean isEditMode = false;
                if (gridAdapter == null) {
                    isEditMode = false;
                } else {
                    PortalModel portal = (PortalModel) gridAdapter
                            .getItem(location);
                    if (portal == null) {
                        isEditMode = false;
                    } else {
                        gridView.startEditMode();
                        isEditMode = true;
                    }
                }
                return isEditMode;

            }
        });

    }

    /**
     * Pushes portalModels into the adapter with delete mode on, then leaves edit mode after 300
     * ms.
     */
    private void refreshGrid() {

        if (portalModels != null) {
            gridAdapter.updateItems(portalModels);
        }

        gridAdapter.setDeleteMode(true);
        gridAdapter.notifyDataSetChanged();

        gridView.postDelayed(new Runnable() {

            @Override
            public void run() {
                gridView.stopEditMode();

            }
        }, 300);
    }

    private void loadPortals() {
        TaskManager.request(null,
                new TaskManager.TaskCallback<Object>() {
                    // Filled by run and copied into portalModels only in success, so a failed load
                    // leaves the grid as it was.
                    List<PortalModel> items = new ArrayList<PortalModel>();

                    @Override
                    public void run(Object result) throws AbsException {

                        List<PortalModel> tmpPortals = portalDao.findAll();
                        if (tmpPortals != null && !tmpPortals.isEmpty()) {
                            for (PortalModel p : tmpPortals) {
                                // Only portals whose add-source type equals showType are kept;
                                // showType is 2 unless the fragment argument changes it.
                                if (p.getAddSourceType() == showType) {
                                    items.add(p);
                                }
                            }
                        }
                    }

                    @Override
                    public void success(Object result) {

                        if (items != null) {
                            portalModels.clear();
                            portalModels.addAll(items);
                        }

                        refreshGrid();
                    }

                    @Override
                    public void fail(Object result, AbsException e) {
                    }
                });
    }

    private void removeApp(PortalModel portal) {

        final String appId = portal.getAppId();

        if (portalModels != null) {

            // Removes the first portal with the same app id; breaking right after the removal
            // avoids the ConcurrentModificationException the for-each iterator would throw on its
            // next step. A null app id removes nothing, yet the local delete and unsubscribe below
            // still run.
            for (PortalModel item : portalModels) {
                if (item != null && appId != null && appId.equals(item.getAppId())) {
                    portalModels.remove(item);
                    break;
                }
            }

            gridAdapter.updateItems(portalModels);
            gridAdapter.notifyDataSetChanged();

            // 数据库操作
            persistPortal(portal);

            // 网络请求
            unsubscribeApp(portal);
        }

    }

    private void persistPortal(final PortalModel portal) {

        AsyncTaskCompat.executeCompat(
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        // Only a portal with no default drawable id and portal type 1 loses its
                        // local row; other portals stay in the table.
                        if (portal.getDefaultDrawableId() == null && portal.getPortalType().intValue() == 1) {
                            portalDao.deleteItem(portal);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }

                }, new Void[]{}
        );

    }

    /**
     * 退订
     *
     * @param portal
     */
    private void unsubscribeApp(PortalModel portal) {

        // Asks the server to drop the app for this user; the response only has its isOk status
        // read.
        DelAppFromUserRequest request = new DelAppFromUserRequest();
        request.setAppIds(portal.getAppId());

        NetRequestHelper.execute2(request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {

            @Override
            public void onResult(BaseResponse response) {
                if (!response.isOk()) {
                    // 退订异常，暂时不做处理
                }
            }
        });

    }

    /**
     * Saves the current order when something changed and returns whether it did; modified is not
     * cleared here.
     */
    public boolean saveChangedOrder() {
        if (modified) {
            AccountChecks.getInstance().saveAppOrder(portalModels, 0);
        }
        return modified;
    }

    /*
     * Lifecycle
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_app_local_main_edit, container, false);

        gridView = (DynamicGridView) view.findViewById(R.id.user_main_gridview);
        // Wobble is turned off so the grid stays still in edit mode.
        gridView.setWobbleInEditMode(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gridView is null if the view was never created, so its cleanup is skipped then.
        if (null != gridView) {
            gridView.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        portalDao = new PortalModelDao("");
        if (getArguments() != null) {
            // A missing argument leaves the default type 2.
            showType = getArguments().getInt("extra_bundle_appType", 2);
        }

        gridAdapter = new PortalGridAdapter(mActivity, portalModels);
        gridAdapter.setDeleteClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                DialogUtils.showDialog(getActivity(), null, getString(TeamSettings.isAppManager() ? R.string.delete_app_warn_content_app_manager : R.string.delete_app_warn_content_normal_customer), getString(R.string.cancel), null, getString(R.string.delete), new CommonDialog.DialogClickListener() {

                    @Override
                    public void onButtonClick(View btn) {

                        // The tapped delete button carries its portal as the view tag; modified is
                        // set even when the tag is null.
                        PortalModel portalModel = (PortalModel) v.getTag();
                        if (portalModel != null) {
                            removeApp(portalModel);
                        }

                        modified = true;
                    }
                });
            }
        });
        gridView.setAdapter(gridAdapter);
        initGridListeners();
        loadPortals();

    }

}
