/*
 * Runs chat-message searches inside one group and shows the hits through ChatRecordAdapter, acting
 * as the view side of GroupSearchPresenter. searchKeyword and selectFilter pack the word, page,
 * page size 10, group, sender and date bounds into a JSONObject for the presenter, which answers
 * through onSearchStart, onSearchResult, onSearchEmpty or onSearchError. A filter popup toggles a
 * time range and a sender; both write the shared startDate, endDate, senderId and senderName
 * fields and start a fresh search, and the filter tags are rebuilt from those fields. Sender picks
 * and clear requests arrive as EventBus events while registered between onActivityCreated and
 * onDetach.
 */
package com.galvonex.search.ingroup.chatrecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchResult;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.common.util.DateHelper;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.search.home.event.SearchClearEvent;
import com.galvonex.search.ingroup.SearchInGroupBaseFragment;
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

public class SearchInGroupChatFragment extends SearchInGroupBaseFragment implements GroupSearchView {

    private ChatRecordAdapter chatAdapter;
    /**
     * Date bounds sent with every search; empty means no time filter, and "*" marks an open end
     * set by applyTimeFilter.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Last member picked through the member picker; kept so the popup can label rb21 with it and
     * rb21 can reapply it after being unchecked.
     */
    private GroupMember senderMember;

    public static SearchInGroupChatFragment newInstance() {
        return new SearchInGroupChatFragment();
    }

    /**
     * The sender tag needs both id and name, the time tag both dates; e.g. the seven-day filter
     * sets startDate to a date and endDate to "*", both non-empty, so the tag shows
     * extraCondition. The layout hides only when neither tag is visible.
     */
    private void refreshFilterViews() {
        // 对过滤选项进行显示/隐藏
        // 是否显示选择人的过滤
        if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(senderName)) {
            filterTag1.setText("");
            filterTag1.setVisibility(View.GONE);
        } else {
            filterTag1.setText(senderName);
            filterTag1.setVisibility(View.VISIBLE);
        }

