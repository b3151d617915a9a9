/*
 * Shows a list of messages for the group whose id arrives in the "groupId" intent extra, with an
 * app filter grid that slides down from the top, pull-to-refresh and load-more on scroll. onCreate
 * builds a GroupMemberPresenter, wires the views and calls presenter.start(). The presenter then
 * drives the screen through the GroupMemberView callbacks: setFilteredGroups fills the filter
 * grid, showDialog and loadGroupList set the footer state, refreshGroups ends the pull-to-refresh,
 * and clearSearch toggles the no-data view. appId, appName and hasFilterSelected hold the active
 * filter. Back either clears that filter and reloads, or closes the screen.
 */
package com.galvonex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.AppInfo;
import com.melvenix.android.domain.ShareMessage;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.ui.adapter.AppFilterAdapter;
import com.galvonex.ui.adapter.SearchMsgAdapter;
import com.galvonex.ui.contract.GroupSettingContract;
import com.galvonex.ui.presenter.GroupMemberPresenter;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the view side of GroupSettingContract, so the presenter owns the data loading and
 * only calls back into these methods to update the UI.
 */
public class SearchAppMsgActivity extends SwipeBackActivity implements GroupSettingContract.GroupMemberView {
    private GroupSettingContract.GroupMemberContract presenter;
    private GridView filterGrid;
    private View filterView;
    private View filterAnimView;
    private PtrV9TopLoadingFrameLayout ptrLayout;
    private SearchMsgAdapter msgAdapter;
    private ListView msgListView;

    /**
     * An empty appId means no app filter is active. The pull-to-refresh handler tests this to
     * build its isSpinner flag, and load-more passes the value through unchanged.
     */
    private String appId = "";
    private String appName = "";

    private AppFilterAdapter filterAdapter;
    private List<AppInfo> filterList = null;
    private Animation showFilterAnimation;
    private Animation hideFilterAnimation;

    /**
     * Set by any tap in the filter grid, even a tap on the app already selected. handleBack and
     * the title bar's left button read it to choose between clearing the filter and finishing.
     */
    private boolean hasFilterSelected = false;
    private View noDataView;
    private LoadMoreView loadingFooter;

    /**
     * Decides by filterView visibility alone. That visibility only becomes GONE when the hide
     * animation ends, so a second tap during the hide animation starts the hide again rather than
     * showing the grid.
     */
    private void toggleFilter() {
        if (filterView.getVisibility() == View.GONE) {
            showFilter();
        } else {
            hideFilter();
        }
    }

