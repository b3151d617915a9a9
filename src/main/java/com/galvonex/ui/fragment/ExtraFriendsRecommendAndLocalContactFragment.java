/*
 * Shows the user's phone contacts with invite buttons, below a header that carries a search box, a
 * recommendation title and a divider, again working through ExtFriendRecommendPresenter. The
 * presenter is started with its tip flag on, just after a loading dialog is shown. It fills
 * contactList through showGroups and drives the set...Enabled callbacks, which here switch the
 * title layout, title text, empty-result footer, divider and footer section on or off. An invite
 * tap passes the contact to presenter.showDetail, and this fragment's showDetail marks the contact
 * with a matching id and redraws.
 */
package com.galvonex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.domain.ExtContact;
import com.galvonex.contact.adapter.ContactListAdapter;
import com.galvonex.ui.contract.OrgSelectView;
import com.galvonex.ui.view2.UserGroupView;
import com.galvonex.ui.presenter.ExtFriendRecommendPresenter;

import java.util.ArrayList;
import java.util.List;

public class ExtraFriendsRecommendAndLocalContactFragment extends KDBaseFragment implements UserGroupView {

    private IndexableListView listView;

    EditText searchEdit;
    ImageView clearButton;
    TextView searchButton;

    ContactListAdapter adapter;

    /**
     * 页面加载控件
     */
    private LoadMoreView pageLoader;
    /**
     * Incremented by hideEmpty. Unlike on the recommendation-only screen, a refresh here does not
     * reset it.
     */
    private int pageNo = 2;
    /**
     * Set through setRefreshEnabled; while it is true, the scroll listener returns early.
     */
    private boolean loadingDisabled = false;
    private List<ExtContact> recommendList;
    /**
     * Backing list shared with ContactListAdapter. showGroups and showDetail change it in place
     * and then notify the adapter.
     */
    private List<PhoneContact> contactList;
    private OrgSelectView presenter;

    LinearLayout recommendTitleLayout;

    private View headerView;
    private LinearLayout recommendContainer;
    private void initAdapter() {
        contactList = new ArrayList<>();
        adapter = new ContactListAdapter(mActivity, contactList);
        listView.setAdapter(adapter);
    }

    private void initPresenter() {
        presenter = new ExtFriendRecommendPresenter(mActivity);
        presenter.setCallback(this);
        presenter.setTipVisible(true);
        // A loading dialog with empty text is shown just before the presenter starts.
        LoadingDialogHelper.getInstance().showDialog(mActivity,"");
        presenter.start();

    }


