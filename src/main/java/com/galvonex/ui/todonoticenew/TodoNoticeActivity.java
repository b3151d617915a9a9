package com.galvonex.ui.todonoticenew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.model.UserInfoHolder;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.squareup.otto.Subscribe;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.common.util.StatusBarUtil;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.ui.todonoticenew.data.TodoDataManager;
import com.galvonex.ui.todonoticenew.model.CategoryFilter;
import com.galvonex.ui.todonoticenew.util.TodoNoticeManager;

import java.util.ArrayList;

public class TodoNoticeActivity extends SwipeBackActivity {

    private NoScrollViewPager viewPager;
    private TodoNoticePagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private TextView undoTipsView;

    private ArrayList<TodoNoticeFragment> fragments;

    /**
     * Set at the end of onCreate and consumed by the first call to updateUndoTips that has a
     * non-null notice; that call then returns without changing the tip.
     */
    private boolean skipRefresh = false;

    /**
     * Written from the onPageScrolled position and read when scrolling goes idle and by
     * onTodoRefreshEvent, so it trails the settled page until a scroll callback arrives.
     */
    private int currentTabIndex =0;
    /**
     * Set by onActivityResult for request 1009 and cleared by the next onResume, which then skips
     * its tip reload and pager notify.
     */
    private boolean returnedFromDone =false;

    /**
     * Kept as a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private TodoEventHandler eventHandler = new TodoEventHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_new_todo_notice_v10);

        // Must run before initViewPager and initTabLayout, which size and label the pages from the
        // manager's lists.
        TodoNoticeManager.reloadTagLists();

        initStatusBar();
        initTitleBar(this);
        initPlaceholder();
        initViewPager();
        initTabLayout();
        // Registered after the views exist, because both handlers write to tabLayout or
        // undoTipsView.
        BusProvider.register(eventHandler);
        //页面展示数据 不刷新
        skipRefresh = true;
    }

    private void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bg1),0);
        StatusBarUtil.fitRootView(findViewById(R.id.todo_main_root));
        StatusBarUtil.setLightMode(this, true);
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.todo_notice_viewpager);
        viewPager.setScroll(true);
        viewPager.setSmooth(false);
        fragments = new ArrayList<>();

        // Page i is bound to getCategory(i), so pager index, tab index and manager tag index all
        // refer to the same tag.
        for (int i = 0; i < TodoNoticeManager.getTagCount(); i++) {
            TodoNoticeFragment fragment = new TodoNoticeFragment();
            fragment.setCategory(TodoNoticeManager.getCategory(i));
            fragments.add(fragment);
        }

        undoTipsView = (TextView) findViewById(R.id.todo_notice_tips_undo);
        undoTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoTipsView.setVisibility(View.GONE);
                // With more than one pending item the tip leads to tab 0; with one it leads to the
                // tag that updateUndoTips stored via setSelectedTagId. For example, a count of 3
                // gives pos 0, and a count of 1 on the third tag gives pos 2.
                int pos;
                //只有一个未处理的时候 跳转到相应的页面 更多数量 切到全部
                if (TodoNoticeManager.getUndoCount() > 1) {
                    pos = 0;
                } else {
                    pos = TodoNoticeManager.indexOfSelectedTag();
                }
                // Updates the manager's selection before the pager moves; the boolean result is
                // ignored here.
                onTabChanged(pos);
                viewPager.setCurrentItem(pos);
                //未处理的标签可能有变 刷新标签列表
                if (!TodoNoticeManager.refreshTagList()) {
                    // 刷新fragment数据
                    refreshFragment(pos);
                } else {
                    // A true result from refreshTagList means the tag set changed, so every
                    // fragment is rebuilt and the tab titles are rebound; otherwise only the
                    // fragment at pos reloads.
                    refreshFragments();
                    updateTabLayout();
                }
            }
        });

        // The adapter is given the same list object that refreshFragments later clears and refills
        // before calling replaceFragments.
        pagerAdapter = new TodoNoticePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        PageChangeListener pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        // 首先切换到第 1 个 fragment;  默认为全部
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so a nearby tab is not
        // recreated on every switch.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Rebuilds one fragment per current tag, but reloads only the first. It expects the manager to
     * report at least one tag, because fragments.get(0) is read.
     */
    private void refreshFragments() {
        if(fragments == null){
            fragments = new ArrayList<>();
        }
        fragments.clear();
        for (int i = 0; i < TodoNoticeManager.getTagCount(); i++) {
            TodoNoticeFragment fragment = new TodoNoticeFragment();
            fragment.setCategory(TodoNoticeManager.getCategory(i));
            fragments.add(fragment);
        }
        if (viewPager != null && pagerAdapter != null){
            pagerAdapter.replaceFragments(fragments);
            fragments.get(0).onRefresh();
        }
    }