    private void initFilterView() {
        filterGrid = (GridView) findViewById(R.id.user_main_gridview);
        filterView = findViewById(R.id.ll_filter);
        filterAnimView = findViewById(R.id.ll_filter_animation);

        // Tapping the overlay area around the grid closes it, because it is visible whenever this
        // listener can fire.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });

        filterList = new ArrayList<>();
        filterAdapter = new AppFilterAdapter(this, filterList);
        filterGrid.setAdapter(filterAdapter);
        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets the footer to Idle before the reload, so the scroll listener is no longer
                // blocked by a leftover Loading or TheEnd state.
                showDialog(LoadMoreView.LoadState.Idle);
                hasFilterSelected = true;
                AppInfo appInfo = (AppInfo) filterAdapter.getItem(position);
                if (appInfo != null) {
                    // Reloads only for a non-empty id that differs from the current one. Picking
                    // the same app again just closes the grid.
                    if (!TextUtils.isEmpty(appInfo.getAppid()) && !appId.equals(appInfo.getAppid())) {
                        filterAdapter.setSelectedAppId(appInfo.getAppid());
                        appId = appInfo.getAppid();
                        appName = appInfo.getAppName();
                        titleBar.setTopTitle(appName);
                        // The empty second argument starts from the newest messages. Load-more
                        // passes msgAdapter.getLastMessageId() in that slot instead.
                        presenter.showGroupCreated(appId, "", 1, true, false);
                    }
                    hideFilter();
                }
            }
        });
    }

    private void showFilter() {
        // An empty list shows a toast and leaves the grid closed. A null list skips this check and
        // opens the grid.
        if (filterList != null && filterList.size() <= 0) {
            ToastUtils.showShortToast(this, getString(R.string.ext_234));
        } else {
            filterView.setVisibility(View.VISIBLE);
            filterAnimView.startAnimation(showFilterAnimation);
        }
    }

    /**
     * Visibility is not changed here. The hide animation's end listener sets filterView to GONE,
     * so the slide stays visible until it finishes.
     */
    private void hideFilter() {
        filterAnimView.startAnimation(hideFilterAnimation);
    }

    /**
     * With a filter active, this restores the unfiltered title bar and the cleared grid selection,
     * then reruns presenter.start() for the full list. Otherwise it closes the activity.
     */
    private void handleBack() {
        if (hasFilterSelected) {
            appId = "";
            appName = "";
            titleBar.setLeftBtnStatus(View.VISIBLE);
            titleBar.setPopUpBtnText(CursorUtils.getStringById(R.string.app_operator_category));
            titleBar.setTopTitle(getString(R.string.group_app_msg));
            filterAdapter.setSelectedAppId(null);
            hasFilterSelected = false;
            showDialog(LoadMoreView.LoadState.Idle);
            presenter.start();
        } else {
            finish();
        }
    }

    /**
     * Both animations are built once and reused; each lasts 200 ms. Show slides filterAnimView
     * from one own height above its place (-1.0) down to 0, and hide reverses that.
     */
    private void initAnimations() {
        if (showFilterAnimation == null) {
            showFilterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            showFilterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only after the slide-in ends does the title bar switch to its open-filter
                    // state: the pop-up button reads cancel and the back button is hidden.
                    titleBar.setPopUpBtnStatus(View.VISIBLE);
                    titleBar.setPopUpBtnText(CursorUtils.getStringById(R.string.cancel));
                    titleBar.setLeftBtnStatus(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showFilterAnimation.setDuration(200);
        }

        if (hideFilterAnimation == null) {
            hideFilterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            hideFilterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterView.setVisibility(View.GONE);
                    titleBar.setLeftBtnStatus(View.VISIBLE);
                    titleBar.setPopUpBtnText(CursorUtils.getStringById(R.string.app_operator_category));
                    // Restores the back icon that the open-filter state had hidden.
                    titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hideFilterAnimation.setDuration(200);
        }
    }

    private void initView() {
        msgListView = (ListView) findViewById(R.id.search_app_msg_list);
        loadingFooter = new LoadMoreView(this);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        msgListView.addFooterView(loadingFooter.getView());
        msgAdapter = new SearchMsgAdapter(this);
        msgListView.setAdapter(msgAdapter);
        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's ShareMessage is read from the row view's tag under
                // R.id.search_app_msg_filter, so SearchMsgAdapter must set that tag when it binds
                // a row.
                presenter.showGroupDetail((ShareMessage) view.getTag(R.id.search_app_msg_filter));
            }
        });
        ptrLayout = (PtrV9TopLoadingFrameLayout) findViewById(R.id.common_ptr_layout);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // isSpinner is true exactly when no app filter is active.
                boolean isSpinner = TextUtils.isEmpty(appId);
                presenter.showMemberRole(appId, "", isSpinner);
            }
        });

        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!SessionConfig.isNetworkAvailable()) {
                    return;
                }
                // 数据已经全部加载或正在加载时，不处理滚动事件
                if (loadingFooter.getState() == LoadMoreView.LoadState.Loading
                        || loadingFooter.getState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }

                // Skipped during a pull-to-refresh, so a reload and a page load never run
                // together.
                if (ptrLayout.isRefreshing()) {
                    return;
                }
                // 滑动到列表底部时加载更多
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != msgListView.getHeaderViewsCount() + msgListView.getFooterViewsCount()
                        && msgAdapter.getCount() > 0
                ) {
                    // Example: 12 messages plus the footer give totalItemCount 13, and
                    // firstVisibleItem 5 with 8 visible reaches 13, so the next page is requested
                    // after the last message id. The header-plus-footer check stops this from
                    // firing when the list holds only the footer.
                    presenter.showGroupCreated(appId, msgAdapter.getLastMessageId(), 1, false, false);
                }
            }
        });
        noDataView = findViewById(R.id.common_nodata_view);
        initFilterView();
        initAnimations();
    }

    @Override
    public boolean hasMore() {
        return isFinishing();
    }

    @Override
    public void onResult(GroupSettingContract.GroupMemberContract presenter) {
        setPresenter(presenter);
    }

    @Override
    public void loadGroupList() {
        // Setting Loading also makes onScroll ignore further scrolls until the state changes.
        loadingFooter.setState(LoadMoreView.LoadState.Loading);
    }

    public void setPresenter(GroupSettingContract.GroupMemberContract p) {
        presenter = p;
    }

    @Override
    public SearchMsgAdapter getAdapter() {
        return msgAdapter;
    }

    @Override
    public void loadMoreGroups() {

    }

    @Override
    public void refreshGroups() {
        // Stops the pull-to-refresh spinner started through onRefreshBegin.
        ptrLayout.refreshComplete();
    }

    @Override
    public void clearSearch() {
        // Shows the no-data view whenever the adapter has no items, including when it has no list
        // at all.
        if (msgAdapter != null && msgAdapter.getItems() != null && msgAdapter.getItems().size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchStart() {
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.group_app_msg));
        titleBar.getTopRightBtn().setVisibility(View.GONE);
        titleBar.setPopUpBtnStatus(View.GONE);
        // Both branches match what handleBack does, so a tap here behaves the same as the back
        // key.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFilterSelected) {
                    handleBack();
                } else {
                    finish();
                }
            }
        });

        titleBar.setPopUpBtnText(CursorUtils.getStringById(R.string.app_operator_category));
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });
    }

    @Override
    public void showDialog(LoadMoreView.LoadState state) {
        loadingFooter.setState(state);
    }

    @Override
    public void setFilteredGroups(List<AppInfo> result) {
        // The grid adapter holds this same list object, so it is refilled in place and
        // notifyDataSetChanged is enough. The category button is hidden when there is nothing to
        // filter by.
        filterList.clear();
        if (result != null && result.size() > 0) {
            filterList.addAll(result);
            titleBar.setPopUpBtnStatus(View.VISIBLE);
        } else {
            titleBar.setPopUpBtnStatus(View.GONE);
        }
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectPosition(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_app_msg);

        // The presenter is created before initView because the view listeners call it. start()
        // runs only after the views exist, so its callbacks can reach them.
        presenter = new GroupMemberPresenter(this);
        presenter.setGroupId(getIntent().getStringExtra("groupId"));

        initTitleBar(this);


        initView();
        presenter.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through handleBack, so it first clears an active filter instead of
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
