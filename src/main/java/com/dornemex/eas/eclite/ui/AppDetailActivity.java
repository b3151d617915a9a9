/*
 * Shows one app-center app's details: title, version, note, developer, tags, screenshot lists and
 * an add/open button. The data comes from the intent's "portal" extra or is loaded through
 * AppDetailPresenter by app id. onCreate must build the views and the presenter before
 * readIntentData, because that method writes to titleText2 and may call presenter.loadPortal. The
 * add button picks an action (open, buy page, opening flow or an apply request) from the manager
 * flag, orderState, openStatus and whether PortalModelDao already holds the app. pendingMsg links
 * the share and apply callbacks to later bus events: a matching message triggers notifyAdmin, and
 * onNotifySuccess then sets hasNotice.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.AppCenterDataHelper;
import com.melvenix.android.dao.PortalModelDao;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.PortalHolder;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.DredgeAppActivity;
import com.melvenix.android.ui.adapter.ImageUrlAdapter;
import com.melvenix.android.ui.portal.appcenter.AppManagePresenter;
import com.melvenix.android.ui.portal.appcenter.AppListPresenter;
import com.melvenix.android.util.AppListCache;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils.ImageCategory;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.squareup.otto.Subscribe;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.im.chat.info.MessageHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 应用详情
 *
 */
public class AppDetailActivity extends SwipeBackActivity implements View.OnClickListener, AppManagePresenter.AdminNotifyView, AppDetailContract.AppDetailViewContract {

    private ListView mListView;
    private ImageUrlAdapter imageAdapter;
    private final int defaultMode = 1;
    private TextView addButton;
    private TextView customerServiceText;
    private PortalModel portalModel;
    private PortalModelDao appDao;
    private String appId;
    private View developerLayout;
    private TextView developerText;
    private View authTypeLayout;
    private LinearLayout companyAuthLayout;
    private ImageView authTypeIcon;
    private TextView authTypeText;
    private View extraLayout;
    private View freeView;
    private View boutView;
    private LinearLayout tabLayout;
    private TextView introTabText;
    private View introLine;
    private TextView caseTabText;
    private View caseLine;
    private View divideLineA;
    private View divideLineB;
    private RelativeLayout introTab;
    private RelativeLayout caseTab;
    private TextView authText;
    private TextView officialText;
    private LinearLayout tagLayout;
    private TextView payText;
    /**
     * Written into portalModel.imageStatus each time refreshContent runs.
     */
    private ImageCategory logoType = ImageCategory.IMAGELOGO;
    private TextView free30Text;
    /**
     * Otto subscriber registered on the shared bus in onCreate and unregistered in onDestroy; it
     * handles message and PortalHolder events for this screen.
     */
    private PortalEventReceiver eventReceiver = new PortalEventReceiver();
    private ImageView appImage;
    private TextView versionText;
    private TextView detailText;
    private TextView titleText2;
    private TextView introText;

    /**
     * Message produced by the permission-share or apply callbacks; an incoming MessageHolder whose
     * msgId equals its msgId triggers notifyAdmin.
     */
    private SendMessageItem pendingMsg;
    /**
     * Registered with this activity as the AdminNotifyView in onCreate, so notifyAdmin results
     * come back through onNotifySuccess and onNotifyFail.
     */
    private AppManagePresenter appSubscriber;
    private AppDetailPresenter presenter;
    /**
     * Optional "category" extra; null when absent. When set, openApp wraps it in an
     * AppCenterDataHelper and the opening screen receives it as "extra_app_category".
     */
    private String category = null;

