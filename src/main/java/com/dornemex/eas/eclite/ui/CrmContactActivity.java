/*
 * Shows a customer contact screen with four filter tags, a search header, a pull-to-refresh list
 * with a load-more footer, and a three-page intro pager inside a guide layout. onCreate builds all
 * views first, then creates a CrmTabPresenter and starts it. From then on, user actions are
 * forwarded to presenter methods, and the presenter drives the screen back through the View2
 * callbacks. Those callbacks toggle visibility, set list data and footer state, and restyle the
 * tags. Reload events from the event bus and a successful card-scan result both call
 * presenter.loadGroupInfo, and the bus receiver lives from onCreate to onDestroy.
 */
package com.dornemex.eas.eclite.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.NaviIndicatorView;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.model.ReloadEvent;
import com.squareup.otto.Subscribe;
import com.galvonex.EditionUtils;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.adapter.CrmContactAdapter;
import com.galvonex.ui.presenter.CrmTabPresenter;
import com.galvonex.ui.presenter.GroupSettingsContract;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CrmContactActivity extends SwipeBackActivity implements View.OnClickListener, GroupSettingsContract.View2 {

    private View contentLayout;
    private View guideLayout;
    private View tagLineView;
    private View noDataTipsLayout;
    private LinearLayout tagLayout;
    private LinearLayout headerSearchLayout;
    private View noDataTagView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CrmContactAdapter contactAdapter;
    /**
     * Created with the activity so that onCreate registers, and onDestroy unregisters, the same
     * instance.
     */
    private ReloadReceiver reloadReceiver = new ReloadReceiver();
    private PtrV9TopLoadingFrameLayout ptrLayout;
    /**
     * Assigned in onCreate only after every view is built, so listeners that call it fire after it
     * is set.
     */
    private GroupSettingsContract.Presenter presenter;
    private CrmContactAdapter.OnContactActionListener adapterListener;
    private LoadMoreView footerView;
    /**
     * Written on every scroll event and read when scrolling stops, because onScrollStateChanged
     * has no position of its own.
     */
    private int lastVisiblePosition;
    private Button inviteWebImportButton;
    /**
     * Parallel to imageResIds: initViewPager reads all three arrays at the same page index, so
     * they must have equal length (three, as set in onCreate).
     */
    private String[] titles, contents;
    private int[] imageResIds;
    private ViewPager mViewPager;
    private NaviIndicatorView indicatorView;
    private List<View> pageViews;

    private void initIndicatorView() {
        indicatorView = (NaviIndicatorView) findViewById(R.id.animation_indicator_view);
        // Three circles match the three intro pages, but this count is fixed here rather than
        // taken from titles.length.
        indicatorView.setCirclesCounts(3);
        indicatorView.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.indicator_radius));
        indicatorView.setCircleStoken(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
    }


    private void setClickListeners() {
        headerSearchLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
    }

    /**
     * Inflates one page per title, filling the heading, body and image from the same index.
     * Inflating with attachToRoot false leaves attaching to the adapter's instantiateItem.
     */
    private void initViewPager() {
        LayoutInflater mLi = LayoutInflater.from(this);
        pageViews = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            View view = mLi.inflate(R.layout.viewpager_item_crm_value_intro, mViewPager, false);
            ((TextView) view.findViewById(R.id.tv_h1)).setText(titles[i]);
            ((TextView) view.findViewById(R.id.tv_h2)).setText(contents[i]);
            ((ImageView) view.findViewById(R.id.iv)).setImageResource(imageResIds[i]);
            pageViews.add(view);
        }
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(pageViews);
        mViewPager.setAdapter(introPagerAdapter);
        // Page scrolling moves the indicator dots through PageChangeListener.
        mViewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initRecyclerView() {
        // Both item taps and action-button taps are reported for tracking before the adapter
        // position is handed to the presenter.
        adapterListener = new CrmContactAdapter.OnContactActionListener() {//item点击监听

            @Override
            public void onItemClick(int position) {
                TrackUtils.reportSimple("contact_customer_list_click");
                presenter.updateViewMode(position);
            }

            @Override
            public void onActionClick(int position) {
                TrackUtils.reportSimple("contact_customer_list_follow_button_click");
                presenter.updateSortOrder(position);
            }
        };

        // Vertical and not reversed; onScrolled casts the manager back to LinearLayoutManager, so
        // the type must stay.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; showMembers later replaces the data.
        contactAdapter = new CrmContactAdapter(new ArrayList<>(), adapterListener);
        recyclerView.setAdapter(contactAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No further page is requested while one is loading, once the footer reports the
                // end, or during a pull-to-refresh, so a pull and a load-more never overlap.
                if (getLoadState() == LoadMoreView.LoadState.Loading || getLoadState() == LoadMoreView.LoadState.TheEnd || ptrLayout.isRefreshing()) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Requests more only when scrolling has stopped and the last visible position is
                // the final adapter item; for example, if getItemCount returns 21, this fires only
                // when lastVisiblePosition is 20.
                if ((visibleItemCount > 0) && (newState == RecyclerView.SCROLL_STATE_IDLE)
                        && (lastVisiblePosition == (totalItemCount - 1))) {
                    presenter.toggleNotify();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * The footer's state doubles as the paging state; the presenter sets it through
     * showMemberPicker.
     */
    private LoadMoreView.LoadState getLoadState() {
        return footerView.getState();
    }

    private void initTagViews() {
        // Tag order matters: the child index 0 to 3 is what onClick passes to trackTabClick and
        // updateNotifyLevel, and what showMemberCount compares against, so reordering changes
        // their meaning.
        int[] tags = new int[]{R.string.all, R.string.i_charge, R.string.i_join, R.string.i_focus};
        for (int index = 0; index < tags.length; index++) {
            View normalTag = LayoutInflater.from(this).inflate(R.layout.act_todo_notice_tag_drag_item, tagLayout, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the left margin is set, 12dp converted to pixels; the other margins keep the
            // fresh params' zero defaults.
            layoutParams.setMargins(DensityUtils.dipToPx(this, 12.0F), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            normalTag.setLayoutParams(layoutParams);

            RelativeLayout normalLayout = (RelativeLayout) normalTag.findViewById(R.id.tv_tag_item_normal);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) normalLayout.getLayoutParams();
            // Copies those zero top and bottom margins onto the inner tag body and keeps its left
            // and right at zero.
            layoutParams2.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            normalLayout.setLayoutParams(layoutParams2);
            TextView tagNameNormal = (TextView) normalTag.findViewById(R.id.tv_tag_name_normal);
            tagNameNormal.setText(tags[index]);
            // Both labels get the same text, but showMemberCount only restyles the normal one.
            TextView tagNameNormalBig = (TextView) normalTag.findViewById(R.id.tv_tag_name_normal_big);
            tagNameNormalBig.setText(tags[index]);

            // The activity is the shared listener, so onClick tells tags apart from the search
            // header by identity.
            normalTag.setOnClickListener(this);
            tagLayout.addView(normalTag);
        }
    }

    /**
     * Maps a tag index to a tracking event; an index outside 0 to 3 reports nothing.
     */
    private void trackTabClick(int notifyLevel) {
        switch (notifyLevel) {
            case 0:
                TrackUtils.reportSimple("contact_customer_all_click");
                break;
            case 1:
                TrackUtils.reportSimple("contact_customer_my_click");
                break;
            case 2:
                TrackUtils.reportSimple("contact_customer_part_click");
                break;
            case 3:
                TrackUtils.reportSimple("contact_customer_follow_click");
                break;
        }
    }

    /**
     * Must run after setContentView: initTagViews and initRecyclerView use the views looked up
     * here, so the lookups come first.
     */
    private void initView() {
        headerSearchLayout = (LinearLayout) findViewById(R.id.header_search_layout);
        noDataTipsLayout = findViewById(R.id.no_data_tips_layout);
        noDataTagView = findViewById(R.id.view_tag_nodata);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        tagLineView = findViewById(R.id.view_line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ptrLayout = (PtrV9TopLoadingFrameLayout) findViewById(R.id.common_ptr_layout);
        contentLayout = findViewById(R.id.ll_content);
        guideLayout = findViewById(R.id.rl_guide);

        initTagViews();
        initRecyclerView();
        setClickListeners();

        TextView searchText = (TextView) headerSearchLayout.findViewById(R.id.txtSearchedit);
        searchText.setText(R.string.search_btn);

        // footerView must exist before the first scroll callback, because getLoadState reads it.
        footerView = new LoadMoreView(this);
        footerView.setTextColor(getResources().getColor(R.color.fc2));
        // Wraps the footer view in a full-width frame before giving it to the adapter.
        FrameLayout frameLayout = new FrameLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(footerView.getView());
        contactAdapter.setFooterView(frameLayout);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable mDivider = getResources().getDrawable(R.drawable.bg_listview_diver);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves the divider's intrinsic height below every child, including the last,
                // even though onDraw draws nothing there.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Stops one short of childCount so no divider is drawn below the last attached
                // child; for example, with 5 children, dividers go under children 0 to 3.
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                            child.getLayoutParams();
                    final int left = child.getLeft() - params.leftMargin;
                    final int right = child.getRight() + params.rightMargin
                            + mDivider.getIntrinsicWidth();
                    // The divider sits just below the child's bottom margin and fills the gap
                    // reserved in getItemOffsets.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        });


        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull calls presenter.toggleTop, and hideLoading later ends the refresh through
                // refreshComplete.
                presenter.toggleTop();
            }
        });

        // The pager is only looked up here; initViewPager fills it, which onCreate calls after
        // initView.
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        inviteWebImportButton = (Button) findViewById(R.id.invite_web_import_btn);
        inviteWebImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearChatHistory();
            }
        });
    }

    @Override
    public void onResult(Object data) {
        // A result that is not a GroupSettingsContract.Presenter throws ClassCastException here.
        this.bindPresenter((GroupSettingsContract.Presenter) data);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Ending the refresh also lets the scroll listener resume load-more requests.
        ptrLayout.refreshComplete();
    }

    @Override
    public void showEmpty() {
        // Redraws the list with whatever data the adapter already holds.
        contactAdapter.notifyDataSetChanged();
    }

    public void bindPresenter(GroupSettingsContract.Presenter presenter) {
    }

    @Override
    public void showMembers(List<CustomerInfo> members) {
        contactAdapter.setData(members);
    }

    @Override
    public void showMemberPicker(LoadMoreView.LoadState loadState) {
        // The scroll listener checks this state before asking for more; for example, TheEnd stops
        // further requests.
        footerView.setState(loadState);
    }

    @Override
    public void setNotifyEnabled(boolean enabled) {
        headerSearchLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.client);
        // 合并版不显示名片
        if (EditionUtils.isMixed()) {
            return;
        }
        // In any other edition, the right button starts a card scan, asking for camera permission
        // first with request code 1004; onRequestPermissionsResult then starts the same scan.
        titleBar.setRightBtnText(R.string.titlebar_popupwinodw_item_scan_card_api);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("contact_customer_scancard_button_click");
                if (!PermissionUtils.hasPermissions(CrmContactActivity.this, Manifest.permission.CAMERA)) {
                    PermissionUtils.requestPermissions(CrmContactActivity.this, 1004, Manifest.permission.CAMERA);
                } else {
                    // Request code 101 is what onActivityResult checks so the list reloads after a
                    // successful scan.
                    CameraFetureBizActivity.launchWithTitle(CrmContactActivity.this, 101, 303, SystemUtils.getString2(R.string.add_client));
                }
            }
        });
    }

    @Override
    public void setMuteEnabled(boolean enabled) {
        // Guide and content layouts are shown one at a time, never together.
        if (enabled) {
            guideLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            guideLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setTopEnabled(boolean enabled) {
        noDataTipsLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setEditable(boolean enabled) {
        noDataTagView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSearchVisible(boolean visible) {
        tagLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        tagLineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        ptrLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMemberCount(int count) {
        //指定位置的标签设为选中样式，其余设为非选中样式
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            View child = tagLayout.getChildAt(i);
            // count is used as a tag index, so a value outside 0 to 3 leaves every tag unselected.
            if (count == i) {
                ((TextView) (child.findViewById(R.id.tv_tag_name_normal))).setTextColor(SystemUtils.getColor(R.color.fc5));
                child.findViewById(R.id.tv_tag_item_normal).setBackgroundResource(R.drawable.shape_todo_notice_tag_select_bg);
            } else {
                ((TextView) (child.findViewById(R.id.tv_tag_name_normal))).setTextColor(SystemUtils.getColor(R.color.fc2));
                child.findViewById(R.id.tv_tag_item_normal).setBackgroundResource(R.drawable.shape_todo_notice_tag_bg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 扫描名片添加客户返回成功后刷新界面
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {
            presenter.loadGroupInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view against each tag child; the matching index becomes the notify
        // level, so tapping the third tag passes 2.
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            if (v == tagLayout.getChildAt(i)) {
                trackTabClick(i);
                presenter.updateNotifyLevel(i);
            }
        }

        // The search header is checked separately because it is not one of the tag children.
        if (v == headerSearchLayout) {
            presenter.startGroupChat(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intro texts and images are set before initViewPager, which reads all three arrays.
        titles = new String[]{SystemUtils.getString2(R.string.crm_tile_1), SystemUtils.getString2(R.string.crm_tile_2),SystemUtils.getString2(R.string.crm_tile_3)};
        contents = new String[]{SystemUtils.getString2(R.string.crm_content_1), SystemUtils.getString2(R.string.crm_content_2),SystemUtils.getString2(R.string.crm_content_3)};
        imageResIds = new int[]{R.drawable.crm_value_intro_1, R.drawable.crm_value_intro_2,R.drawable.crm_value_intro_3};
        setContentView(R.layout.act_crm_contact_act);
        initTitleBar(this);
        initView();
        initIndicatorView();
        initViewPager();
        // The presenter is created only after all views exist, so any View2 callback from start
        // finds them set up.
        presenter = new CrmTabPresenter(this);
        presenter.start();
        // Registering last means no reload event can reach the receiver before presenter is
        // assigned.
        BusProvider.register(reloadReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus drops its reference to the receiver.
        BusProvider.unregister(reloadReceiver);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils parses the result; only a grant for code 1004 starts the scan, and a
        // denial does nothing.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                if (requestCode == 1004) {
                    CameraFetureBizActivity.launchWithTitle(CrmContactActivity.this, 101, 303, SystemUtils.getString2(R.string.add_client));
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
            }
        });
    }

    /**
     * Only onPageScrolled acts: it passes the page and its fractional offset so the indicator can
     * move between dots.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int page, float scale, int positionOffsetPixels) {
            // In onCreate, initIndicatorView runs before initViewPager, so the indicator is
            // already set when pages scroll.
            if (indicatorView != null) {
                indicatorView.setCurrentPosition(page, scale);
            }
            return;
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * Serves a fixed list of prebuilt page views, adding and removing the same View objects rather
     * than inflating new ones.
     */
    class IntroPagerAdapter extends PagerAdapter {
        public List<View> views;

        public IntroPagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the page; it stays in views and instantiateItem re-adds it.
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild them all.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // The page view itself is the key object, which isViewFromObject matches by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Receives reload events from the bus and asks the presenter to reload the list.
     */
    class ReloadReceiver {
        @Subscribe
        public void onReload(ReloadEvent e) {
            presenter.loadGroupInfo();
        }
    }

}
