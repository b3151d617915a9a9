/*
 * Shows the user's teams from a local cursor loader, refreshes server-side state in a background
 * request, and handles switching, quitting, dissolving and marking a common team. onCreate builds
 * the presenter, and onCreateView creates the DAO, wires views and listeners, then starts a
 * refresh through onNewIntent; onActivityCreated then starts loader 0, whose cursor feeds the
 * adapter. loadCompanyList's run step sends the request and stores the local team count in the
 * shared field count, and its success step sets layout visibility, the adapter's managing mode and
 * the personal space row, then queues the admin tip. rightName, read from the intent, and count
 * together gate both the admin tip and the tracking-only branch of item clicks.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.MyCompanyDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.adapter.CompanyListAdapter;
import com.melvenix.android.ui.presenter.CompanyInfoPresenter;
import com.melvenix.android.ui.presenter.ProfileView;
import com.melvenix.android.ui.view.TipView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.openserver.DefaultNetworkIdReq;
import com.dornemex.eas.eclite.message.openserver.DefaultNetworkIdResp;
import com.dornemex.eas.eclite.message.openserver.ExperienceRequest;
import com.dornemex.eas.eclite.message.openserver.ExperienceResponse;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.account.register.AccountChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The loader callbacks use the raw type, which is why onLoadFinished casts its data to Cursor;
 * TipView lets the presenter call back into showInfo, showError and dismiss.
 */
public class MyCompanyFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks, TipView {
    private ImageView mySpaceIcon;
    private TextView mySpaceName;
    private LinearLayout mySpaceItem;
    /**
     * Row whose subtype is "SPACE", reread from the DAO by both updateSpaceItem and
     * isNoCompanyJoined; null means there is no such row, and the space row is then hidden.
     */
    private CompanyNetwork spaceNetwork;

    private ListView companyListView;
    private LinearLayout noJoinLayout;
    private FrameLayout onTeamLayout;
    private Button experienceButton;
    private Button joinCompanyButton;
    private Button createCompanyButton;
    private Button freshGuideButton;

    /**
     * 右标题参数
     */
    private String rightName;

    /**
     * Assigned only after a successful experience request, when the join dialog is created and
     * logged in.
     */
    JoinEnterpriseDialog experienceJoinTask;//加入体验
    private ProfileView companyPresenter;//团队业务逻辑类
    private ActionPopupWindow adminTipPopup;

    private CompanyListAdapter companyAdapter;
    private List<CompanyNetwork> companyList;
    /**
     * Built from ServerConfig.host when the fragment is constructed; the fresh guide button opens
     * it in a web view.
     */
    private String newUserGuideUrl = ServerConfig.host + "/operate/newguys/?_t=android";
    private View listFooterView = null;
    private View tipsFooter = null;

    /**
     * Created in onCreateView, so onCreateLoader and loadCompanyList depend on onCreateView having
     * run first.
     */
    private MyCompanyDao companyDao = null;

    /**
     * 保存requestId
     */
    private int requestId = -1;

    //右标题
    private final String rightTitle = CursorUtils.getStringById(R.string.me_title_right_1);


    //最大公司（团队）的显示个数
    private final int maxCompanyCount = 10;

    //本地团队数量
    int count;