        // 是否显示选择时间的过滤
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            filterTag2.setText("");
            filterTag2.setVisibility(View.GONE);
        } else {
            filterTag2.setText(extraCondition);
            filterTag2.setVisibility(View.VISIBLE);
        }

        // 是否显示过滤时的显示
        if (filterTag1.getVisibility() == View.GONE && filterTag2.getVisibility() == View.GONE) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // setPresenter ignores its argument and works on keywordProvider, so the field must be
        // assigned before the call.
        currentPage = 1;
        keywordProvider = new GroupSearchPresenterImpl(currentPage);
        setPresenter(keywordProvider);
    }

    @Override
    public void setPresenter(GroupSearchPresenter presenter) {
        keywordProvider.attachView(this);
        keywordProvider.onStart();
    }

    /**
     * Returns the screen to its idle state rather than querying: filters and results cleared,
     * popup radios unchecked, the presenter's keyword emptied and a SearchGroupResetEvent(0)
     * posted.
     */
    @Override
    protected void startSearch() {
        resetState();
        clearResults();
        if (null != filterPopup) {
            filterPopup.clearCheck();
        }
        if (keywordProvider != null) {
            keywordProvider.setKeyword("");
        }
        EventBus.getDefault().post(new SearchGroupResetEvent(0));
    }

    @Override
    protected void onFilterCreated() {
        // Only the time line starts visible; rb23 and rb24 are INVISIBLE so they keep their place
        // in the row, and rb22 is relabelled and loses its background because tapping it opens the
        // member picker.
        filterPopup.setTitles(R.string.search_filter_time_title_text, R.string.search_filter_sender_title_text, 0);
        filterPopup.setLineVisibility(View.VISIBLE, View.GONE, View.GONE);
        filterPopup.setRadioVisibility(R.id.search_filter_rb23, View.INVISIBLE);
        filterPopup.setRadioVisibility(R.id.search_filter_rb24, View.INVISIBLE);
        filterPopup.setRadioTextRes(R.id.search_filter_rb22, R.string.search_filter_other_text);
        filterPopup.getRadioButton(R.id.search_filter_rb22).setBackgroundDrawable(null);
    }

    @Override
    protected void resetState() {
        // Clearing the dates makes the next refreshFilterViews hide the time tag.
        super.resetState();
        startDate = "";
        endDate = "";
    }

    @Override
    public void onSearchStart() {
        progressView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Runs at the start of every searchKeyword, so each new query starts from an empty list with
     * tags rebuilt from the current fields.
     */
    public void clearResults() {
        chatAdapter.clearAllData();
        mListView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        noResultTextView.setText("");
        footerView.setVisibility(View.GONE);
        refreshFilterViews();
    }

    @Override
    public void onSearchError(String errorMessage, int type) {
        progressView.setVisibility(View.GONE);
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
        }
        // searchMode is the page sent as "page". It is raised in onSearchResult when more pages
        // remain and kept here on error, so the same page is requested again.
    }

    @Override
    protected void initListView(View view) {
        super.initListView(view);
        // A tapped hit opens ChatActivity for this group at the message id;
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ChatActivity in the task by finishing
        // the activities above it.
        chatAdapter = new ChatRecordAdapter(getActivity(), new ChatRecordAdapter.OnMessageClickListener() {
            @Override
            public void onMessageClick(SearchResult searchResult) {
                TrackUtils.reportEventOnly("group_search_message_success");
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                String msgId = searchResult.message.msgId;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("groupId", groupId);
                intent.putExtra("msgId", msgId);
                startActivity(intent);
            }
        });
        mListView.setAdapter(chatAdapter);
    }

    @Override
    protected void showFilterPopup() {
        TrackUtils.reportEventOnly("group_search_message_filter");
        super.showFilterPopup();

        // 若发送人名称不为空，则显示选择发送人的视图，否则就隐藏
        String displayName = senderMember != null ? senderMember.name : senderName;
        if (!TextUtils.isEmpty(displayName)) {
            filterPopup.setRadioText(R.id.search_filter_rb21, displayName);
            filterPopup.setLineVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
            if (!TextUtils.isEmpty(senderId)) {
                filterPopup.setRadioChecked(R.id.search_filter_rb21, true);
            } else {
                filterPopup.setRadioChecked(R.id.search_filter_rb21, false);
            }
            filterPopup.setRadioChecked(R.id.search_filter_rb22, false);
        } else {
            filterPopup.setLineVisibility(View.VISIBLE, View.GONE, View.GONE);
        }
    }

    @Override
    public void onSearchResult(List<SearchResult> results, boolean isLoadMore, int type) {
        progressView.setVisibility(View.GONE);
        chatAdapter.addMessages(results);
        chatAdapter.notifyDataSetChanged();
        mListView.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        // isLoadMore means more pages remain: the footer shows and searchMode moves on, so the
        // next selectFilter call asks for the following page.
        if (isLoadMore) {
            footerView.setVisibility(View.VISIBLE);
            searchMode++;
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchEmpty(int type) {
        progressView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        // An empty later page keeps the hits already shown; the no-result text appears only when
        // nothing is loaded, naming the keyword or, without one, the sender name.
        if (chatAdapter.getCount() <= 0) {
            mListView.setVisibility(View.GONE);
            String keyword2 = !TextUtils.isEmpty(keyword) ? keyword : senderName;
            noResultTextView.setText(SystemUtils.getFormattedString(R.string.search_main_no_results_tips_format,
                    keyword2));
            mEmptyView.setVisibility(View.VISIBLE);
        }
        refreshFilterViews();
    }

    @Override
    public void selectFilter(int type) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(mActivity, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // 无关键词但已选择发送人时，按发送人搜索
        String word = keyword;
        if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(senderId)) {
            word = "ALL#TEG#BY#SENDER";
        }

        // Unlike searchKeyword this keeps the current searchMode as the page and forwards type to
        // the presenter. A JSONException is only printed, keeping whatever fields were put before
        // it.
        JSONObject object = new JSONObject();
        try {
            object.put("word", word);
            object.put("page", String.valueOf(searchMode));
            object.put("count", String.valueOf(10));
            object.put("groupId", groupId);
            object.put("senderId", senderId);
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keywordProvider.search(type, word, object);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof RadioButton)) {
            return;
        }

        // A RadioButton cannot be unchecked by tapping, so the toggle state lives in the view tag:
        // no tag counts as unchecked, so the first tap gives TRUE, the next FALSE, and so on.
        Boolean checked = (Boolean) v.getTag();
        checked = (checked == null ? Boolean.TRUE : !checked);
        RadioButton radioButton = (RadioButton) v;
        radioButton.setChecked(checked);
        v.setTag(checked);

        switch (v.getId()) {
            case R.id.search_filter_rb11:// 按时间过滤:七天内
                applyTimeFilter(4, checked);

                // The time options are exclusive, so picking one unchecks the other three.
                filterPopup.setRadioChecked(R.id.search_filter_rb12, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb13, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb14, Boolean.FALSE);
                break;
            case R.id.search_filter_rb12:// 按时间过滤:三十天内
                applyTimeFilter(8, checked);

                filterPopup.setRadioChecked(R.id.search_filter_rb11, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb13, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb14, Boolean.FALSE);
                break;
            case R.id.search_filter_rb13:// 按时间过滤:最近三个月内
                applyTimeFilter(90, checked);

                filterPopup.setRadioChecked(R.id.search_filter_rb11, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb12, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb14, Boolean.FALSE);
                break;
            case R.id.search_filter_rb14:// 按时间过滤:三个月前
                applyTimeFilter(91, checked);

                filterPopup.setRadioChecked(R.id.search_filter_rb11, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb12, Boolean.FALSE);
                filterPopup.setRadioChecked(R.id.search_filter_rb13, Boolean.FALSE);
                break;
            case R.id.search_filter_rb21:// 按发送人过滤
                // Checking rb21 before any member was picked returns without dismissing the popup;
                // otherwise the stored member becomes the sender filter for the current keyword.
                if (checked) {
                    if (senderMember == null) {
                        return;
                    }
                    senderId = senderMember.personId;
                    senderName = senderMember.name;
                    searchKeyword(keyword);
                } else {
                    // Dropping the sender with no keyword leaves nothing to search, so the screen
                    // is reset through startSearch instead.
                    senderId = "";
                    senderName = "";
                    if (TextUtils.isEmpty(keyword)) {
                        startSearch();
                    } else {
                        searchKeyword(keyword);
                    }
                }
                filterPopup.dismiss();
                break;
            case R.id.search_filter_rb22:// 打开选人界面
                TrackUtils.reportWithOptions("group_search_message_sender", null, null);
                startSelectContact();
                break;
        }
        filterPopup.dismiss();
    }

    /**
     * Codes pick the range: for 4, startDate is the current date moved by -7 steps of 86400000 ms
     * (one day) and endDate "*"; 8 and 90 use -30 and -90 the same way; 91 flips it, with
     * startDate "*" and endDate 90 days back. Other codes leave the dates and extraCondition
     * unchanged. Both branches end in searchKeyword, whose clearResults recomputes the tags from
     * these fields.
     */
    private void applyTimeFilter(int days, boolean checked) {
        String currentDate = DateHelper.getCurrentDateString();
        if (checked) {
            TrackUtils.reportWithOptions("group_search_message_time", null, String.valueOf(days));
            switch (days) {
                case 4:
                    startDate = DateHelper.offsetDate(currentDate, -7L, 86400000);
                    endDate = "*";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text1);
                    break;
                case 8:
                    startDate = DateHelper.offsetDate(currentDate, -30L, 86400000);
                    endDate = "*";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text2);
                    break;
                case 90:
                    startDate = DateHelper.offsetDate(currentDate, -90L, 86400000);
                    endDate = "*";
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text3);
                    break;
                case 91:
                    startDate = "*";
                    endDate = DateHelper.offsetDate(currentDate, -90L, 86400000);
                    extraCondition = SystemUtils.getString2(R.string.search_filter_time_text4);
                    break;
            }
            filterTag2.setText(extraCondition);
            filterTag2.setVisibility(View.VISIBLE);
            searchKeyword(keyword);
        } else {
            startDate = "";
            endDate = "";
            extraCondition = "";
            filterTag2.setText(extraCondition);
            filterTag2.setVisibility(View.GONE);
            searchKeyword(keyword);
        }
    }

    @Override
    public void onDetach() {
        // Pairs with onStart in setPresenter and the register in onActivityCreated.
        super.onDetach();
        keywordProvider.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A clear request from the search box resets this screen through startSearch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditClearEvent(SearchClearEvent event) {
        startSearch();
    }

    /**
     * Priority 1 delivers the picked GroupMember here before lower-priority main-thread
     * subscribers. The member is stored for the popup, and the search uses the sender placeholder
     * word, so a typed keyword is not part of this query; a missing id or name shows a toast
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onSelectGroupMemCallback(GroupMember member) {
        senderMember = member;
        senderId = member.personId;
        senderName = member.name;
        if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(senderName)) {
            searchKeyword("ALL#TEG#BY#SENDER");
        } else {
            Toast.makeText(mActivity, R.string.search_tips_ext2, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void searchKeyword(@NonNull String keyword) {
        // searchMode goes back to 1 so the page counter raised by onSearchResult starts over for
        // the new query.
        searchMode = 1;
        lastInputTime = 0;
        if (TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(senderId)) {
            keyword = "ALL#TEG#BY#SENDER";
        }
        clearResults();
        // Same fields as in selectFilter, with the page fixed at 1.
        JSONObject object = new JSONObject();
        try {
            object.put("word", keyword);
            object.put("page", String.valueOf(searchMode));
            object.put("count", String.valueOf(10));
            object.put("groupId", groupId);
            object.put("senderId", senderId);
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keywordProvider.search(currentPage, keyword, object);
    }
}