    private void initTabLayout() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.todo_sliding_tab);
        // The title array must have one entry per pager page, because tabs and pages are matched
        // by index.
        tabLayout.setViewPager(viewPager, TodoNoticeManager.getTagNames());
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                onTabChanged(position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });
        //单个标签是全部的时候 不展示标签栏
        if (TodoNoticeManager.getTagNames().length == 1) {
            // With a single tag, the bar is hidden only when that tag's name equals the all-items
            // title; any other single tag keeps the bar visible, with its selection cleared.
            if(TextUtils.equals(TodoNoticeManager.getTagNames()[0], getString(R.string.title_todo_new_notice_all))) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setSelected(false);
            }
        }
    }

    /**
     * Rebinds titles after the tag list changes. The bar is only ever shown here, never hidden, so
     * a bar hidden in initTabLayout reappears once there are two or more tabs.
     */
    private void updateTabLayout() {
        tabLayout.setViewPager(viewPager, TodoNoticeManager.getTagNames());
        tabLayout.notifyDataSetChanged();
        if (tabLayout.getTabCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initPlaceholder(){
    }

    /**
     * header tips 控制
     */
    @SuppressLint("StringFormatInvalid")
    private void updateUndoTips(TodoNotice todoNotice) {

        // The async path below can call back after the activity has started finishing, so this
        // check also guards the re-entry from handleSuccess.
        if (ActivityUtils.isActivityFinishing(this)) {
            return;
        }

        if (todoNotice == null) {
            // 异步读取最新的待办信息后再更新提示
            RequestManager.request(null, new RequestManager.RequestCallback() {

                // Carries the loaded notice from run to handleSuccess within this one request.
                TodoNotice todoNoticeResult = null;

                @Override
                public void success(Object data) {
                    handleSuccess((String) data);
                }

                @Override
                public void fail(Object data, AbsException e) {
                    handleFailure((String) data, e);
                }

                @Override
                public void run(Object data) throws AbsException {
                    loadNotice((String) data);
                }

                public void loadNotice(String s) throws AbsException{
                    todoNoticeResult = TeamSettings.getTodoNoticeParent();
                }

                public void handleFailure(String s, AbsException e) {
                }

                public void handleSuccess(String s) {
                    if(todoNoticeResult !=null){
                        updateUndoTips(todoNoticeResult);
                    }
                }
            });

            return;
        }

        if (skipRefresh) {
            // 首次进入页面时跳过一次更新
            skipRefresh = false;
            return;
        }

        // A zero or negative undealcount hides the tip and leaves the manager's selected tag and
        // count as they were.
        if (todoNotice.undealcount <= 0) {

            undoTipsView.setVisibility(View.GONE);

        } else {

            // Records the tag and count that the tip's click handler reads to choose its target
            // tab.
            TodoDataManager.getInstance().refresh();
            TodoNoticeManager.setSelectedTagId(todoNotice.appid);
            TodoNoticeManager.setUndoCount(todoNotice.undealcount);

            //同一标签又获取到的新的未处理信息 翻页后隐藏
            if(TextUtils.equals((String) undoTipsView.getTag(), todoNotice.todosourceid)) {
                undoTipsView.setVisibility(View.GONE);
            } else {
                undoTipsView.setVisibility(View.VISIBLE);
                undoTipsView.setTag(todoNotice.todosourceid);
                undoTipsView.setText(getString(R.string.todo_notice_tips_undo, todoNotice.undealcount));
            }
        }
    }

    /**
     * Expects pos to be within the fragment list. The fragment reloads its own data, then the
     * adapter is told to re-evaluate its pages.
     */
    private void refreshFragment(int pos) {

        TodoNoticeFragment fragment;
        fragment = fragments.get(pos);
        fragment.onRefresh();
        if (viewPager != null && pagerAdapter != null) {
           pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 是否需要刷新当前页面
     */
    private boolean refreshPage(int pos) {
        // selectTag always runs first; isTabValid is evaluated only when selectTag returns true.
        return TodoNoticeManager.selectTag(pos) && isTabValid(pos);
    }

    private boolean onTabChanged(int pos) {
        return TodoNoticeManager.selectTag(pos) && isTabValid(pos);
    }

    /**
     * A tab counts as valid only if the manager has a tag at pos and that tag's name is non-empty.
     */
    private boolean isTabValid(int pos) {
        return TodoNoticeManager.getTag(pos) != null
                && !TextUtils.isEmpty(TodoNoticeManager.getTag(pos).getTagName());
    }

    /**
     * 右上角事件 新待办 已解决按钮点击事件
     */
    public void openDoneList() {
        // Opens the done list on the currently selected category; request code 1009 is the one
        // onActivityResult checks.
        Intent intent = new Intent(this, TodoNoticeDoneActivity.class);
        intent.putExtra(TodoNoticeDoneActivity.EXTRA_CATEGORY,
                TodoNoticeManager.getCategory(TodoNoticeManager.getSelectedIndex()));
        startActivityForResult(intent, 1009);
    }

    /**
     * 通知ViewPager 数据有改变，刷新页面
     */
    public void notifyPagerChanged(){
        if(viewPager!=null&& viewPager.getAdapter()!=null){
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();

        titleBar.setTitlebarBackground(getResources().getColor(R.color.bg1));
        titleBar.getTopTitleView().setVisibility(View.GONE);
        titleBar.setTodoTitle(R.string.title_todo_new_notice);
        titleBar.setTodoTitleShow();
        titleBar.setLeftBtnStatus(View.VISIBLE);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.notice_done_act_check_done);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the same TeamSettings flag as onBackPressed, so both exits leave it
                // false.
                TeamSettings.setGoToTodoOrAt(false);
                finish();
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoneList();
            }
        });
        titleBar.setTitleDivideLineVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code from the done list, including none,
        // sets the flag.
        if (requestCode == 1009){
            // 从已处理页面返回
            returnedFromDone = true;
            TodoNoticeManager.resetRefreshCountdown();
        }
    }

    @Override
    public void onBackPressed() {
        TeamSettings.setGoToTodoOrAt(false);
        super.onBackPressed();
    }

    /**
     * Overridden without calling super, so the framework's default restore of view state is
     * skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(eventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.setActivityInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();

        if (returnedFromDone) {
            returnedFromDone = false;
            return;
        }

        // Starts the async tip reload; the tip itself changes later, in the callback.
        updateUndoTips(null);

        if(viewPager!=null&& viewPager.getAdapter()!=null){
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * onPageScrolled keeps the index of the page at the left edge of the scroll, and when
     * scrolling settles that index is selected in the manager. For example, after a swipe from tab
     * 0 to tab 1, position 1 is recorded and refreshPage(1) runs on idle.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                refreshPage(currentTabIndex);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (currentTabIndex != position) {
                currentTabIndex = position;
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    }



    private class TodoEventHandler {
        @Subscribe
        public void onTodoNoticeChangedEvent(UserInfoHolder holder) {
            LogSdk2.w("v10todo", "onTodoNoticeChangedEvent attach ");
            // The notice from the holder may be null, which takes the async reload path in
            // updateUndoTips.
            updateUndoTips(holder.getUserInfo());
        }

        @Subscribe
        public void onTodoRefreshEvent(CategoryFilter filter) {
            // Reacts only to a filter with an empty category while the first tab is current: a
            // selected filter hides the tab bar and an unselected one shows it.
            if (TextUtils.isEmpty(filter.category) && currentTabIndex == 0){
                if (filter.selected)
                    tabLayout.setVisibility(View.GONE);
                else
                    tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
