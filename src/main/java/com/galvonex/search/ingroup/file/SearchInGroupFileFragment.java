/*
 * Runs the file tab of the in-group search. Every keyword or filter change goes through
 * searchKeyword, which resets paging, clears the list and sends a JSON query (word, page, count of
 * 10, groupId, senderId, time, fileExt) to the GroupSearchPresenter; the presenter answers through
 * onSearchStart, onSearchResult, onSearchEmpty or onSearchError. The time and file-type filters
 * live in the fields time and fileExt, set from radio buttons in onClick, while the uploader
 * filter uses senderId and senderName, chosen from the sender list held by GroupSearchManager or
 * from a GroupMember event. initData must run before any search so that keywordProvider exists,
 * and the EventBus registration lasts from onActivityCreated to onDetach.
 */
package com.galvonex.search.ingroup.file;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.search.SearchParam;
import com.galvonex.search.file.SearchFileAdapter;
import com.galvonex.search.file.SearchFileItemClickListener;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.file.adapter.OnAuthorSelectListener;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.search.ingroup.SearchInGroupBaseFragment;
import com.galvonex.search.ingroup.data.GroupSearchManager;
import com.galvonex.search.ingroup.model.GroupMember;
import com.galvonex.search.ingroup.SearchGroupResetEvent;
import com.galvonex.search.ingroup.presenter.GroupSearchPresenter;
import com.galvonex.search.ingroup.presenter.GroupSearchPresenterImpl;
import com.galvonex.search.ingroup.presenter.GroupSearchView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群搜索-文件
 *
 */
public class SearchInGroupFileFragment extends SearchInGroupBaseFragment implements GroupSearchView {

    /**
     * Created in initListView, so clearResults and the result callbacks depend on initListView
     * having run first.
     */
    private SearchFileAdapter fileResultAdapter;
    private FileSenderFilterAdapter senderFilterAdapter;
    /**
     * Time filter sent as "time". It is one of "4", "8", "90", "91", or empty for no filter, and
     * only a non-empty value makes refreshFilterLabels show the time tag.
     */
    private String time = "";
    /**
     * File type filter sent as "fileExt". It holds a comma list of extensions, the value starting
     * with OTHER#, or empty for no filter.
     */
    private String fileExt = "";


    /**
     * Opens the group's chat file screen with tab_position 1. The footer uses it when group files
     * are listed before any search.
     */
    private void openChatFiles() {
        Intent intent = new Intent(getActivity(), ChatFilesActivity.class);
        Bundle extars = new Bundle();
        extars.putString("extra_groupid", groupId);
        extars.putInt("tab_position", 1);
        intent.putExtras(extars);
        startActivity(intent);
    }