    /**
     * 初始化views
     */
    private void initViews() {
        mListView = (ListView) findViewById(R.id.lv_images);
        // The header is inflated without a parent and added as a non-selectable header, so the app
        // info scrolls together with the screenshot rows.
        View headView = LayoutInflater.from(this).inflate(R.layout.act_app_details_layout_head, null);
        // This runs before setAdapter at the end of the method, because older platform versions
        // throw when a header is added after the adapter is set.
        mListView.addHeaderView(headView, null, false);
        customerServiceText = (TextView) findViewById(R.id.tv_customer_service);
        customerServiceText.setOnClickListener(this);
        titleText2 = (TextView) headView.findViewById(R.id.portal_app_title_txt);
        versionText = (TextView) headView.findViewById(R.id.portal_ver_txt);
        detailText = (TextView) headView.findViewById(R.id.portal_app_detail_con);
        appImage = (ImageView) headView.findViewById(R.id.detail_app_img);
        addButton = (TextView) headView.findViewById(R.id.add_app_btn);
        introText = (TextView) headView.findViewById(R.id.tv_introduce);
        developerText = (TextView) headView.findViewById(R.id.head_tv_developer);
        developerLayout = headView.findViewById(R.id.head_ll_developer);
        authTypeLayout = headView.findViewById(R.id.include_auth_type);
        companyAuthLayout = (LinearLayout) headView.findViewById(R.id.ll_company_authData);
        authTypeIcon = (ImageView) headView.findViewById(R.id.iv_auth_type);
        authTypeText = (TextView) headView.findViewById(R.id.tv_auth_type);
        extraLayout = headView.findViewById(R.id.layout_app_extra);
        freeView = extraLayout.findViewById(R.id.tv_free);
        boutView = extraLayout.findViewById(R.id.tv_bout);
        tabLayout = (LinearLayout) headView.findViewById(R.id.ll_app_tab);
        introTabText = (TextView) headView.findViewById(R.id.tv_intro);
        introLine = headView.findViewById(R.id.v_intro_line);
        caseTabText = (TextView) headView.findViewById(R.id.tv_case);
        caseLine = headView.findViewById(R.id.v_case_line);
        introTab = (RelativeLayout) headView.findViewById(R.id.rl_tab_intro);
        caseTab = (RelativeLayout) headView.findViewById(R.id.rl_tab_case);
        introTab.setOnClickListener(this);
        caseTab.setOnClickListener(this);
        divideLineA = headView.findViewById(R.id.v_divide_line_A);
        divideLineB = headView.findViewById(R.id.v_divide_line_B);
        officialText = (TextView) headView.findViewById(R.id.tv_official);
        authText = (TextView) headView.findViewById(R.id.tv_auth);
        payText = (TextView) headView.findViewById(R.id.tv_pay);
        tagLayout = (LinearLayout) headView.findViewById(R.id.app_center_list_item_label);
        free30Text = (TextView) headView.findViewById(R.id.tv_free30);
        // The 30-day-free label starts hidden, and nothing in this class shows it again.
        free30Text.setVisibility(View.GONE);
        imageAdapter = new ImageUrlAdapter(this, R.layout.act_appdetail_image_list_item);
        mListView.setAdapter(imageAdapter);
    }