    private void initListView() {
        listView = (IndexableListView) mActivity.findViewById(R.id.mListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(false);
        // pageLoader gets its first state in initFooterView, so that step must run after this one.
        pageLoader = new LoadMoreView(mActivity);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which sends an empty query to
                // the presenter.
                searchEdit.setText("");
            }
        });

        adapter.setOnInviteClickListener(new ContactListAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick(int position) {
                // The position is used directly as a contactList index, with no header offset. A
                // lookup happens only for a non-negative position on a non-empty list.
                if (position>=0&&!contactList.isEmpty()){
                    PhoneContact contact = contactList.get(position);
                    if (contact!=null){
                        presenter.showDetail(contact);
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = searchEdit.getText().toString();
                if (value != null && value.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString().trim();
                // The search text goes to the presenter with false as the second flag, whereas the
                // recommendation-only fragment passes true.
                presenter.updateStatus(value, false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!SessionConfig.isNetworkAvailable() ||loadingDisabled|| pageLoader.getState() == LoadMoreView.LoadState.Loading || pageLoader.getState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                        && listView.getCount() >= 20) {
                }
            }
        });
    }

    LinearLayout nullFooterLayout;
    /**
     * Inflates the same recommendation header layout and keeps references to the title layout,
     * title text, divider and footer section, whose visibility the presenter's callbacks switch
     * later. Unlike the recommendation-only screen, it does not hide them here.
     */
    private void initHeaderView() {
        recommendList = new ArrayList<ExtContact>();
        headerView = ((LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.extfriend_recommend_header, null);
        footerMainLayout = (LinearLayout)headerView.findViewById(R.id.ll_contact_footerview_main);
        recommendContainer = (LinearLayout)headerView.findViewById(R.id.ll_recommend_container);
        recommendTitleView = (TextView)headerView.findViewById(R.id.tv_recommend_title);
        searchButton = (TextView)headerView.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText)headerView.findViewById(R.id.txtSearchedit);
        clearButton = (ImageView)headerView.findViewById(R.id.search_header_clear);
        recommendTitleLayout = (LinearLayout)headerView.findViewById(R.id.recommend_contact_title);
        dividerView = (ImageView)headerView.findViewById(R.id.recommend_contact_divider);
        listView.addHeaderView(headerView);
    }

    ImageView dividerView;

    TextView recommendTitleView;


    private void initFooterView(){
        if (mActivity != null) {
            footerView = ((LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.recommend_contact_null_footer, null);
            nullFooterLayout = (LinearLayout)footerView.findViewById(R.id.ll_recommend_contact_null);
            // The empty-result footer starts hidden, and setSearchEnabled shows it when the
            // presenter asks.
            nullFooterLayout.setVisibility(View.GONE);
            // The footer is added before setAdapter runs in onViewCreated, matching the order
            // older ListView versions require.
            listView.addFooterView(footerView);
            pageLoader.setState(LoadMoreView.LoadState.Idle);
        }
    }

    View footerView;
    private LinearLayout footerMainLayout;

    // Fragment lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_extrafriend_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must exist before the header and footer are attached, the footer step needs
        // pageLoader from initListView, and bindListeners needs the adapter and presenter already
        // created.
        initListView();
        initHeaderView();
        initFooterView();
        initAdapter();
        initPresenter();
        bindListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == 1) {
            boolean isNeedRefresh = data.getBooleanExtra("result_back_is_need_refresh_prv_activity", false);
            if(isNeedRefresh) {
                // Only the presenter is reset; pageNo and the loader state keep their values.
                presenter.onReset();
            }
        }
    }

    @Override
    public void showEmpty() {
        pageLoader.setState(LoadMoreView.LoadState.Loading);
    }

    @Override
    public void hideEmpty() {
        pageLoader.setState(LoadMoreView.LoadState.Idle);
        pageNo++;
    }

    @Override
    public void showLoadError() {
        pageLoader.setState(LoadMoreView.LoadState.TheEnd);
    }

    @Override
    public void showUsers(List<ExtContact> data) {
    }

    @Override
    public void showGroups(List<PhoneContact> data) {
        // Null data leaves the current rows untouched. Otherwise the shared list's contents are
        // replaced in place so the adapter sees them.
        if (data!=null&&contactList!=null){
            contactList.clear();
            contactList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDetail(PhoneContact contact) {
        if (contact!=null&&contactList!=null){
            for (int i=0;i<contactList.size();i++){
                // Only the first contact whose id equals the given one gets inviteStauts set to 5.
                // The adapter redraws whether or not a match was found.
                if (contactList.get(i).getId().equals(contact.getId())){
                    contactList.get(i).inviteStauts = 5;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setConfirmEnabled(boolean recommendTitleNeedShow) {
        // This callback shows or hides recommendTitleLayout according to the presenter's flag.
        if (recommendTitleNeedShow){
            recommendTitleLayout.setVisibility(View.VISIBLE);
        } else {
            recommendTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectAllEnabled(boolean localTitleNeedShow) {
        if (localTitleNeedShow){
            // This callback shows or hides only the title text, separately from the layout around
            // it.
            recommendTitleView.setVisibility(View.VISIBLE);
        } else {
            recommendTitleView.setVisibility(View.GONE);
        }
    }



    @Override
    public void setSearchEnabled(boolean footerIsShow) {
        if (footerIsShow){
            // This callback shows the empty-result footer, which is hidden at creation.
            nullFooterLayout.setVisibility(View.VISIBLE);
        } else {
            nullFooterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean dividerIsShow) {
        if (dividerIsShow){
            // This callback shows or hides the divider below the recommendation area.
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRefreshEnabled(boolean loadingDisabled) {
        this.loadingDisabled = loadingDisabled;
        // Besides storing the flag, every call makes the header's footer section visible, whatever
        // the value passed.
        footerMainLayout.setVisibility(View.VISIBLE);
    }

}
