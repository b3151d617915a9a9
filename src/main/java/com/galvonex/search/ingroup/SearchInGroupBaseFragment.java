/*
 * Base for each in-group search tab: it watches the shared search box, keeps the trimmed keyword
 * and debounces searches on the main thread. A search runs once typing pauses for 500 ms, and also
 * at once for a keystroke that comes 500 ms or more after the previous one. Searches start only
 * while the tab is visible; a tab that becomes visible searches if keywordProvider holds a
 * different keyword. onCreateView builds the view once and reuses it. Subclasses supply initData,
 * startSearch, the layout id, and filter handling through onFilterCreated and onClick.
 */
package com.galvonex.search.ingroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.search.base.SearchInputListener;
import com.galvonex.search.ingroup.presenter.GroupSearchPresenterImpl;
import com.galvonex.utils.Logger;

/**
 * 描述：群内搜索Fragment基类
 */

public abstract class SearchInGroupBaseFragment extends KDBaseFragment implements SearchInputListener,
        View.OnClickListener {

    /** 搜索关键字 */
    protected volatile String keyword = "";
    /** 搜索模式 */
    protected volatile int searchMode = 1;

    protected GroupSearchPresenterImpl keywordProvider;

    /** 筛选条件 */
    protected String extraCondition = "";
    protected int currentPage;

    /** 群聊id */
    protected String groupId = "";

    /* filter相关 */
    protected View filterLayout;
    protected SearchFilterPopup filterPopup;
    protected TextView filterTag1;
    protected TextView filterTag2;
    protected TextView filterTag3;
    protected ImageView filterArrow;

    /* 一下为搜索结果相关 */
    protected ListView mListView;
    protected View mEmptyView;
    /** 显示正在加载的进度条和文本 */
    protected View progressView;
    /** 加载更多 */
    protected View footerView;
    protected TextView noResultTextView;
    protected View contentView;
    /** 是否对用户可见 */
    protected boolean userVisible;
    //上一次输入时间。
    protected volatile long lastInputTime = 0;
    protected Handler mHandler;

    /** 携带的发言人信息 */
    protected String senderId = "";
    protected String senderName = "";

    public SearchInGroupBaseFragment() {
        // Main-looper handler, so delayed searches always run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 延时搜索
     *
     * @param submitTime
     */
    private void scheduleSearch(final long submitTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each keystroke schedules its own check, and only the one whose timestamp is
                // still the latest fires. With keys at 0 and 200 ms, the check at 500 sees 200 ≠ 0
                // and skips; the one at 700 searches.
                if (submitTime == lastInputTime) {
                    //如果两次input的时间一致，说明我这次input后，没有其它输入，则出发
                    Logger.warn("SearchBase", "终结输入触发");
                    searchKeyword(keyword);
                }
            }
        }, 500);
    }

    /**
     * 初始化要搜索的数据
     */
    protected abstract void initData();

    /**
     * 选择发言人
     */
    protected void startSelectContact() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectReplyContactActivity.class);
        String title = getString(R.string.ext_500);
        intent.putExtra("title", title);
        intent.putExtra("intent_from_searchconversation", true);
        intent.putExtra("groupId", groupId);
        intent.putExtra("intent_from_chatsetting_userid", CurrentUser.get().id);
        startActivity(intent);
    }

    /**
     * 根据关键字，开始搜索
     */
    protected abstract void startSearch();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean isSearchDeferred() {
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the box resets the burst, so the next typed character counts as first input.
        if (s.length() == 0) {
            lastInputTime = 0;
        }

        if (s != null) {
            keyword = s.toString().trim();
        }

        // A hidden tab only stores the keyword and leaves the search to setUserVisibleHint.
        // Whitespace-only text trims to empty and searches nothing.
        if (userVisible && !TextUtils.isEmpty(keyword)) {
            if (lastInputTime == 0) {
                //首次出发输入
                Logger.warn("SearchBase", "首次触发输入");
                lastInputTime = System.currentTimeMillis();
                scheduleSearch(lastInputTime);
            } else {
                long diff = System.currentTimeMillis() - lastInputTime;
                Logger.warn("SearchBase", "TextChanged 间隔 = " + diff);
                // A gap of 500 ms or more searches at once and still schedules the trailing check,
                // so the same keyword is searched again 500 ms later if no key follows.
                if (diff >= 500) {
                    //时间差大于500ms，这是第一次差不多停顿了500ms的输入
                    //触发条件搜索
                    Logger.warn("SearchBase", "条件触发 >>> actionTextChangedSearch");
                    searchKeyword(keyword);
                }
                lastInputTime = System.currentTimeMillis();
                scheduleSearch(lastInputTime);
            }
        }
    }

    /**
     * UI初始化
     */
    protected void initHeaderViews(View root) {
        mEmptyView = ViewFinder.findView(root, R.id.search_common_no_result);
        noResultTextView = ViewFinder.findView(root, R.id.search_main_no_results_tv);
        ViewFinder.findView(root, R.id.search_no_result_feedback_lay).setVisibility(View.GONE);
        progressView = ViewFinder.findView(root, R.id.searching_progress);

        // Created here and attached by initListView, so initHeaderViews must run first; a click
        // passes currentPage to selectFilter.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fag_common_item_footer_more, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFilter(currentPage);
            }
        });
        /* 绑定筛选相关 */
        filterLayout = ViewFinder.findView(root, R.id.search_filter_lay);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        filterTag1 = ViewFinder.findView(root, R.id.search_filter_condition_tag1);
        filterTag2 = ViewFinder.findView(root, R.id.search_filter_condition_tag2);
        filterTag3 = ViewFinder.findView(root, R.id.search_filter_condition_tag3);
        filterArrow = ViewFinder.findView(root, R.id.search_btn_filter_arrow);
    }

    /**
     * 初始化ListView
     *
     * @param root 跟View
     */
    protected void initListView(View root) {
        mListView = ViewFinder.findView(root, R.id.search_listview);
        mListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    protected void onFilterCreated() {

    }

    /**
     * 显示筛选弹出框
     */
    protected void showFilterPopup() {
        // Created on the first tap and reused afterwards; onFilterCreated runs once, after the
        // radio click listener is set, so subclasses configure the popup there.
        if (filterPopup == null) {
            filterPopup = new SearchFilterPopup(getActivity());
            filterPopup.setRadioClickListener(this);
            onFilterCreated();
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The arrow shows its closed image while the popup is open and switches back
                    // here when it dismisses.
                    filterArrow.setImageResource(R.drawable.search_btn_screen_open_normal);
                }
            });
        }
        filterArrow.setImageResource(R.drawable.search_btn_screen_close_normal);
        filterPopup.showAt(filterLayout);
    }

    /**
     * 筛选条件点击监听
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // A tab that becomes visible with a keyword searches only when the provider's keyword is
        // empty or different; without a provider nothing happens.
        if (isVisibleToUser && !TextUtils.isEmpty(keyword)) {
            if (keywordProvider == null) {
                return;
            }
            String key = keywordProvider.getKeyword();
            if (TextUtils.isEmpty(key) || !key.equals(keyword)) {
                searchKeyword(keyword);
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.fag_search_in_group_tab_common;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so initData and the init steps run once per fragment
        // instance, even when the pager asks for the view again.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), null);
            initData();
            initHeaderViews(contentView);
            initListView(contentView);
        }
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the search state but keeps groupId. A search still pending afterwards cannot
        // fire, because lastInputTime is 0 and no longer matches its timestamp.
        resetState();
    }

    protected void resetState() {
        keyword = "";
        searchMode = 1;
        extraCondition = "";
        senderId = "";
        senderName = "";
        lastInputTime = 0;
    }
}
