/*
 * Shows a group's announcements as a paged list with pull-to-refresh and a load-more footer,
 * acting as the view for an AnnouncementListPresenter. onCreate reads the group extra and builds
 * the views and adapters; loadFirstPage then creates the presenter and requests the first page.
 * The presenter calls back through the View2 methods to show items, progress and errors. Scrolling
 * requests the next page with the last item's id as the cursor. Both the editor and the detail
 * screen are opened with request code 99, and a RESULT_OK return triggers a full refresh.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.ui.view.recycler.HeaderRecyclerAdapter;

import java.util.List;

/***公告列表.*/
public class AnnouncementListActivity extends SwipeBackActivity implements AnnouncementContract.View2 {

    private TextView emptyInfoView;
    private View noDataView;
    private View quickCreateView;

    private PullToRefreshLayout refreshLayout;
    /**
     * Footer row whose state (Idle, Loading or TheEnd) decides whether a paging request may start.
     */
    private LoadMoreView loadMoreFooter;

    private AnnouncementAdapter adapter;
    /**
     * Wraps adapter and adds the footer; notifications go through this wrapper because the
     * RecyclerView holds it.
     */
    private HeaderRecyclerAdapter wrapperAdapter;
    private RecyclerView mRecyclerView;

    private AnnouncementExtra group;
    private AnnouncementContract.Presenter presenter;

    @Override
    public void showLoadMoreProgress() {
        // The footer lives in the wrapper, so the state change is redrawn by notifying the
        // wrapper.
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(AnnouncementContract.Presenter presenter) {

    }

    @Override
    public void showRefreshProgress() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * A false refresh flag and an empty cursor request the first page; the presenter must exist
     * before any refresh or scroll listener fires.
     */
    private void loadFirstPage() {
        presenter = new AnnouncementListPresenter(this);
        presenter.loadAnnouncements(false, group.getGroupId(), "");
        presenter.start();
    }

    private LoadingDialog loadingDialog;

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean isViewFinished() {
        return isFinishing();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(getString(R.string.group_announcement));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("groupnotice_set");
                openEditPage();
            }
        });
        titleBar.setTitleRightImageVisible(true);
        titleBar.setTitleRightImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("groupnotice_tips");
                DialogUtils.showDeptGroupDialogWithTitle(AnnouncementListActivity.this
                        , getString(R.string.group_announcement)).show();
            }
        });
        // The flag is read with a default of true and then reset, so the tip dialog opens by
        // itself only on the first visit, 300 ms after title-bar setup.
        if (AppSettings.getBooleanDefaultTrue("Group_Announcement")) {
            titleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDeptGroupDialogWithTitle(AnnouncementListActivity.this
                            , getString(R.string.group_announcement)).show();
                }
            }, 300);
            AppSettings.resetFlag("Group_Announcement");
        }
    }

    @Override
    public void showError(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(this, message);
        }
    }

    @Override
    public void showAnnouncements(List<AnnouncementEntity> entities) {
        // The adapter keeps this list reference; the redraw and the empty view both follow from
        // it.
        adapter.setAnnouncements(entities);
        wrapperAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() <= 0) { //adapter的数不会小于0
            showEmptyView();

        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showRefreshEnd(boolean hasMore) {
        // When hasMore is false the footer becomes TheEnd, which blocks load-more until a later
        // result sets it back to Idle.
        loadMoreFooter.setState(hasMore ? LoadMoreView.LoadState.Idle : LoadMoreView.LoadState.TheEnd);
        refreshLayout.setRefreshing(false);
        refreshLayout.setRefreshComplete();
    }

    @Override
    public void showLoadMoreEnd(boolean hasMore) {
        // The footer's new state is applied after 300 ms, while the list is redrawn at once.
        loadMoreFooter.setStateDelayed(hasMore ? LoadMoreView.LoadState.Idle : LoadMoreView.LoadState.TheEnd,
                300);
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 is shared by the edit and detail screens, so either a publish or a delete
        // reloads the list from the first page.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            /*公告变更成功后刷新*/
            presenter.loadAnnouncements(true, group.getGroupId(), "");
        }
    }

    private void readIntent() {
        group = getIntent().getParcelableExtra(AnnouncementExtra.class.getName());
    }

    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);

        // A flagged group sees the dotted empty text and a quick-create button that opens the
        // editor; other groups see only the text.
        if (group.isFlagged()) {
            emptyInfoView.setText(R.string.no_announcement_dot);
            quickCreateView.setVisibility(View.VISIBLE);

        } else {
            emptyInfoView.setText(R.string.no_announcement);
            quickCreateView.setVisibility(View.GONE);
        }
    }

    private void setupRightButton() {
        if (group.isFlagged()) {
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnText(getString(R.string.create_new));

        } else {
            titleBar.setRightBtnStatus(View.GONE);
        }
    }

    private void openEditPage() {
        Intent intent = new Intent(AnnouncementListActivity.this
                , AnnouncementEditActivity.class);
        intent.putExtra(AnnouncementExtra.class.getName(), group);
        startActivityForResult(intent, 99);
    }

    private void initView() {
        // setupRightButton dereferences group, so readIntent must have run before initView.
        setupRightButton();

        noDataView = findViewById(R.id.no_data_view);
        quickCreateView = noDataView.findViewById(R.id.manager_quick_create);
        emptyInfoView = (TextView) noDataView.findViewById(R.id.info);
        quickCreateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditPage();
            }
        });

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.common_ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh always restarts from the first page with an empty cursor.
                refreshLayout.setRefreshing(true);
                presenter.loadAnnouncements(true, group.getGroupId(), "");
            }
        });

        loadMoreFooter = new LoadMoreView(this);
        adapter = new AnnouncementAdapter(this);
        wrapperAdapter = new HeaderRecyclerAdapter<AnnouncementAdapter>(adapter);
        adapter.setWrapperAdapter(wrapperAdapter);
        wrapperAdapter.addFooterView(loadMoreFooter.getView());

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(wrapperAdapter);
        adapter.setOnItemClickListener(new AnnouncementAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AnnouncementEntity entity) {
                TrackUtils.reportSimple("groupnotice_detail");

                Intent intent = new Intent(AnnouncementListActivity.this
                        , AnnouncementDetailActivity.class);
                intent.putExtra("announcement_detail", entity);
                // The selected notice id travels to the detail screen inside the group extra, and
                // that screen deletes by it; the same group object is overwritten on each click.
                group.setNoticeId(entity.getId());
                intent.putExtra(AnnouncementExtra.class.getName(), group);
                startActivityForResult(intent, 99);
            }
        });

        mRecyclerView.addOnScrollListener(new PaginationScrollListener() {
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // No request starts while a page is loading, after the end is reached, or during a
                // pull refresh, so loads never overlap.
                if (loadMoreFooter.getState() != LoadMoreView.LoadState.Loading
                        && loadMoreFooter.getState() != LoadMoreView.LoadState.TheEnd
                        && !refreshLayout.isRefreshing()) {
                    final int count = adapter.getItemCount();
                    // Paging starts only when more than 10 items are shown; with 11 items the
                    // cursor is the 11th item's id, and with 0 items getLastAnnouncementId is
                    // never reached.
                    if (count > 10) {
                        presenter.loadAnnouncements(false
                                , group.getGroupId(), adapter.getLastAnnouncementId());
                    }
                }
            }
        });

        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announcement_list);

        initTitleBar(this);
        readIntent();
        initView();
        // loadFirstPage runs last, so every view the presenter calls back into already exists.
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }
}