    /**
     * Looks up all views, attaches the footer and adapter, and sets the button click handlers;
     * setListeners must run after this because it uses companyListView and companyAdapter.
     */
    private void initViews(View view) {

        mySpaceItem = (LinearLayout) view.findViewById(R.id.my_space_item);
        mySpaceIcon = (ImageView) view.findViewById(R.id.my_space_icon);
        mySpaceName = (TextView) view.findViewById(R.id.my_space_name);

        companyListView = (ListView) view.findViewById(R.id.my_company_listview);
        noJoinLayout = (LinearLayout) view.findViewById(R.id.ll_show_when_nojoin);
        onTeamLayout = (FrameLayout) view.findViewById(R.id.ll_show_when_onteam);

        experienceButton = (Button) view.findViewById(R.id.btn_experence_yjz);
        joinCompanyButton = (Button) view.findViewById(R.id.tv_joincompany);
        createCompanyButton = (Button) view.findViewById(R.id.tv_create_newcompany);
        freshGuideButton = (Button) view.findViewById(R.id.fresh_guide_btn);


        listFooterView = LayoutInflater.from(mActivity).inflate(
                R.layout.act_my_company_tips_footer, null);
        tipsFooter = listFooterView.findViewById(R.id.my_company_tips_footer);
        // The footer is added before setAdapter, which older ListView versions require; passing
        // false makes the footer not selectable, so item clicks never reach it.
        companyListView.addFooterView(listFooterView, null, false);
        tipsFooter.setVisibility(View.GONE);

        companyList = new ArrayList<CompanyNetwork>();
        companyAdapter = new CompanyListAdapter(mActivity);
        companyListView.setAdapter(companyAdapter);

        joinCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onJoinCompanyClick();
            }
        });
        createCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateCompanyClick();
            }
        });
        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled three ways to block repeated taps while the request is
                // pending; only the failure branch of joinExperienceTeam turns it back on.
                experienceButton.setClickable(false);
                experienceButton.setEnabled(false);
                experienceButton.setFocusable(false);
                joinExperienceTeam(CurrentUser.get().userId);
            }
        });

        freshGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openNewsWebView(mActivity,
                        newUserGuideUrl,
                        getResources().getString(R.string.newuser_guide));
            }
        });

    }


    private void setListeners() {
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count to turn a list position into an adapter index; with
                // no headers, position 2 maps to item 2.
                CompanyNetwork company = (CompanyNetwork) companyAdapter
                        .getItem(position - companyListView.getHeaderViewsCount());
                onCompanyClick(company);
            }
        });
        companyAdapter.setActionListener(new CompanyListAdapter.CompanyActionListener() {
            @Override
            public void quitCompany(final CompanyNetwork company, boolean isAdmin) {
                // Admins get no quit dialog; instead the presenter is asked for the creator's
                // name.
                if (isAdmin) {
                    companyPresenter.loadCreatorName(company.creatorId);
                } else {
                    // Non-admins must confirm first: quitTeam runs only from the OK button, and
                    // cancel has no listener.
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(getActivity(),
                            CursorUtils.getStringById(R.string.company_dialog_exit_company_title),
                            CursorUtils.getStringById(R.string.company_dialog_exit_company_msg),
                            CursorUtils.getStringById(R.string.btn_dialog_cancel), null,
                            CursorUtils.getStringById(R.string.btn_dialog_ok),
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    companyPresenter.quitTeam(company.networkId);
                                }
                            }).show();
                }
            }

            @Override
            public void dismissCompany(final CompanyNetwork company) {
                // Dissolving a team also needs confirmation; dissolveTeam is called with the
                // network id only on OK.
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(getActivity(),
                        CursorUtils.getStringById(R.string.company_dialog_destroy_company_title),
                        CursorUtils.getStringById(R.string.company_dialog_destroy_company_msg),
                        CursorUtils.getStringById(R.string.btn_dialog_cancel), null,
                        CursorUtils.getStringById(R.string.btn_dialog_ok),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                companyPresenter.dissolveTeam(company.networkId);
                            }
                        }).show();
            }

            @Override
            public void openCompany(final CompanyNetwork company) {
                // Uses the showDialog overload that takes an extra int; on OK the team is set as
                // common by its eid rather than its networkId, and the tap is reported.
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(getActivity(),
                        CursorUtils.getStringById(R.string.company_dialog_common_company_title),
                        CursorUtils.getStringById(R.string.company_dialog_common_company_msg),
                        7,
                        CursorUtils.getStringById(R.string.btn_dialog_cancel), null,
                        CursorUtils.getStringById(R.string.btn_dialog_ok),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View v) {
                                companyPresenter.setCommonTeam(company.eid);
                                TrackUtils.reportSimple("common_team_sure_click");
                            }
                        }).show();
            }
        });
    }

    /**
     * 提交体验团队上报事件
     */
    private void trackExperienceTeam() {
        // Both the event key and the value are read from string resources.
        HashMap<String, String> mapEvent = new HashMap<>();
        mapEvent.put(CursorUtils.getStringById(R.string.source), CursorUtils.getStringById(R.string.experience_team));
        TrackUtils.logEvent("contact_mng_modify", mapEvent);
    }


    /**
     * Shows a wait dialog and starts a request whose run step sends the default network id request
     * and reads the local team count, while success and fail update the UI.
     */
    private void loadCompanyList() {
        LoadingDialogHelper.getInstance().showDialog(mActivity, CursorUtils.getStringById(R.string.contact_please_wait));
        // The returned id is kept so onDestroy can cancel this task.
        requestId = com.melvenix.android.network.RequestManager.request(null,
                new com.melvenix.android.network.RequestManager.RequestCallback<String>() {

                    // Held as a field of the callback so that run fills it and success can read it
                    // afterwards.
                    DefaultNetworkIdResp response = new DefaultNetworkIdResp();

                    @Override
                    public void fail(String requestParam, AbsException e) {
                        // Returns at once if the fragment is no longer attached; otherwise closes
                        // the wait dialog and hides the pop menu.
                        if (getActivity() == null) return;
                        LoadingDialogHelper.getInstance().dismissDialog();
                        ((MyCompanyActivity) MyCompanyFragment.this.getActivity()).showPopMenu(false);


                    }

                    @Override
                    public void run(String requestParam) throws AbsException {
                        // The send fills response, the portal cache is refreshed, and then the
                        // local count is stored in count, which success, showAdminTip and
                        // onCompanyClick all read.
                        NetworkSender.send(new DefaultNetworkIdReq(),
                                response);
                        //刷新Portal缓存
                        AccountChecks.getInstance().refreshPortalCache(mActivity);
                        //获取本地的团队数量
                        count = companyDao.count();

                    }


                    @Override
                    public void success(String requestParam) {
                        if (MyCompanyFragment.this.getActivity() == null) return;
                        // The pop menu is shown only when the stored network id equals the
                        // server's default one; a null stored id becomes "" so equals cannot fail,
                        // for example null against "abc" gives false.
                        if (response != null && response.isOk()) {
                            String defaultNetworkId = UserPrefs.getNetworkId() == null ? "" : UserPrefs.getNetworkId();
                            ((MyCompanyActivity) MyCompanyFragment.this.getActivity()).showPopMenu(defaultNetworkId.equals(response.defNetworkId));
                        } else {
                            ((MyCompanyActivity) MyCompanyFragment.this.getActivity()).showPopMenu(false);
                        }

                        // With exactly one team, the experience layout shows only for a personal
                        // space and managing mode follows the admin flag; with more than one team,
                        // or none, both are turned off.
                        if (count > 0) {

                            if (count == 1) {
                                //只有一个团队且是个人空间时显示体验团队按钮
                                if (UserPrefs.isPersonalSpace()) {
                                    onTeamLayout.setVisibility(View.VISIBLE);
                                } else {
                                    onTeamLayout.setVisibility(View.GONE);
                                }
                                //是否是管理员
                                if (CurrentUser.get().isAdmin()) {
                                    companyAdapter.setManaging(true);
                                } else {
                                    companyAdapter.setManaging(false);
                                }
                            } else {
                                //有多个团队
                                onTeamLayout.setVisibility(View.GONE);
                                companyAdapter.setManaging(false);
                            }
                        } else {
                            onTeamLayout.setVisibility(View.GONE);
                            companyAdapter.setManaging(false);
                        }


                        //判断是否显示管理员提示弹出框
                        mActivity.getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                handler.post(adminTipRunnable);
                            }
                        });


                        // The adapter is refreshed, then the space row, and only then is the wait
                        // dialog dismissed.
                        companyAdapter.notifyDataSetChanged();
                        updateSpaceItem();
                        LoadingDialogHelper.getInstance().dismissDialog();


                    }
                });
    }

    /**
     * 更新“个人空间”一栏的UI
     */
    private void updateSpaceItem() {
        // Queried again on each call, so the row follows the database state; the icon and name are
        // set only when networkName is not null, otherwise they keep their earlier content.
        spaceNetwork = companyDao.getBySubType("SPACE");
        if (spaceNetwork != null) {
            mySpaceItem.setVisibility(View.VISIBLE);
            if (spaceNetwork.networkName != null) {
                ImageLoader.loadImageWithTransforms(mActivity, spaceNetwork.networkPhotoUrl, mySpaceIcon, R.drawable.changeteam_tip_placeholder, true);
                mySpaceName.setText("" + spaceNetwork.networkName);
            }
            // The listener reads the field spaceNetwork when the row is clicked, so it uses
            // whatever the last lookup stored.
            mySpaceItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCompanyClick(spaceNetwork);
                }
            });
        } else {
            mySpaceItem.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when a SPACE row exists; otherwise true when the adapter is empty or null, or
     * when its first item has unstatus "APPLYED"; any other first item gives false. Also
     * overwrites spaceNetwork as a side effect.
     */
    private boolean isNoCompanyJoined() {
        boolean isNoCompanyJoin;
        spaceNetwork = companyDao.getBySubType("SPACE");
        if (spaceNetwork != null) {
            isNoCompanyJoin = false;
        } else if (companyAdapter != null && companyAdapter.getCount() > 0) {
            CompanyNetwork company = (CompanyNetwork) companyAdapter.getItem(0);
            isNoCompanyJoin = company != null && "APPLYED".equals(company.unstatus);
        } else {
            isNoCompanyJoin = true;
        }
        return isNoCompanyJoin;
    }

    private void onCreateCompanyClick() {
        TrackUtils.reportSimple("band_find_create");

        TrackUtils.reportInviteCompanyCreateType("\u6211\u7684\u5de5\u4f5c\u570f\u53f3\u4e0a\u89d2");
        TrackUtils.reportSimple("space_me_teamlist_ctesteteam_button_click");

        IntentHelper.openCreateEnterprise(mActivity, "", "17");
    }

    private void onJoinCompanyClick() {
        IntentHelper.openFindCompany(mActivity, "MYCOMPANY");
    }

    /**
     * 管理员提示弹出框
     */
    private void showAdminTip() {

        // All five checks must pass: rightName equals rightTitle, the user is an admin, count is 1
        // and the setting is on; the setting is cleared before showing, so later refreshes skip
        // the tip.
        if (!StringUtils.isNullOrBlank(rightName) && rightName.equals(rightTitle) && CurrentUser.get().isAdmin() && count == 1 && AppSettings.isShowChangeTeamName()) {
            AppSettings.setShowChangeTeamName(false);
            //管理员提示框
            initAdminTipPopup(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog);
            if (!adminTipPopup.isShowing()) {
                //显示在团队列表的正上方
                adminTipPopup.showAsDropDown(companyListView, 0, -DensityUtils.dipToPx(mActivity, 65.0F));
            }
        }
    }


    //修改团队名称提示
    private void initAdminTipPopup(int popupViewId, int popupViewParentId) {
        // A new popup is built on every call with the application context; it is not focusable and
        // has a transparent background.
        adminTipPopup = new ActionPopupWindow(MelvenixApplication.getContext(), -1, -1, R.style.adminlocation_popupwindow_anim, popupViewId, popupViewParentId);
        adminTipPopup.getTextView().setText(R.string.company_change_name);//默认内容
        adminTipPopup.setFocusable(false);
        adminTipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }



    /**
     * 加入体验团队
     */

    private void joinExperienceTeam(String userId) {
        // Nothing is sent when userId is blank.
        if (!StringUtils.isNullOrBlank(userId)) {
            ExperienceRequest request = new ExperienceRequest();
            request.userId = userId;
            request.userName = UserPrefs.getLoginAccount();


            ExperienceResponse response = new ExperienceResponse();
            // onResult casts the returned object to BaseResponse and passes it to handleResponse.
            NetRequestHelper.execute4(mActivity, request, response, new ResultCallback() {
                @Override
                public void onResult(Object returnObj) {

                    handleResponse((BaseResponse) returnObj);
                }

                public void handleResponse(BaseResponse response) {
                    // On success the eid from the experience response is used to create and log in
                    // the join dialog; on failure the button is re-enabled and an error dialog
                    // shows the server message, or a generic string when that message is blank.
                    if (response.isSuccess()) {
                        String eid = ((ExperienceResponse) response).eid;
                        //加入体验团队
                        experienceJoinTask = new JoinEnterpriseDialog(mActivity, eid);
                        experienceJoinTask.login();
                    } else {
                        experienceButton.setClickable(true);
                        experienceButton.setEnabled(true);
                        experienceButton.setFocusable(true);
                        String errorMsg = response.getError();
                        if (StringUtils2.isNullOrBlank(errorMsg)) {
                            errorMsg = CursorUtils.getStringById(R.string.request_server_error);
                        }
                        ToastDisplay.showOkDialog(mActivity, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Null companies are ignored. When the admin-tip conditions hold (not counting the setting), a
     * click only reports tracking, even for joined teams. A joined team with a different network
     * id triggers a switch, a joined team with the current id just finishes the activity, and any
     * other status opens the introduce page.
     */
    private void onCompanyClick(CompanyNetwork company) {
        if (company == null) {
            return;
        }
        if (!StringUtils.isNullOrBlank(rightName) && rightName.equals(rightTitle) && CurrentUser.get().isAdmin() && count == 1) {
            //上报体验团队埋点
            trackExperienceTeam();
        } else if ("JOINED".equals(company.unstatus)) { //已加入
            String networkId = UserPrefs.getNetworkId();
            if (company.networkId != null
                    && !company.networkId.equals(networkId)) {
                // Before switching, the relation flag is cleared; the fromLogin flag comes from
                // the host, which must be a MyCompanyActivity because of the cast.
                UserPrefs.setRelation(false);
                if (mActivity != null) {
                    IntentHelper.switchCompanyWithLogin(mActivity, company.networkId, ((MyCompanyActivity) mActivity).fromLogin);
                } else {
                    IntentHelper.switchCompany(mActivity, company.networkId);
                }
                TrackUtils.reportSimple("band_switch_open");
                // After the switch the home screen is closed and the websocket mode is set to 0.
                HomeMainFragmentActivity.finishHomeMain();
                //切换公司,websocket使用主模式
                AppSettings.setWebSocketMode(0);
            } else {
                mActivity.finish();
            }
        } else { //其他 包含APPLYED 未加入
            IntentHelper.openCompanyIntroduce(mActivity, company, 0, "MYCOMPANY");
        }
    }

    /**
     * The TipView dismiss callback reloads the list from the server.
     */
    @Override
    public void dismiss() {
        loadCompanyList();
    }

    /**
     * Only meaningful after the cursor is loaded, because the answer depends on the adapter's
     * first item when there is no SPACE row.
     */
    public boolean hasCompany() {
        return !isNoCompanyJoined();
    }

    /**
     * Swaps in the new cursor; visibility changes only for a non-empty cursor, so an empty or null
     * cursor leaves the layouts as they were.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        companyAdapter.changeCursor(cursor);
        if (cursor != null && cursor.getCount() > 0) {
            if (isNoCompanyJoined()) {
                freshGuideButton.setVisibility(View.VISIBLE);
                onTeamLayout.setVisibility(View.GONE);
            } else {
                noJoinLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showInfo(String info) {
        // A blank info string gives the generic exit-error message; otherwise info is formatted
        // into the second message.
        if (StringUtils.isNullOrBlank(info)) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(getActivity(),
                    null,
                    CursorUtils.getStringById(R.string.company_dialog_error_exit_company_1),
                    CursorUtils.getStringById(R.string.i_know_tips),
                    null);
        } else {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(getActivity(),
                    null,
                    CursorUtils.getFormattedString(R.string.company_dialog_error_exit_company_2, info),
                    CursorUtils.getStringById(R.string.i_know_tips),
                    null);
        }
    }


    @Override
    public void showError(String msg) {
        ToastUtils.showShortToast(getContext(), msg);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs loader 0 with this fragment as its callbacks; companyDao already exists because
        // onCreateView runs before onActivityCreated.
        getLoaderManager().initLoader(0, null, this);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and given this fragment as its TipView before any views exist,
        // so listener callbacks can use it right away.
        companyPresenter = new CompanyInfoPresenter();
        companyPresenter.onCreate();
        companyPresenter.setTipView(this);

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return companyDao.getCursorLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_my_company, container, false);

        companyDao = new MyCompanyDao(mActivity);

        initViews(view);
        setListeners();
        // Passes the host activity's intent through onNewIntent, so the first load happens here
        // unless the intent turns refreshing off.
        onNewIntent(mActivity.getIntent());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last list request by its saved id, then destroys the presenter.
        RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        companyPresenter.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null releases the old cursor from the adapter.
        companyAdapter.changeCursor(null);
    }


    public void onNewIntent(Intent argIntent) {
        if (argIntent != null) {
            // The refresh flag defaults to true, so intents without the extra reload the list.
            boolean isRefresh = argIntent.getBooleanExtra("BUNDLE_MYCOMPANY_IFNEEDREFRESH", true);
            /**
             * 接收右标题
             */
            rightName = argIntent.getStringExtra("mefragment_right_name");

            if (!isRefresh) {
                return;
            }
        }
        loadCompanyList();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    private Runnable adminTipRunnable = new Runnable() {
        @Override
        public void run() {
            // The admin tip is skipped while the current network is a personal space.
            if (!UserPrefs.isPersonalSpace()) {
                showAdminTip();
            }
        }
    };

}
