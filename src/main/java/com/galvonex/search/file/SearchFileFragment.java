/*
 * Runs the file search tab: it sets up and starts a SearchTask, shows results in the inherited
 * list, and lets the user narrow them through a drop-down popup with a date group, a file-type
 * group and an author list. Every filter change follows the same steps: reset the keyword state,
 * pass the new value with the presenter to the SearchFileFilterManager singleton, rebuild the
 * summary text, post tab event 0 and hide the list. The popup's radio buttons are tracked in
 * filterOptions by view id. A SearchClearEvent resets all of this, and onDetach drops the popup,
 * the options and the manager state.
 */
package com.galvonex.search.file;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.common.util.ViewFinder;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchTask;
import com.galvonex.search.all.cache.SearchAllCache;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.file.adapter.FilterAuthorAdapter;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.file.adapter.OnAuthorSelectListener;
import com.galvonex.search.file.adapter.SwipeDisabledCallback;
import com.galvonex.search.file.manager.SearchFileFilterManager;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.search.result2.SearchResultUtils;
import com.galvonex.ui.todonoticenew.category.flowlayout.FlowDragLayoutManager;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchFileFragment extends SearchBaseFragment implements View.OnClickListener {
    private View                               searchTitleLayout;
    private ImageView                          screenButton;
    private View                               searchTitleButton;
    private PopupWindow                        filterPopup;
    private TextView                           filterConditionTag;
    /**
     * Keyed by radio button view id; filled when the popup is built and read by onClick to find
     * the tapped option.
     */
    private SparseArray<SearchFileFragment.FilterOption> filterOptions     = new SparseArray<>();
    private FilterAuthorAdapter                filterAdapter;

    /**
     * Pairs a radio button with its checked state and the group it belongs to, which limits
     * exclusive selection in setFilterChecked.
     */
    class FilterOption {
        RadioButton radioButton;
        int id;
        boolean isChecked;
        //1 按日期筛选
        //2 按文件类型筛选
        int group = 1;
    }

    /**
     * Gives the chosen option isChecked and unchecks every other option in the same group, leaving
     * the other group alone; checking a file type clears any other file type but keeps a chosen
     * date range.
     */
    private void setFilterChecked(SearchFileFragment.FilterOption option, boolean isChecked) {
        if (filterOptions != null && filterOptions.size() > 0) {
            int group = option.group;
            int id = option.id;
            for (int i = 0; i < filterOptions.size(); i++) {
                SearchFileFragment.FilterOption opt = filterOptions.valueAt(i);
                if (opt != null && opt.radioButton != null && opt.group == group) {
                    if (opt.id == id) {
                        opt.isChecked = isChecked;
                        opt.radioButton.setChecked(isChecked);
                    } else {
                        opt.isChecked = false;
                        opt.radioButton.setChecked(false);
                    }
                }
            }
        }
    }

    private void showFilterPopup() {
        // The popup and its views are built only on first use; later calls reuse them, so the
        // radio buttons are registered once per popup instance.
        if (filterPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.search_main_pop_file_filter_layout, null);

            filterPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set together with setOutsideTouchable so that touches
            // outside the popup can dismiss it.
            filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            filterPopup.setOutsideTouchable(true);
            filterPopup.setContentView(view);
            filterPopup.setAnimationStyle(R.style.pop_anim_style);
            initFilterPopupViews(view);
            // However the popup closes, the screen icon goes back to its open image, undoing the
            // close image set before it is shown.
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    screenButton.setImageResource(R.drawable.search_btn_screen_open_normal);
                }
            });
            // The layout has its own outside-touch area, and tapping it also dismisses the popup.
            view.findViewById(R.id.search_pop_outside_touch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                }
            });
        }
        screenButton.setImageResource(R.drawable.search_btn_screen_close_normal);
        // Rebinds the author rows each time the popup opens.
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        filterPopup.showAsDropDown(searchTitleLayout);
    }

    private void refreshFilterCondition() {
        // The manager builds the summary from the filter values it currently holds.
        String summary = SearchFileFilterManager.getInstance().buildSummary(getActivity());
        filterConditionTag.setText(summary);
    }

    private void initFilterPopupViews(View view) {
        TextView authorTitle = ViewFinder.findView(view, R.id.search_file_autor_title);
        RelativeLayout authorLayout = ViewFinder.findView(view, R.id.rl_search_file_autor_page);
        List<FilterAuthorItem> authorSize = SearchFileFilterManager.getInstance().getAuthors();
        // Author title and list are hidden when the manager has no authors; this check runs only
        // when the popup is built.
        if (authorSize.size() <= 0) {
            authorTitle.setVisibility(View.GONE);
            authorLayout.setVisibility(View.GONE);
        }
        LinearLayout group1 = ViewFinder.findView(view, R.id.search_filter_rg1);
        LinearLayout group2 = ViewFinder.findView(view, R.id.search_filter_rg2);
        // The group numbers given here are the ones setFilterChecked compares, so the date buttons
        // and the type buttons are each exclusive only within their own group.
        initFilterGroup(group1, 1);
        initFilterGroup(group2, 2);
        RecyclerView authorRecyclerView = ViewFinder.findView(view, R.id.search_file_autor_recycler);
        authorRecyclerView.setHasFixedSize(true);
        filterAdapter = new FilterAuthorAdapter();
        filterAdapter.setItems(SearchFileFilterManager.getInstance().getAuthors());
        filterAdapter.setOnItemClickListener(new OnAuthorSelectListener() {

            @Override
            public void onAuthorSelected(FilterAuthorItem item) {
                // A tap toggles the author: an unselected one becomes the sender filter, while
                // tapping the selected one sends an empty sender id and clears the selection.
                if (item != null) {
                    // clearKeyword runs first, so the params are marked for refresh and clearing
                    // before the new sender reaches the presenter.
                    clearKeyword();
                    if (!item.selected) {
                        SearchFileFilterManager.getInstance().setSenderId(presenter, item.sender);
                        SearchFileFilterManager.getInstance().selectAuthor(item.sender);
                    } else {
                        SearchFileFilterManager.getInstance().setSenderId(presenter, "");
                        SearchFileFilterManager.getInstance().clearSelection();
                    }
                    refreshFilterCondition();
                    postTabEvent(0);
                    setListVisibility(View.GONE);
                    TrackUtils.reportWithSource("file_search_upload_name_click", autoSearch, reloadOnResume);

                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                }
            }
        });
        authorRecyclerView.setAdapter(filterAdapter);
        FlowDragLayoutManager manager = new FlowDragLayoutManager();
        authorRecyclerView.setLayoutManager(manager);

        ItemTouchHelper.Callback callback = new SwipeDisabledCallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(authorRecyclerView);
    }

    private void initTitleViews(View view) {
        searchTitleLayout = ViewFinder.findView(view, R.id.ll_search_file_title);
        searchTitleButton = ViewFinder.findView(view, R.id.search_file_title_btn);
        screenButton = ViewFinder.findView(view, R.id.search_btn_screen);
        filterConditionTag = ViewFinder.findView(view, R.id.search_filter_condition_tag);
        searchTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });
    }

    /**
     * Registers only direct RadioButton children and routes their clicks to this fragment's
     * onClick; other children are skipped, and a button whose id is already in filterOptions
     * replaces the earlier entry.
     */
    private void initFilterGroup(ViewGroup group, int groupType) {
        View v;
        int size = group.getChildCount();
        for (int i = 0; i < size; i++) {
            v = group.getChildAt(i);
            if (v instanceof RadioButton) {
                v.setOnClickListener(this);
                SearchFileFragment.FilterOption op = new SearchFileFragment.FilterOption
                        ();
                op.radioButton = (RadioButton) v;
                op.id = v.getId();
                op.isChecked = false;
                op.group = groupType;
                filterOptions.append(v.getId(), op);
            }
        }
        Logger.debug("filterPop", "mCbs size ：" + filterOptions.size());
    }

    public static SearchFileFragment newInstance(int position) {
        SearchFileFragment fragment = new SearchFileFragment();
        // The tab position is written straight into the inherited field and is not put in an
        // arguments bundle.
        fragment.mPosition = position;
        return fragment;
    }

    /**
     * The day value goes to the manager unchanged; onClick passes -1 when a date option is
     * unchecked.
     */
    private void filterByDays(int days) {
        clearKeyword();
        SearchFileFilterManager.getInstance().setTimeRange(presenter, days);
        refreshFilterCondition();
        postTabEvent(0);
        setListVisibility(View.GONE);
    }

    private void filterByFileType(String type) {
        clearKeyword();
        // Only a non-empty type is reported; the empty string that onClick sends on uncheck just
        // clears the type filter.
        if (!TextUtils.isEmpty(type)) {
            TrackUtils.reportWithSource("file_search_type_click", autoSearch, reloadOnResume);
        }
        SearchFileFilterManager.getInstance().setFileType(presenter, type);
        refreshFilterCondition();
        postTabEvent(0);
        setListVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        // Sets up a file-only search with page size and limit 10, no header or footer, and the
        // fragment's autoSearch and reloadOnResume flags, then starts the task, which reports back
        // to this fragment.
        maxRefreshCount = 2;
        searchParams = new SearchParam();
        searchParams.setPageSize(10);
        searchParams.setLimit(10);
        searchParams.setShowHeader(false);
        searchParams.setShowFooter(false);
        searchParams.setSearchFiles(true);
        searchParams.setAutoSearch(autoSearch);
        searchParams.setReloadOnResume(reloadOnResume);
        searchModel = new SearchTask(this, searchParams);
        searchModel.start();
    }

    /**
     * Tries to fill the list from results already cached by the combined search instead of
     * searching. Pages 5 and 6 are read, each cut to 10 items when the cache reports more data,
     * then removed so they are used only once. Returns true when anything was loaded.
     */
    @Override
    public boolean isSearchDeferred() {
        List<SearchResult> data = new ArrayList<>();
        List<SearchResult> kdriveChatFileList = SearchAllCache.getInstance().getResultCache().getPageList(5);
        List<SearchResult> kdriveFileList = SearchAllCache.getInstance().getResultCache().getPageList(6);
        int prevNum = 0;
        if (kdriveChatFileList != null) {
            int size = kdriveChatFileList.size();
            if (size > 0) {
                if (SearchAllCache.getInstance().hasMoreData(5)) {
                    kdriveChatFileList = SearchResultUtils.limitList(kdriveChatFileList, 10);
                }
                data.addAll(kdriveChatFileList);
                SearchAllCache.getInstance().getResultCache().removePage(5);
                // Counts the page-5 items loaded; with 10 of them, the list later selects position
                // 10 if the current type is 6.
                prevNum = kdriveChatFileList.size();
            }
        }
        if (kdriveFileList != null && kdriveFileList.size() > 0) {
            if (SearchAllCache.getInstance().hasMoreData(6)) {
                kdriveFileList = SearchResultUtils.limitList(kdriveFileList, 10);
            }
            data.addAll(kdriveFileList);
            SearchAllCache.getInstance().getResultCache().removePage(6);
        }

        boolean hasData = false;
        if (data.size() > 0) {
            Logger.debug("asos", "载入前置数据 ：" + data.size() + "条");
            // Sorting uses SearchResult's natural order, so the merged list does not keep the
            // page-5-then-page-6 order.
            Collections.sort(data);

            adapter.reset();
            adapter.appendItems(data, true);
            setListVisibility(View.VISIBLE);
            if (SearchAllCache.getInstance().getCurrentType() == 6) {
                mListView.setSelection(prevNum);
                // Resetting the type to -1 makes this scroll happen only once.
                SearchAllCache.getInstance().setCurrentType(-1);
            }
            searchModel.markAllLoading();
            hasData = true;
        }
        return hasData;
    }

    @Override
    protected void clearKeyword() {
        super.clearKeyword();
        if (searchParams != null) {
            searchParams.setNeedRefresh(true);
            searchParams.setNeedClear(true);
            if (presenter != null) {
                presenter.setSearchModel(searchParams);
                if (adapter != null) {
                    adapter.setSearchParams(searchParams);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fag_search_tab_file;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check stops a second registration if this runs again for the same instance, since
        // EventBus refuses duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearFlagEvent(SearchClearEvent event) {
        clearView();
        clearKeyword();
        for (int i = 0; i < filterOptions.size(); i++) {
            filterOptions.valueAt(i).isChecked = false;
            RadioButton radioButton = filterOptions.valueAt(i).radioButton;
            if (radioButton != null) {
                radioButton.setChecked(false);
            }
        }
        searchModel.reload();
        if (rootView != null) {
            screenButton.setImageResource(R.drawable.search_btn_screen_open_normal);
        }
        if (adapter != null) {
            adapter.reset();
        }
        filterConditionTag.setText("");
        SearchFileFilterManager.getInstance().clear();
    }

    @Override
    public void onClick(View v) {
        // Clicks from views that are not registered radio buttons are ignored.
        SearchFileFragment.FilterOption option = filterOptions.get(v.getId());
        if (!(v instanceof RadioButton) || option == null) {
            return;
        }
        boolean check;

        // A tap toggles the option, so tapping the active option again removes that filter.
        if (!option.isChecked) {
            check = true;
        } else {
            check = false;
        }
        setFilterChecked(option, check);
        // A file-type button sends its extension list when checked and an empty string when
        // unchecked. A date button sends its day value and logs a tracking event when checked, and
        // -1 when unchecked.
        switch (v.getId()) {
            case R.id.search_filter_rb21:
                if (check) {
                    filterByFileType("ppt,pptx");
                } else {
                    filterByFileType("");
                }
                break;
            case R.id.search_filter_rb22:
                if (check) {
                    filterByFileType("doc,docx");
                } else {
                    filterByFileType("");
                }
                break;
            case R.id.search_filter_rb23:
                if (check) {
                    filterByFileType("xls,xlsx");
                } else {
                    filterByFileType("");
                }
                break;
            case R.id.search_filter_rb24:
                if (check) {
                    filterByFileType("pdf");
                } else {
                    filterByFileType("");
                }
                break;
            case R.id.search_filter_rb25:
                if (check) {
                    filterByFileType("OTHER#FILE#TPYE");
                } else {
                    filterByFileType("");
                }
                break;
            case R.id.search_filter_last_week:
                if (check) {
                    filterByDays(4);
                    TrackUtils.reportWithSource("file_search_within_seven_days_click",
                            autoSearch, reloadOnResume);
                } else {
                    filterByDays(-1);
                }
                break;
            case R.id.search_filter_last_month:
                if (check) {
                    filterByDays(8);
                    TrackUtils.reportWithSource("file_search_within_thirty_days_click",
                            autoSearch, reloadOnResume);
                } else {
                    filterByDays(-1);
                }
                break;
            case R.id.search_filter_last_three_month:
                if (check) {
                    filterByDays(90);
                    TrackUtils.reportWithSource("file_search_within_ninety_days_click",
                            autoSearch, reloadOnResume);
                } else {
                    filterByDays(-1);
                }
                break;
            case R.id.search_filter_before_three_month:
                if (check) {
                    filterByDays(91);
                    TrackUtils.reportWithSource("file_search_ninety_days_click", autoSearch, reloadOnResume);
                } else {
                    filterByDays(-1);
                }
                break;
        }

        // The popup closes after any handled option tap.
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Views are built only once; later calls return the retained rootView. initData runs
            // first, so searchParams and the task exist before the rest of the setup.
            rootView = inflater.inflate(getLayoutId(), null);
            initData();
            initEmptyViews(rootView);
            initListView(rootView);
            addFeedbackFooter();
            initTitleViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // The popup is dropped and the options are cleared, so the next showFilterPopup builds a
        // new popup and registers its buttons again.
        super.onDetach();
        EventBus.getDefault().unregister(this);
        filterPopup = null;
        SearchFileFilterManager.getInstance().clear();
        filterOptions.clear();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reacts only while the tab is visible: an emptied search box resets the screen icon.
        if (userVisible) {
            if (TextUtils.isEmpty(s)) {
                screenButton.setImageResource(R.drawable.search_btn_screen_open_normal);
            }
        }
    }

    @Override
    public void searchKeyword(@NonNull String keyword) {
        // The keyword is stored before clearKeyword hands these params to the presenter. It is
        // also copied into the manager's params, and applyParams sends the keyword and filters
        // together.
        searchParams.setKeyWord(keyword);
        clearKeyword();
        SearchFileFilterManager.getInstance().getParams().keyWord = keyword;
        SearchFileFilterManager.getInstance().applyParams(presenter);
    }
}