    /**
     * 读取传来的参数
     */
    private void readIntentData() {
        //初始化portalModel，可能没有portal
        Bundle extras = getIntent().getExtras();
        portalModel = (PortalModel) extras.getSerializable("portal");
        appId = extras.getString("extra_appId");
        String appName = extras.getString("extra_appName");
        // Shows the passed name right away, so the title appears before any portal is bound;
        // bindAppInfo later replaces it.
        titleText2.setText(appName);
        category = extras.getString("category");
        // An explicit appId extra wins; the portal's id is used only when the extra is empty.
        if (TextUtils.isEmpty(appId) && portalModel != null) {
            appId = portalModel.getAppId();
        }
        if (portalModel != null) {
            // A passed portal is rendered immediately. For app type 5 the method returns here, so
            // no network load follows.
            refreshContent();
            if (portalModel.getAppType() == 5) {
                return;
            }
        }

        // Loads by id whenever an id is known, even if a portal was also passed (except type 5);
        // the result arrives in onPortalLoaded.
        if (!TextUtils.isEmpty(appId)) {
            presenter.loadPortal(this, appId);
        }
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        // A single listener serves both addButton and developerLayout and tells them apart by
        // identity, not by view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a portal has been bound from the intent or from
                // onPortalLoaded.
                if (portalModel == null) {
                    return;
                }
                if (v == addButton) {
                    // A local record for this app id means it is already added, which selects
                    // "open" rather than the opening flow.
                    PortalModel oldModel = appDao.findByAppId(String.valueOf(portalModel.getAppId()));
                    // Non-managers only open an added app or start handleDredgeApp; the order and
                    // openStatus checks below apply to managers only.
                    if (!TeamSettings.isAppManager()) {
                        if (oldModel != null) {
                            PortalActions.openPortal(AppDetailActivity.this, portalModel);
                        } else {
                            handleDredgeApp();
                        }
                    } else if (TeamSettings.isAppManager() && !TextUtils.isEmpty(portalModel.orderUrl) && portalModel.FIsFree == 1
                            && (portalModel.orderState == 1 || portalModel.orderState == 3 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
                        LightAppLauncher.openWebViewFromContext(AppDetailActivity.this, AppListPresenter.buildAppUrl(portalModel), getString(R.string.buy_app), true);
                    } else {
                        // openStatus 0, 2 and 3 behave the same; 1 picks buy page,
                        // access-controlled launch or DredgeAppActivity; any other value does
                        // nothing.
                        switch (portalModel.openStatus) {
                            case 0:
                            case 2:
                                if (oldModel != null) {
                                    PortalActions.openPortal(AppDetailActivity.this, portalModel);
                                } else {
                                    //未开通
                                    handleDredgeApp();
                                }
                                break;
                            case 1:
                                // This test does not check orderUrl, so a manager with an empty
                                // orderUrl, FIsFree 1 and orderState 4 reaches the buy page
                                // through this case.
                                if (portalModel.FIsFree == 1 && (portalModel.orderState == 1 || portalModel.orderState == 3 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
                                    LightAppLauncher.openWebViewFromContext(AppDetailActivity.this, AppListPresenter.buildAppUrl(portalModel), getString(R.string.buy_app), true);
                                } else if (portalModel.accessControl && !TextUtils.isEmpty(portalModel.accessControlIndexUrl)) {
                                    LightAppLauncher.openPortalApp(AppDetailActivity.this, portalModel);
                                } else {
                                    // The opening screen receives the whole portal and the
                                    // category; onActivityResult refreshes the button when it
                                    // returns.
                                    Intent dredgeIntent = new Intent();
                                    dredgeIntent.putExtra("extra_app_portal", portalModel);
                                    dredgeIntent.putExtra("extra_app_category", category);
                                    dredgeIntent.setClass(AppDetailActivity.this, DredgeAppActivity.class);
                                    startActivity(dredgeIntent);
                                }
                                break;
                            case 3:
                                if (oldModel != null) {
                                    PortalActions.openPortal(AppDetailActivity.this, portalModel);
                                } else {
                                    //未开通
                                    handleDredgeApp();
                                }
                                break;
                        }
                    }
                } else if (v == developerLayout) {
                    Bundle bundle = new Bundle();
                    // Only the app id is passed; the enterprise detail screen works from that id.
                    bundle.putSerializable("bundle_extra_developer_appid", portalModel.getAppId());
                    IntentHelper.startActivityWithExtras(AppDetailActivity.this, AppEnterpriseDetailActivity.class, bundle);
                }
            }
        };
        addButton.setOnClickListener(clickListener);
        developerLayout.setOnClickListener(clickListener);
    }


    /**
     * Inflates a fresh company-auth row on each call; onIdsLoaded appends one row per entry.
     */
    private View createAuthView() {
        return LayoutInflater.from(this).inflate(R.layout.act_company_authentication_textview, null);
    }

    /**
     * 绑定数据
     */
    private void refreshContent() {
        if (imageAdapter != null) {
            // With case URLs the tab bar shows with the intro tab selected (intro underline, fc5
            // text) and divider B in use. Without them the tabs hide and divider A is shown
            // instead.
            if (portalModel != null && portalModel.infoCaseUrls != null && portalModel.infoCaseUrls.length > 0) {
                tabLayout.setVisibility(View.VISIBLE);
                introLine.setVisibility(View.VISIBLE);
                caseLine.setVisibility(View.INVISIBLE);
                divideLineA.setVisibility(View.GONE);
                divideLineB.setVisibility(View.VISIBLE);
                introTabText.setTextColor(getResources().getColor(R.color.fc5));
                caseTabText.setTextColor(getResources().getColor(R.color.fc2));
            } else {
                tabLayout.setVisibility(View.GONE);
                introLine.setVisibility(View.VISIBLE);
                caseLine.setVisibility(View.INVISIBLE);
                divideLineA.setVisibility(View.VISIBLE);
                divideLineB.setVisibility(View.GONE);
            }

            // The list always starts on the intro screenshots; onClick swaps in infoCaseUrls when
            // the case tab is tapped.
            if (portalModel.infoUrls != null) {
                imageAdapter.setItems(Arrays.asList(portalModel.infoUrls));
            }
        }

        bindAppInfo();

        applyExtraVisibility(portalModel);

        portalModel.imageStatus = logoType;
        // The logo loads into appImage, with the default app drawable as the placeholder.
        ImageLoader.loadDefaultTransformedImage(AppDetailActivity.this, portalModel.getAppLogo(), appImage, R.drawable.app_img_app_normal);
    }