    /**
     * Maps a time tag to the query value and the label text. For example, tag 8 with isChecked
     * true sets time to "8" and extraCondition to the second time string, shows that string in
     * filterTag2 and searches again; isChecked false clears both values and searches again. A tag
     * other than the four listed leaves time and extraCondition as they were but still searches.
     */
    private void setTimeFilter(int tag, boolean isChecked) {

        if (isChecked) {
            TrackUtils.reportWithOptions("group_search_file_time", null, String.valueOf(tag));
            switch (tag) {
                case 4:
                    time = "4";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text1);
                    break;
                case 8:
                    time = "8";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text2);
                    break;
                case 90:
                    time = "90";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text3);
                    break;
                case 91:
                    time = "91";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text4);
                    break;
            }
            filterTag2.setText(extraCondition);
            filterTag2.setVisibility(View.VISIBLE);
            searchKeyword(keyword);
        } else {
            time = "";
            extraCondition = "";
            filterTag2.setText(extraCondition);
            filterTag2.setVisibility(View.GONE);
            searchKeyword(keyword);
        }
    }

    /**
     * Rebuilds all three filter tags from the current state, not from what is on screen. The
     * uploader tag needs both senderId and senderName, the time tag needs time, and the type tag
     * needs fileExt.
     */
    private void refreshFilterLabels() {
        if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(senderName)) {
            filterTag1.setText(senderName);
            filterTag1.setVisibility(View.VISIBLE);
        } else {
            filterTag1.setText("");
            filterTag1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(time)) {
            filterTag2.setText(extraCondition);
            filterTag2.setVisibility(View.VISIBLE);
        } else {
            filterTag2.setText("");
            filterTag2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(fileExt)) {
            // The other-types value is shown as its string resource instead of the raw query text.
            if (fileExt.startsWith("OTHER#")) {
                filterTag3.setText(SystemUtils.getString2(R.string.search_filter_file_type_text5));
            } else {
                filterTag3.setText(fileExt);
            }
            filterTag3.setVisibility(View.VISIBLE);
        } else {
            filterTag3.setText("");
            filterTag3.setVisibility(View.GONE);
        }

        // The whole tag row is hidden only when all three tags are hidden.
        if (filterTag1.getVisibility() == View.GONE &&
                filterTag2.getVisibility() == View.GONE &&
                filterTag3.getVisibility() == View.GONE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    public static SearchInGroupFileFragment newInstance() {
        return new SearchInGroupFileFragment();
    }


    private View mHeaderView;
    private SearchParam searchKeywordStore;

    /**
     * Creates the presenter with currentPage 2 and attaches this view. searchKeyword passes the
     * same currentPage again with every query.
     */
    @Override
    protected void initData() {
        currentPage = 2;
        searchKeywordStore = new SearchParam();
        //Presenter
        keywordProvider = new GroupSearchPresenterImpl(currentPage);
        setPresenter(keywordProvider);
    }

    /**
     * Ignores its argument and attaches the field keywordProvider instead, so it works only after
     * initData has assigned that field.
     */
    @Override
    public void setPresenter(GroupSearchPresenter presenter) {
        keywordProvider.attachView(this);
        keywordProvider.onStart();
    }

    /**
     * Returns to the idle state. It clears the filter state (resetState also empties time and
     * fileExt), clears the results and the popup checks, gives the presenter an empty keyword, and
     * posts SearchGroupResetEvent(0).
     */
    @Override
    protected void startSearch() {
        resetState();

        // Must come after resetState, so that refreshFilterLabels sees the emptied time and
        // fileExt and hides their tags.
        clearResults();

        if (filterPopup != null) {
            filterPopup.clearCheck();
        }
        if (null != keywordProvider) {
            keywordProvider.setKeyword("");
        }
        EventBus.getDefault().post(new SearchGroupResetEvent(0));
    }

    /**
     * Builds the uploader section only when GroupSearchManager already has senders; otherwise
     * senderFilterAdapter stays null.
     */
    private void setupSenderFilter() {
        if (GroupSearchManager.getInstance().getSenders() != null &&
                GroupSearchManager.getInstance().getSenders().size() > 0) {
            // All three values are 0, which is View.VISIBLE. This makes every filter line visible,
            // overriding the GONE that onFilterCreated set for the third line.
            int[] layoutIds = {0, 0, 0};
            filterPopup.setLineVisibility(layoutIds[0], layoutIds[1], layoutIds[2]);
            senderFilterAdapter = new FileSenderFilterAdapter();
            senderFilterAdapter.setClickListener(new OnAuthorSelectListener() {
                @Override
                public void onAuthorSelected(FilterAuthorItem item) {
                    if (item != null) {
                        TrackUtils.reportWithOptions("group_search_file_uploads", null, null);
                        //＋更多
                        if (item.sender.equals("other")) {
                            startSelectContact();
                        } else {//单选
                            // Selecting an unselected uploader filters by that uploader and marks
                            // it in GroupSearchManager. Picking a different uploader simply
                            // replaces senderId and senderName.
                            if (!item.selected) {//选中
                                senderId = item.sender;
                                senderName = item.senderName;
                                searchKeyword(keyword);
                                GroupSearchManager.getInstance().selectSender(senderId);
                            } else {//取消选中
                                GroupSearchManager.getInstance().clearSenderSelection();
                                senderId = "";
                                senderName = "";
                                // With no other filter and no keyword, removing the uploader goes
                                // back to the idle state through startSearch instead of running an
                                // empty search.
                                if (TextUtils.isEmpty(time) && TextUtils.isEmpty(fileExt) && TextUtils.isEmpty(keyword)) {
                                    startSearch();
                                } else {
                                    searchKeyword(keyword);
                                }
                            }
                        }
                        // The popup closes after any click on a non-null item, including the
                        // "other" entry.
                        filterPopup.dismiss();
                    }
                }
            });

            filterPopup.setAdapter(senderFilterAdapter);
            List<FilterAuthorItem> items = GroupSearchManager.getInstance().getSenders();
            senderFilterAdapter.setItems(items);
        }
    }

    /**
     * Expects onClick to have set fileExt already; when the button is unchecked, fileExt is
     * cleared here. Both branches end in searchKeyword, whose clearResults calls
     * refreshFilterLabels, and that call sets the final filterTag3 text.
     */
    private void setFileTypeFilter(boolean isChecked) {
        if (isChecked) {
            TrackUtils.reportWithOptions("group_search_file_type", null, fileExt);
            filterTag3.setText(fileExt);
            filterTag3.setVisibility(View.VISIBLE);
            searchKeyword(keyword);
        } else {
            fileExt = "";
            filterTag3.setText("");
            filterTag3.setVisibility(View.GONE);
            searchKeyword(keyword);
        }
    }


    /**
     * Sets three titles, shows the first two lines and hides the third, then shows rb23 to rb25
     * and labels rb21 to rb25 with the file type strings. setupSenderFilter runs last and can
     * change the line visibility again.
     */
    @Override
    protected void onFilterCreated() {
        filterPopup.setTitles(R.string.search_filter_upload_time_title_text, R.string.search_filter_file_type_title_text,
                R.string.search_filter_uploader_title_text);
        filterPopup.setLineVisibility(View.VISIBLE, View.VISIBLE, View.GONE);

        filterPopup.setRadioVisibility(R.id.search_filter_rb23, View.VISIBLE);
        filterPopup.setRadioVisibility(R.id.search_filter_rb24, View.VISIBLE);
        filterPopup.setRadioVisibility(R.id.search_filter_rb25, View.VISIBLE);

        filterPopup.setRadioTextRes(R.id.search_filter_rb21, R.string.search_filter_file_type_text1);
        filterPopup.setRadioTextRes(R.id.search_filter_rb22, R.string.search_filter_file_type_text2);
        filterPopup.setRadioTextRes(R.id.search_filter_rb23, R.string.search_filter_file_type_text3);
        filterPopup.setRadioTextRes(R.id.search_filter_rb24, R.string.search_filter_file_type_text4);
        filterPopup.setRadioTextRes(R.id.search_filter_rb25, R.string.search_filter_file_type_text5);

        setupSenderFilter();
    }

    /**
     * Adds this class's two filters to the base reset.
     */
    @Override
    protected void resetState() {
        super.resetState();
        time = "";
        fileExt = "";
    }

    /**
     * The header is removed on each state change. It is added only in isSearchDeferred, when group
     * files are listed without a search.
     */
    @Override
    public void onSearchStart() {
        progressView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.removeHeaderView(mHeaderView);
    }

    /**
     * Empties the adapter, hides the list, progress, empty view and footer, then refreshes the
     * filter tags. Every searchKeyword starts with this call.
     */
    public void clearResults() {
        fileResultAdapter.reset();
        mListView.removeHeaderView(mHeaderView);
        mListView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        noResultTextView.setText("");
        footerView.setVisibility(View.GONE);
        refreshFilterLabels();
    }

    /**
     * Always returns true. When GroupSearchManager already holds group files, they are shown under
     * the header with a footer that opens the chat file screen, and the filter row is hidden;
     * otherwise only the filter row is shown.
     */
    @Override
    public boolean isSearchDeferred() {
        List<SearchResult> searchGroupFiles = GroupSearchManager.getInstance().getGroupFiles();
        if (searchGroupFiles != null && searchGroupFiles.size() > 0) {
            filterLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            noResultTextView.setText("");
            mListView.addHeaderView(mHeaderView);
            mListView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChatFiles();
                }
            });
            fileResultAdapter.setItems(searchGroupFiles);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Only hides the progress and shows the message; earlier results stay on screen. The toast is
     * skipped when the activity is gone or finishing.
     */
    @Override
    public void onSearchError(String errorMessage, int code) {
        progressView.setVisibility(View.GONE);
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter and the item click listener share searchKeywordStore, so both see the keyword
     * set by searchKeyword or selectFilter. The listener is given search type 2.
     */
    @Override
    protected void initListView(View view) {
        super.initListView(view);

        fileResultAdapter = new SearchFileAdapter(getActivity(), searchKeywordStore);
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.search_list_header_title, null);

        mListView.setAdapter(fileResultAdapter);
        SearchFileItemClickListener fileItemClickListener = new SearchFileItemClickListener(getActivity(), fileResultAdapter, searchKeywordStore);
        fileItemClickListener.setSearchType(2);
        mListView.setOnItemClickListener(fileItemClickListener);
    }

    /**
     * Reloads the uploader list from GroupSearchManager each time the popup opens, so entries
     * added by onSelectGroupMemCallback appear.
     */
    @Override
    protected void showFilterPopup() {
        TrackUtils.reportEventOnly("group_search_file_filter");

        super.showFilterPopup();
        if (GroupSearchManager.getInstance().getSenders() != null &&
                GroupSearchManager.getInstance().getSenders().size() > 0) {
            senderFilterAdapter.setItems(GroupSearchManager.getInstance().getSenders());
        }

    }

    /**
     * Each page is appended to the existing items, so pages loaded through the footer accumulate
     * until the next searchKeyword resets them.
     */
    @Override
    public void onSearchResult(List<SearchResult> result, boolean end, int mode) {
        this.progressView.setVisibility(View.GONE);
        fileResultAdapter.appendItems(result, true);
        fileResultAdapter.notifyDataSetChanged();
        this.mListView.removeHeaderView(mHeaderView);
        this.mListView.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        if (end) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(currentPage);
                }
            });
            // Incremented after the footer listener is set. The click reads searchMode later, so
            // the next selectFilter sends the following page number, e.g. 1 becomes 2.
            searchMode++;
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * The no-results message appears only when no earlier page had items; a later page that comes
     * back empty just hides the progress and the footer. Without a keyword, the uploader name is
     * used in the message.
     */
    @Override
    public void onSearchEmpty(int mode) {
        progressView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        if (fileResultAdapter.getCount() <= 0) {
            // 没有搜索到结果
            this.mListView.setVisibility(View.GONE);
            String text;
            if (TextUtils.isEmpty(keyword)) {
                text = senderName;
            } else {
                text = keyword;
            }
            noResultTextView.setText(SystemUtils.getFormattedString(R.string.search_main_no_results_tips_format, text));
            mEmptyView.setVisibility(View.VISIBLE);
        }
        refreshFilterLabels();
    }

    /**
     * Loads another page without clearing the list. It sends the same query fields as
     * searchKeyword, but "page" comes from searchMode as already advanced by onSearchResult. When
     * offline, it only shows a toast.
     */
    @Override
    public void selectFilter(int page) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(mActivity, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }

        searchKeywordStore.setKeyWord(keyword);

        // A JSONException is only printed, so the presenter receives whatever fields were put
        // before it.
        JSONObject jo = new JSONObject();
        try {
            jo.put("word", keyword);
            jo.put("page", String.valueOf(searchMode));
            jo.put("count", String.valueOf(10));
            jo.put("groupId", groupId);
            jo.put("senderId", senderId);
            jo.put("time", time);
            jo.put("fileExt", fileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keywordProvider.search(page, keyword, jo);
    }

    /**
     * The isRegistered check keeps a repeated call from registering twice, which EventBus rejects
     * with an exception.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Radio buttons act as toggles. The view tag holds the last state: a missing tag counts as
     * unchecked, so the first click checks the button, and each later click flips it. For example,
     * tag true makes isChecked false and removes that filter.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {
            Boolean isChecked = (Boolean) v.getTag();
            if (isChecked == null) {
                isChecked = true;
            } else {
                isChecked = !isChecked;
            }
            ((RadioButton) v).setChecked(isChecked);
            v.setTag(isChecked);
            // Each time button sets its filter and unchecks the other three. Each type button sets
            // fileExt before calling setFileTypeFilter and unchecks the other four.
            switch (v.getId()) {
                case R.id.search_filter_rb11:                                //上传时间
                    setTimeFilter(4, isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb12, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb13, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb14, false);
                    break;

                case R.id.search_filter_rb12:                                //上传时间
                    setTimeFilter(8, isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb11, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb13, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb14, false);
                    break;

                case R.id.search_filter_rb13:                                //上传时间
                    setTimeFilter(90, isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb11, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb12, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb14, false);
                    break;

                case R.id.search_filter_rb14:                                //上传时间
                    setTimeFilter(91, isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb11, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb12, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb13, false);
                    break;

                case R.id.search_filter_rb21:                                //文件类型
                    fileExt = "ppt,pptx";
                    setFileTypeFilter(isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb22, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb23, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb24, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb25, false);
                    break;

                case R.id.search_filter_rb22:                                //文件类型
                    fileExt = "doc,docx";
                    setFileTypeFilter(isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb21, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb23, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb24, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb25, false);
                    break;

                case R.id.search_filter_rb23:                                //文件类型
                    fileExt = "xls,xlsx";
                    setFileTypeFilter(isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb21, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb22, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb24, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb25, false);
                    break;

                case R.id.search_filter_rb24:                                //文件类型
                    fileExt = "pdf";
                    setFileTypeFilter(isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb21, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb22, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb23, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb25, false);
                    break;

                case R.id.search_filter_rb25:                                //文件类型
                    // Its OTHER# prefix is what refreshFilterLabels checks to show the other-types
                    // label.
                    fileExt = "OTHER#FILE#TPYE";
                    setFileTypeFilter(isChecked);
                    filterPopup.setRadioChecked(R.id.search_filter_rb21, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb22, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb23, false);
                    filterPopup.setRadioChecked(R.id.search_filter_rb24, false);
                    break;

            }
            // The popup closes after any radio click, even for an id not listed above.
            filterPopup.dismiss();
        }
    }

    /**
     * Stops the presenter and unregisters from EventBus, matching the registration in
     * onActivityCreated.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        keywordProvider.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A cleared search box sends the screen back to the idle state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditClearEvent(SearchClearEvent msg) {
        startSearch();
    }

    /**
     * Priority 1 makes EventBus deliver a GroupMember here before lower-priority subscribers on
     * the same thread mode. senderId and senderName are assigned even when one of them is empty,
     * in which case only a toast follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onSelectGroupMemCallback(GroupMember eventData) {
        senderId = eventData.personId;
        senderName = eventData.name;

        if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(senderName)) {
            Toast.makeText(mActivity, R.string.search_tips_ext2, Toast.LENGTH_SHORT).show();
        } else {
            searchKeyword(keyword);
            if (GroupSearchManager.getInstance().getSenders() != null &&
                    GroupSearchManager.getInstance().getSenders().size() > 0) {
                FilterAuthorItem updateItem = new FilterAuthorItem();
                updateItem.senderName = senderName;
                updateItem.sender = senderId;
                // Puts the picked member first in the shared sender list. Below four entries the
                // list grows by one; from four entries up, the first entry is removed before the
                // insert, so 4 stays 4.
                if (GroupSearchManager.getInstance().getSenders().size() < 4) {
                    GroupSearchManager.getInstance().getSenders().add(0, updateItem);
                } else {
                    GroupSearchManager.getInstance().getSenders().remove(0);
                    GroupSearchManager.getInstance().getSenders().add(0, updateItem);
                }
                GroupSearchManager.getInstance().selectSender(senderId);
            }
        }
    }

    /**
     * Starts a fresh search. searchMode goes back to 1 and lastInputTime to 0, the results are
     * cleared, and page 1 is requested with all current filters through the presenter and
     * currentPage.
     */
    @Override
    public void searchKeyword(@NonNull String keyword) {
        searchMode = 1;//重置查询状态
        lastInputTime = 0;
        clearResults();

        searchKeywordStore.setKeyWord(keyword);//设置关键字

        JSONObject jo = new JSONObject();
        try {
            jo.put("word", keyword);
            jo.put("page", String.valueOf(searchMode));
            jo.put("count", String.valueOf(10));
            jo.put("groupId",groupId);
            jo.put("senderId", senderId);
            jo.put("time", time);
            jo.put("fileExt", fileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keywordProvider.search(currentPage, keyword, jo);
    }
}
