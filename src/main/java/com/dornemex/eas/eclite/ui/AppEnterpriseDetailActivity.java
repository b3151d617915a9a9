/*
 * Shows the details of an enterprise app's developer and lists that developer's apps. It reads an
 * app id from the launching intent, requests the detail, and fills a list header with the
 * developer name, introduction, business scope, certification badge and logo. The returned apps
 * first pass through a RequestManager task that checks each one against the local PortalModelDao,
 * and only then replace the adapter's shared appList. Every resume repeats that DAO check on the
 * adapter's current items. On destroy the screen sends AppListCache's force-refresh broadcast and
 * cancels the detail task.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PortalListAdapter;
import com.melvenix.android.util.AppListCache;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.message.openserver.AppDetailResponse;
import com.dornemex.eas.eclite.message.openserver.AppsUnderlineDomainRequest;
import com.dornemex.eas.eclite.model.PortalGroup;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击企业App 跳转到详情activity
 */
public class AppEnterpriseDetailActivity extends SwipeBackActivity {

    private ListView mListView;
    private PortalListAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * shows the new groups once notifyDataSetChanged is called.
     */
    private List<PortalGroup> appList = new ArrayList<>();

    private String appId;
    private View businessContainer;
    private View introduceContainer;
    private ImageView authIcon;
    private TextView titleText3;
    private TextView introduceText;
    private TextView businessText;
    private ImageView appImage;
    /**
     * Id returned by RequestManager for the DAO check started in loadDetail, kept so onDestroy can
     * cancel that task. It stays at Java's default 0 if no response ever arrived.
     */
    private int requestId;

    /**
     * 初始化View
     */
    private void initViews() {
        mListView = (ListView) findViewById(R.id.lv_images);

        View mHeadView = LayoutInflater.from(this).inflate(R.layout.act_app_enterprise_details_layout_head, null);
        // The header is added as non-selectable and before the setAdapter call below, which older
        // ListView versions require.
        mListView.addHeaderView(mHeadView, null, false);
        businessContainer = mHeadView.findViewById(R.id.view_business);
        introduceContainer = mHeadView.findViewById(R.id.view_introduce);

        authIcon = (ImageView) mHeadView.findViewById(R.id.iv_auth);
        titleText3 = (TextView) mHeadView.findViewById(R.id.portal_app_title_txt);
        introduceText = (TextView) mHeadView.findViewById(R.id.tv_introduce_detail);
        businessText = (TextView) mHeadView.findViewById(R.id.tv_business_detail);
        appImage = (ImageView) mHeadView.findViewById(R.id.detail_app_img);

        adapter = new PortalListAdapter(this, appList);
        mListView.setAdapter(adapter);
    }

