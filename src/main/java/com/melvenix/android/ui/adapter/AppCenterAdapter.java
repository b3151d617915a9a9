/*
 * Binds portal apps into the app center's featured list and routes each row's three actions. For
 * every row it asks the local PortalModelDao whether the app is stored, then gives the model, that
 * flag and a listener to AppCenterViewHolder. A row tap opens the app details and a tap on an
 * added app opens the portal. An add tap, depending on openStatus, launches the app, opens
 * DredgeAppActivity, or starts an application through AccountChecks. setDao supplies the data
 * helper that this application flow hands to AccountChecks.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.adapter.portal.PersonalAppAdapter;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.common.adapter.BaseListAdapter;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.ui.appcenter.AppCenterViewHolder;

/**
 * 云应用中心 精选的Adapter
 */
public class AppCenterAdapter extends BaseListAdapter<PortalModel> {
    private AppCenterDataHelper dao;
    /**
     * Looked up on every bind, so the subscribed flag reflects the local store at the moment the
     * row is drawn.
     */
    private PortalModelDao appDao = new PortalModelDao("");
    private Activity activity;

    public AppCenterAdapter(Activity activity) {
        super(activity, R.layout.app_center_normal_list_item);
        this.activity = activity;
    }

    public void setDao(AppCenterDataHelper dao) {
        this.dao = dao;
    }

    @Override
    protected void bindView(final PortalModel itemData, final View view, final int position) {
        AppCenterViewHolder holder;
        if (view.getTag() == null) {
            holder = new AppCenterViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (AppCenterViewHolder) view.getTag();
        }
        // A non-null lookup by app id is passed to the holder as the subscribed flag.
        boolean isSubscribe = appDao.findByAppId(itemData.getAppId()) != null;
        boolean isLast = (position != getCount() - 1);
        holder.bindSelectable(activity, itemData, position, isSubscribe, isLast, new PersonalAppAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, PortalModel itemData) {
                IntentHelper.openAppDetail(activity, itemData);
            }

            @Override
            public void onAddClick(int position, final PortalModel itemData) {
                // Apps with a null or blank id get no action from the add button.
                if (StringUtils2.isNullOrBlank(itemData.getAppId())) {
                    return;
                }
                // An openStatus outside 0 to 3 matches no case, so the tap does nothing.
                switch (itemData.openStatus) {
                    case 1:
                        // With access control on and an index URL present, the portal app launches
                        // directly; otherwise DredgeAppActivity receives the model and the
                        // recommend category.
                        if (itemData.accessControl && !TextUtils.isEmpty(itemData.accessControlIndexUrl)) {
                            LightAppLauncher.openPortalApp(activity, itemData);
                        } else {
                            Intent intent1 = new Intent();
                            intent1.putExtra("extra_app_portal", itemData);
                            intent1.putExtra("extra_app_category", "app_recommend");
                            intent1.setClass(activity, DredgeAppActivity.class);
                            activity.startActivity(intent1);
                        }
                        break;
                    case 0:
                    case 2:
                    case 3:
                        AccountChecks.getInstance()
                                .applyForApp(activity, itemData, dao, new AccountChecks.AppApplyCallback() {
                                    @Override
                                    public void onAppReady(SendMessageItem msgItem) {
                                    }

                                    @Override
                                    public void onApplied(boolean freeCharge) {
                                        // On success the model itself is marked with request
                                        // status 2 and the whole list is redrawn, so the row shows
                                        // the new state without reloading data; onAppReady is left
                                        // empty.
                                        itemData.reqStatus = 2;
                                        AppCenterAdapter.this.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(String errMsg) {
                                        ToastUtils.showShortToast(activity, errMsg);
                                    }
                                });
                        break;
                }
            }

            @Override
            public void onAddedClick(int position, PortalModel itemData) {
                PortalActions.openPortal(activity, itemData);
            }

        });
    }

}