    /**
     * 处理开通应用
     */
    private void handleDredgeApp() {
        if (portalModel == null || !StringUtils2.isNotEmpty(String.valueOf(portalModel.getAppId()))) {
            return;
        }

        // openStatus 0 or 2 go straight to openApp. Otherwise canOpen 0 means the user must ask a
        // manager, and any other canOpen value opens after setDeleted(true).
        if (portalModel.openStatus == 2 || portalModel.openStatus == 0) {
            openApp();
        } else if (portalModel.canOpen == 0) {
            // The permission dialog appears only until a manager has been notified. Its share
            // result goes into pendingMsg, so the matching bus event calls notifyAdmin and
            // onNotifySuccess sets hasNotice.
            if (!portalModel.hasNotice) {
                AccountChecks.showAppPermissionDialog(this, portalModel, getString(R.string.apply_dredge_app_content_user), R.string.app_store_notify_app_manager,
                        new AccountChecks.ShareCallback() {

                            @Override
                            public void onShared(SendMessageItem msg) {
                                pendingMsg = msg;
                            }
                        });
            } else {
                // After a successful notification a plain notice dialog replaces the permission
                // dialog, and its button handler does nothing extra.
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null, getString(R.string.already_notify_app_manager), getString(R.string.got_it),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {

                            }
                        });
            }
        } else {
            portalModel.setDeleted(true);
            openApp();
            // The tracking call passes this screen's label as its source.
            TrackUtils.reportAppCenterAddArrow("应用详情");
        }
    }


    private void openApp() {
        // Without a category no helper is built, and null is passed to applyForApp.
        AppCenterDataHelper categoryHelper = null;
        if (category != null) {
            categoryHelper = new AppCenterDataHelper(AppDetailActivity.this, category);
        }
        AccountChecks.getInstance().applyForApp(this, portalModel, categoryHelper, new AccountChecks.AppApplyCallback() {
            @Override
            public void onAppReady(SendMessageItem msg) {
                // Stored like the permission-share result, so a later matching message event
                // notifies the admin.
                pendingMsg = msg;
            }

            @Override
            public void onApplied(boolean applied) {
                // On success the button switches to the added style, and a PortalHolder of type 0
                // is posted on the main thread to announce the newly added app.
                if (applied) {
                    addButton.setText(SystemUtils.getString2(R.string.app_detail_1));
                    addButton.setTextColor(getResources().getColor(R.color.fc2));
                    addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                    PortalHolder portalHolder = new PortalHolder();
                    portalHolder.setType(0);
                    portalHolder.setPortalModel(portalModel);
                    BusProvider.postToMainThread(portalHolder);
                } else {
                    addButton.setText(SystemUtils.getString2(R.string.app_detail_2));
                    addButton.setTextColor(getResources().getColor(R.color.fc6));
                    addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
                }
            }

            @Override
            public void onError(String error) {
                // Shows the error text from applyForApp as a short toast, leaving the button
                // unchanged.
                ToastUtils.showShortToast(AppDetailActivity.this, error);
            }
        });
    }

    private void bindAppInfo() {

        String name = portalModel.getAppName();
        String clientVersion = portalModel.getAppClientVersion();
        String detailContent = portalModel.getAppNote();

        // The literal string "null" counts as empty here, the same as a null or empty value from
        // the model.
        if (StringUtils2.isNotEmpty(name)
                && !"null".equals(name)) {
            titleText2.setText(name);
        } else {
            titleText2.setText("");
        }

        if (StringUtils2.isNotEmpty(clientVersion)
                && !"null".equals(clientVersion)) {
            versionText.setText(clientVersion);
        } else {
            versionText.setText("");
            // A missing version also hides the view, so no empty gap is left in the header.
            versionText.setVisibility(View.GONE);
        }

        if (StringUtils2.isNotEmpty(detailContent)
                && !"null".equals(detailContent)) {
            detailText.setText(detailContent);
        } else {
            // With no note, introText shows a fallback string in place of the description.
            detailText.setText("");
            introText.setText(SystemUtils.getString2(R.string.app_detail_4));
        }
        //应用介绍中的开发者
        if (!StringUtils2.isNullOrBlank(portalModel.domainName)) {
            developerText.setText(portalModel.domainName);
        } else {
            developerText.setText(R.string.app_detail_5);
        }

        // authType 0 shows authText and 1 shows officialText; other values hide both.
        if (portalModel.authType == 0) {
            authText.setVisibility(View.VISIBLE);
            officialText.setVisibility(View.GONE);
        } else if (portalModel.authType == 1) {
            authText.setVisibility(View.GONE);
            officialText.setVisibility(View.VISIBLE);
        } else {
            authTypeLayout.setVisibility(View.INVISIBLE);
            authText.setVisibility(View.GONE);
            officialText.setVisibility(View.GONE);
        }

        // The auth-type block ends up hidden for every authType, because this runs after the
        // branch above.
        authTypeLayout.setVisibility(View.GONE);

        if (portalModel.getTags() != null && portalModel.getTags().length > 0) {
            tagLayout.setVisibility(View.VISIBLE);

            // Existing tag views are reused by index, and new ones are inflated only when missing;
            // at most 3 tags are shown.
            for (int i = 0; i < portalModel.getTags().length && i < 3; i++) {
                TextView tagText = (TextView) tagLayout.getChildAt(i);

                if (tagText == null) {
                    tagText = (TextView) LayoutInflater.from(this).inflate(
                            R.layout.common_tag, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 10;
                    tagLayout.addView(tagText, params);
                }
                tagText.setText(portalModel.getTags()[i]);
            }

            // Example: 1 tag with 3 existing children removes 2 views starting at index 1. With 5
            // tags the loop leaves 3 children, 3 − 5 = −2, so nothing is removed.
            int needRemoveCount = tagLayout.getChildCount() - portalModel.getTags().length;

            if (needRemoveCount > 0) {
                tagLayout.removeViews(portalModel.getTags().length, needRemoveCount);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        refreshAddButton();
    }

    /**
     * 添加应用的按钮
     */
    private void refreshAddButton() {
        // Nothing is changed when no portal or id is known, so the layout's own label stays.
        if (portalModel != null && portalModel.getAppId() != null) {
            PortalModel oldModel = appDao.findByAppId(String.valueOf(portalModel.getAppId()));

            // Resets to the primary style first, so a white style left by an earlier call does not
            // carry over.
            addButton.setTextColor(getResources().getColor(R.color.fc6));
            addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);

            // Base label from the local record: added style with app_detail_1, or app_detail_2 in
            // the primary style.
            if (oldModel != null) {
                addButton.setText(SystemUtils.getString2(R.string.app_detail_1));
                addButton.setTextColor(getResources().getColor(R.color.fc2));
                addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
            } else {
                addButton.setText(SystemUtils.getString2(R.string.app_detail_2));
            }

            // For managers a pending order shows app_detail_11. Unlike the click handler, FIsFree
            // is not tested here, so the label can read as an order even when a click takes
            // another path.
            if (TeamSettings.isAppManager() && !TextUtils.isEmpty(portalModel.orderUrl) && (portalModel.orderState == 1 || portalModel.orderState == 3 || portalModel.orderState == 4 || portalModel.orderState == 5)) {
                addButton.setTextColor(getResources().getColor(R.color.fc6));
                addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
                addButton.setText(SystemUtils.getString2(R.string.app_detail_11));
            } else if (TeamSettings.isAppManager()) {
                switch (portalModel.openStatus) {
                    case 0:
                    case 2:
                        if (oldModel != null) {
                            addButton.setText(SystemUtils.getString2(R.string.app_detail_1));
                            addButton.setTextColor(getResources().getColor(R.color.fc2));
                            addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                        } else {
                            addButton.setText(SystemUtils.getString2(R.string.app_detail_2));
                        }
                        break;
                    case 1:
                        addButton.setTextColor(getResources().getColor(R.color.fc6));
                        addButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
                        addButton.setText(SystemUtils.getString2(R.string.app_detail_2));
                        break;
                    case 3:
                        if (oldModel != null) {
                            addButton.setText(SystemUtils.getString2(R.string.app_detail_1));
                            addButton.setTextColor(getResources().getColor(R.color.fc2));
                            addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                        } else {
                            addButton.setText(SystemUtils.getString2(R.string.app_detail_2));
                        }
                        break;
                }

            }
        }
    }

    @Override
    public void onNotifySuccess() {
        if (portalModel != null) {
            // Once set, handleDredgeApp shows the already-notified dialog instead of asking again.
            portalModel.hasNotice = true;
        }
    }

    @Override
    public void onNotifyFail() {

    }


    @Override
    public void onResult(BasePresenter result) {
        handleDataResult(result);
    }

    /**
     * 处理presenter的结果
     */
    public void handleDataResult(BasePresenter result) {
    }

    @Override
    public void onIdsLoaded(boolean success, String[] entries) {
        // The section shows only for a non-empty array; the success flag is not read.
        if (entries != null && entries.length > 0) {
            companyAuthLayout.setVisibility(View.VISIBLE);
        } else {
            companyAuthLayout.setVisibility(View.GONE);
        }
        if (entries != null && entries.length > 0) {
            // Rows are appended to whatever companyAuthLayout already holds, one per entry, using
            // the entry text.
            for (int i = 0; i < entries.length; i++) {
                View viewAuth = createAuthView();
                if (viewAuth == null) {
                    return;
                }
                TextView authName = (TextView) viewAuth.findViewById(R.id.tv_company_authentication_fail_content);
                authName.setText(entries[i]);
                companyAuthLayout.addView(viewAuth);
            }
        }
        // The content refresh happens here, after the open-status data, for portals that are not
        // type 5 (see onPortalLoaded).
        if (portalModel != null)
            refreshContent();
    }


    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        this.getTitleBar().setTopTitle(SystemUtils.getString2(R.string.app_detail_3));
        this.getTitleBar().setRightBtnStatus(View.VISIBLE);
        this.getTitleBar().setRightBtnIcon(R.drawable.sel_app_detail_share_qrcode);
        // The share button works only once a portal is bound; before that a tap is ignored.
        this.getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (portalModel != null) {
                    AccountChecks.shareAppWithLogo(AppDetailActivity.this, portalModel, SystemUtils.getString2(R.string.app_detail_9), null);
                }
            }
        });

        this.getTitleBar().setTopLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow goes through onBackPressed so the portal result is set
                        // the same way as for the system back key.
                        onBackPressed();
                    }
                });
    }

    /**
     * 设置付费等附加标识的显示
     */
    public void applyExtraVisibility(PortalModel portalModel) {
        if (null != portalModel) {
            // The extra block is always hidden; payText, inside the header, is shown only when
            // FIsFree is 1.
            if (extraLayout.getVisibility() != View.GONE) {
                extraLayout.setVisibility(View.GONE);
            }
            if (portalModel.FIsFree == 1) {
                payText.setVisibility(View.VISIBLE);
            } else {
                payText.setVisibility(View.GONE);
            }
            // boutView ends up hidden in both branches.
            if (portalModel.fIsBout) {
                boutView.setVisibility(View.GONE);
            } else {
                if (boutView.getVisibility() != View.GONE)
                    boutView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the local record after any started screen returns, so the button label matches
        // an app added there.
        refreshAddButton();
    }

    @Override
    public void onBackPressed() {
        // The caller gets the possibly updated portal back under the same "portal" key this screen
        // reads from its intent.
        if (portalModel != null) {
            Intent intent = new Intent();
            intent.putExtra("portal", portalModel);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_customer_service:
                // Uses the bound portal's id when present, or else the id taken from the intent.
                presenter.loadAppDetail(this, portalModel != null ? portalModel.getAppId() : appId);
                TrackUtils.reportSimple("feedback_open");
                break;
            case R.id.rl_tab_intro:
                // Intro tab: the description text returns and the list shows infoUrls; a null
                // array gives an empty list rather than leaving the old items.
                introLine.setVisibility(View.VISIBLE);
                caseLine.setVisibility(View.INVISIBLE);
                introTabText.setTextColor(getResources().getColor(R.color.fc5));
                caseTabText.setTextColor(getResources().getColor(R.color.fc2));
                introText.setVisibility(View.VISIBLE);
                detailText.setVisibility(View.VISIBLE);
                if (imageAdapter != null) {
                    if (portalModel != null && portalModel.infoUrls != null) {
                        imageAdapter.setItems(Arrays.asList(portalModel.infoUrls));
                    } else {
                        imageAdapter.setItems(new ArrayList<String>());
                    }
                }
                break;
            case R.id.rl_tab_case:
                // Case tab: the description text hides and the list shows infoCaseUrls, or an
                // empty list when there are none.
                introLine.setVisibility(View.INVISIBLE);
                caseLine.setVisibility(View.VISIBLE);
                introTabText.setTextColor(getResources().getColor(R.color.fc2));
                caseTabText.setTextColor(getResources().getColor(R.color.fc5));
                introText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
                if (imageAdapter != null) {
                    if (portalModel != null && portalModel.infoCaseUrls != null) {
                        imageAdapter.setItems(Arrays.asList(portalModel.infoCaseUrls));
                    } else {
                        imageAdapter.setItems(new ArrayList<String>());
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_details_layout);
        initTitleBar(this);
        // The presenter must exist before readIntentData, which may call loadPortal.
        presenter = new AppDetailPresenter();
        presenter.setView(this);
        appDao = new PortalModelDao("");
        // Views are bound before readIntentData, which writes the title and may call
        // refreshContent.
        initViews();
        readIntentData();
        bindClickListeners();
        presenter.start();
        // The bus receiver registers after the intent is read and stays registered until
        // onDestroy.
        BusProvider.getBus().register(eventReceiver);
        appSubscriber = new AppManagePresenter();
        appSubscriber.register(this);
    }

    @Override
    protected void onDestroy() {
        // Sends the force-refresh broadcast before unregistering, so changes made here reach the
        // app lists.
        AppListCache.sendForceRefreshBroadcast();
        BusProvider.getBus().unregister(eventReceiver);
        appSubscriber.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPortalLoaded(PortalModel result) {
        // A null result keeps whatever portal came from the intent.
        if (null != result) {
            portalModel = result;
        }
        // Non-type-5 apps first check open status, and content refreshes in onIdsLoaded. Type 5
        // refreshes directly; with no portal at all nothing happens.
        if (portalModel != null && portalModel.getAppType() != 5) {
            presenter.checkOpenStatus(this, portalModel.getAppId());
        } else if (portalModel != null) {
            refreshContent();
        }
    }

    private class PortalEventReceiver {
        @Subscribe
        public void onEvent(MessageHolder event) {
            // Events without session info are ignored before any msgId comparison.
            if (event.getSessionInfo() == null)
                return;
            // Only the message tied to pendingMsg triggers notifyAdmin, and only while a portal
            // and the subscriber exist.
            if (pendingMsg != null && event.getSessionInfo().msgId.equals(pendingMsg.msgId) && appSubscriber != null && portalModel != null) {

                appSubscriber.notifyAdmin(portalModel.getAppId());
            }
        }

        @Subscribe
        public void onPortalModelChange(PortalHolder result) {
            // Type 0 shows the added style. Type 1 changes only the label text, keeping the
            // current colors. Type 3 reloads the portal by id. Other types are ignored.
            switch (result.getType()) {
                case 0:
                    addButton.setText(SystemUtils.getString2(R.string.app_detail_1));
                    addButton.setTextColor(getResources().getColor(R.color.fc2));
                    addButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                    break;
                case 1:
                    addButton.setText(SystemUtils.getString2(R.string.app_detail_2));
                    break;
                case 3:
                    if (!TextUtils.isEmpty(appId) && presenter != null) {
                        presenter.loadPortal(AppDetailActivity.this, appId);
                    }
                    break;
            }
        }
    }
}