    private void loadDetail() {
        // getExtras() is null when the intent carries no extras, so every caller must supply this
        // key in a Bundle. An empty or missing id skips the request, leaving the header and the
        // list unfilled.
        appId = getIntent().getExtras().getString("bundle_extra_developer_appid");

        if (!TextUtils.isEmpty(appId)) {
            AppsUnderlineDomainRequest appsUnderlineDomainRequest = new AppsUnderlineDomainRequest();
            appsUnderlineDomainRequest.appId = appId;
            NetRequestHelper.execute4(this, appsUnderlineDomainRequest, new AppDetailResponse(), new ResultCallback() {

                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);
                }

                public void handleResponse(BaseResponse paramBaseResponse) {
                    // Groups the returned models by passing type 1 to AppListCache. Each resulting
                    // group is later read through apps.get(0), so every group needs at least one
                    // app.
                    final List<PortalGroup> portalGroups = AppListCache.wrapModelsByType(((AppDetailResponse) paramBaseResponse).portalModels, 1);
                    // The DAO lookups happen in the task's run step, and the groups reach appList
                    // only in its success step. The visible list is therefore never filled with
                    // groups whose status has not been checked.
                    requestId = RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

                        private PortalModelDao portalDao = new PortalModelDao("");


                        @Override
                        public void fail(Object paramObject, AbsException paramAbsException) {
                        }

                        @Override
                        public void run(Object paramObject) throws AbsException {
                            if ((portalGroups != null) && (!portalGroups.isEmpty())) {
                                for (PortalGroup localPortalGroup : portalGroups) {
                                    PortalModel localPortalModel = localPortalGroup.apps.get(0);
                                    // A stored record for the first app's id sets reqStatus to 2.
                                    // Unlike refreshAppStatus, nothing here resets the status to 0
                                    // otherwise.
                                    if (portalDao.findByAppId(localPortalModel.getAppId()) != null) {
                                        localPortalModel.reqStatus = 2;
                                    }
                                }
                            }
                        }

                        @Override
                        public void success(Object paramObject) {
                            if ((portalGroups != null) && (!portalGroups.isEmpty())) {
                                // The list is replaced only when groups came back; a null or empty
                                // result keeps whatever was already shown.
                                appList.clear();
                                appList.addAll(portalGroups);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    // A blank developer name leaves the title view's existing text in place.
                    if (!StringUtils2.isNullOrBlank(((AppDetailResponse) paramBaseResponse).developers)) {
                        titleText3.setText(((AppDetailResponse) paramBaseResponse).developers);
                    }

                    String str2 = ((AppDetailResponse) paramBaseResponse).brief;
                    // When brief is blank, the fallback string is still written to introduceText,
                    // but its container is hidden so it does not show. The business block below
                    // follows the same pattern with func.
                    if (StringUtils2.isNullOrBlank(str2)) {
                        str2 = SystemUtils.getString2(R.string.app_detail_4);
                        introduceContainer.setVisibility(View.GONE);
                    }
                    introduceText.setText(str2);
                    String businessStr = ((AppDetailResponse) paramBaseResponse).func;
                    if (StringUtils2.isNullOrBlank(businessStr)) {
                        businessStr = SystemUtils.getString2(R.string.app_detail_10);
                        businessContainer.setVisibility(View.GONE);
                    }
                    businessText.setText(businessStr);
                    // The isAuth flag alone decides whether the certification badge is visible or
                    // removed from layout.
                    authIcon.setVisibility(((AppDetailResponse) paramBaseResponse).isAuth ? View.VISIBLE : View.GONE);
                    String localString = ((AppDetailResponse) paramBaseResponse).devLogo;
                    // Passes app_img_app_normal as the default image for the developer logo load.
                    ImageLoader.loadDefaultTransformedImage(AppEnterpriseDetailActivity.this, localString, appImage, R.drawable.app_img_app_normal);
                }
            });
        }

    }

    /**
     * 各app状态刷新
     */
    private void refreshAppStatus() {
        // Returns early if the adapter has not been created.
        if (adapter == null) {
            return;
        }
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            private PortalModelDao portalDao = new PortalModelDao("");

            @Override
            public void fail(Object paramObject, AbsException paramAbsException) {
            }

            @Override
            public void run(Object paramObject) throws AbsException {
                // Works on the adapter's current items rather than a fresh response. Each first
                // app gets reqStatus 2 when the DAO has its id and 0 otherwise, so a status can
                // also go back on every pass.
                if ((adapter.getItems() != null) && (!adapter.getItems().isEmpty())) {
                    for (PortalGroup localPortalGroup : adapter.getItems()) {
                        PortalModel localPortalModel = localPortalGroup.apps.get(0);
                        if (portalDao.findByAppId(localPortalModel.getAppId()) != null) {
                            localPortalModel.reqStatus = 2;
                        } else {
                            localPortalModel.reqStatus = 0;
                        }
                    }
                }
            }

            @Override
            public void success(Object paramObject) {
                // Repaints unconditionally, even when there were no items to check.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // Sets the screen title and hides the right button; the left button only triggers
        // onBackPressed.
        getTitleBar().setTopTitle(R.string.app_enterprise_detail);
        //右边按钮
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_enterprise_details_layout);
        initTitleBar(this);
        // initViews must run before loadDetail, because the response handler writes into the
        // header views and the adapter created there.
        initViews();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Sends the force-refresh broadcast on leaving, then cancels the loadDetail DAO task by
        // its stored id.
        AppListCache.sendForceRefreshBroadcast();
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, while the adapter is still empty. Later resumes recheck
        // the statuses of the items already loaded.
        refreshAppStatus();
    }

}
