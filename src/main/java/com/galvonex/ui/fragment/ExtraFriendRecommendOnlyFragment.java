/*
 * Shows a searchable list of recommended external contacts and lets the user open, long-press or
 * act on each one, with the data work handed to ExtFriendRecommendPresenter. The presenter gets
 * this fragment as its UserGroupView callback. It fills rows through showUsers and moves
 * pageLoader between Loading, Idle and TheEnd through showEmpty, hideEmpty and showLoadError. The
 * scroll listener reads that state and pageNo to ask for the next page, so callbacks and scrolling
 * form one paging loop. Rows sit below a single inflated header holding the search box, so list
 * positions are shifted by the header count before indexing recommendList.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view2.IndexableListView;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.ExtContact;
import com.galvonex.ui.adapter.RecommendFriendAdapter2;
import com.galvonex.ui.contract.OrgSelectView;
import com.galvonex.ui.view2.UserGroupView;
import com.galvonex.ui.presenter.ExtFriendRecommendPresenter;

import java.util.ArrayList;
import java.util.List;

public class ExtraFriendRecommendOnlyFragment extends KDBaseFragment implements UserGroupView {

    private IndexableListView listView;

    EditText searchEdit;
    ImageView clearButton;
    TextView searchButton;
    LinearLayout recommendContainer;
    LinearLayout footerMainLayout;

    RecommendFriendAdapter2 adapter;

    /**
     * 页面加载控件
     */
    private LoadMoreView pageLoader;
    /**
     * Next page number passed to presenter.showStatus. It starts at 2, rises by one in each
     * hideEmpty, and returns to 2 when the profile screen asks for a refresh.
     */
    private int pageNo = 2;
    private boolean loadingDisabled = false;
    /**
     * The same list object is handed to the adapter in initAdapter, so showUsers changes it in
     * place rather than replacing it, keeping the adapter pointed at the live rows.
     */
    private List<ExtContact> recommendList;
    private OrgSelectView presenter;

    LinearLayout recommendTitleLayout;

    private View headerView;

    private void initAdapter() {
        recommendList = new ArrayList<ExtContact>();
        adapter = new RecommendFriendAdapter2(mActivity, recommendList);
        listView.setAdapter(adapter);
    }

    private void initPresenter() {
        presenter = new ExtFriendRecommendPresenter(mActivity);
        presenter.setTipVisible(false);
        presenter.setCallback(this);
        // The callback is set before start, so anything the presenter reports from start reaches
        // this fragment.
        presenter.start();
    }

    private void initListView() {
        // The list is looked up through mActivity, and the header, adapter and listener steps all
        // depend on this field being set first.
        listView = (IndexableListView) mActivity.findViewById(R.id.mListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(false);
        pageLoader = new LoadMoreView(mActivity);
        // Idle lets the scroll listener request pages, while Loading and TheEnd make it return
        // early.
        pageLoader.setState(LoadMoreView.LoadState.Idle);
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
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = searchEdit.getText().toString();
                // The clear icon shows while the box holds any character, including spaces,
                // because this check does not trim the way afterTextChanged does.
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
                // The trimmed text goes to the presenter on every edit. This screen passes true as
                // the second argument, while the local-contact fragment passes false.
                presenter.updateStatus(value, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on the search header row are ignored.
                    if (view != headerView) {
                        if (position >= 0 && recommendList != null && !recommendList.isEmpty()) {
                            int headerCount = listView.getHeaderViewsCount();
                            // Converts the list position to a recommendList index. For example,
                            // with one header, position 1 gives index 0 and the header itself
                            // would give a negative index, which is skipped.
                            int index = position - headerCount;
                            if (index >= 0) {
                                ExtContact item = recommendList.get(index);
                                // The first open marks the recommendation as read and redraws at
                                // once, so its unread look clears before the profile opens.
                                if (!item.isRead()) {
                                    item.setRead(true);
                                    adapter.notifyDataSetChanged();
                                }
                                if (item != null) {
                                    Person person =new Person();
                                    // The profile id is the recommended user id with
                                    // ServerConfig.extSuffix appended, which marks the person as
                                    // an external contact for the profile screen.
                                    person.id=item.getUserId()+ ServerConfig.extSuffix;
                                    person.name=item.getName();
                                    person.defaultPhone=item.getPhone();
                                    int status = item.getStatus();
                                    // Status 2 opens the profile with its bottom bar, and any
                                    // other status opens it without. Both use request code 1,
                                    // which onActivityResult checks.
                                    if (status == 2) {
                                        IntentHelper.openUserInfoWithBottom(ExtraFriendRecommendOnlyFragment.this, person, 1);
                                    } else {
                                        IntentHelper.openUserInfoFragmentNoBottom(ExtraFriendRecommendOnlyFragment.this, person, 1);
                                    }
                                }
                            }
                        }
                    }
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The long press only opens a confirmation dialog. The cancel button gets no
                // listener, and only the confirm button calls the presenter.
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(mActivity, "", getString(R.string.extfriend_recommend_delete_confirm),
                        getString(R.string.extfriend_recommend_cancel), null,
                        getString(R.string.extfriend_recommend_confirm),  new DialogUtils.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                if (view != headerView) {
                                    if (position >= 0 && recommendList != null && !recommendList.isEmpty()) {
                                        int headerCount = listView.getHeaderViewsCount();
                                        // Uses the same header-adjusted index as the click handler
                                        // before passing it to presenter.setTabCount.
                                        int index = position - headerCount;
                                        if (index >= 0) {
                                            presenter.setTabCount(index);
                                        }
                                    }
                                }
                            }
                        }, true, false);

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No page is requested while offline, while a request is marked as loading, or
                // after the loader has reached TheEnd.
                if (!SessionConfig.isNetworkAvailable() || pageLoader.getState() == LoadMoreView.LoadState.Loading || pageLoader.getState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }
                // Fires when the last row is visible, the list holds more than header and footer
                // rows, and there are at least 20 rows. For example, one header plus 20 items
                // gives totalItemCount 21; with firstVisibleItem 14 and 7 visible rows, 21 >= 21,
                // so page pageNo is requested.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                        && listView.getCount() >= 20) {
                    //加载更多
                    presenter.showStatus(CurrentUser.get().getUserId(), pageNo);
                }
            }
        });

        // Taps on buttons inside a row arrive with the position reported by the adapter and are
        // passed on unchanged, without the header subtraction the list listeners apply.
        adapter.setActionListener(new RecommendFriendAdapter2.OnRecommendActionListener() {
            @Override
            public void onAddClick(final int position) {
                presenter.setSelectedTab(position);
            }

            @Override
            public void onAcceptClick(int position){
                presenter.setMaxCount(position);
            }
        });
    }

    private void initHeaderView() {
        headerView = ((LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.extfriend_recommend_header, null);
        // Inside the header, the search button, recommendation title and footer section are
        // hidden, leaving the search box and clear icon as laid out.
        footerMainLayout = (LinearLayout)headerView.findViewById(R.id.ll_contact_footerview_main);
        recommendContainer = (LinearLayout)headerView.findViewById(R.id.ll_recommend_container);

        searchButton = (TextView)headerView.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText)headerView.findViewById(R.id.txtSearchedit);
        clearButton = (ImageView)headerView.findViewById(R.id.search_header_clear);
        recommendTitleLayout = (LinearLayout)headerView.findViewById(R.id.recommend_contact_title);
        recommendTitleLayout.setVisibility(View.GONE);
        footerMainLayout.setVisibility(View.GONE);
        // The header is added before initAdapter calls setAdapter, which is the order older
        // ListView versions require for header views.
        listView.addHeaderView(headerView);
    }

    // Fragment lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_extrafriend_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. The list must exist before the header is attached and the adapter
        // set, and bindListeners needs the adapter, presenter and header widgets already created.
        initListView();
        initHeaderView();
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
        // Only an OK result from the request-code-1 profile screens that carries the refresh flag
        // restarts paging. It resets pageNo to 2, returns the loader to Idle and resets the
        // presenter.
        if(resultCode == Activity.RESULT_OK && requestCode == 1) {
            boolean isNeedRefresh = data.getBooleanExtra("result_back_is_need_refresh_prv_activity", false);
            if(isNeedRefresh) {
                pageNo = 2;
                pageLoader.setState(LoadMoreView.LoadState.Idle);
                presenter.onReset();
            }
        }
    }

    @Override
    public void showEmpty() {
        // Loading makes onScroll skip requests until hideEmpty or showLoadError changes the state.
        pageLoader.setState(LoadMoreView.LoadState.Loading);
    }

    @Override
    public void hideEmpty() {
        pageLoader.setState(LoadMoreView.LoadState.Idle);
        // pageNo advances only here, so the next scroll asks for the page after the one just
        // handled.
        pageNo++;
    }

    /**
     * The end state stops all further page requests until the next refresh.
     */
    @Override
    public void showLoadError() {
        pageLoader.setState(LoadMoreView.LoadState.TheEnd);
    }

    @Override
    public void showUsers(List<ExtContact> data) {
       // Null data leaves the current rows untouched. Otherwise the shared list's contents are
       // replaced and the adapter redraws.
       if (data!=null&&recommendList!=null){
           recommendList.clear();
           recommendList.addAll(data);
           adapter.notifyDataSetChanged();
       }
    }

    /**
     * The local-contact and visibility callbacks below do nothing on this recommendation-only
     * screen.
     */
    @Override
    public void showGroups(List<PhoneContact> data) {
    }

    @Override
    public void showDetail(PhoneContact contact) {
    }

    @Override
    public void setConfirmEnabled(boolean recommendTitleNeedShow) {
    }

    @Override
    public void setSelectAllEnabled(boolean localTitleNeedShow) {

    }

    @Override
    public void setSearchEnabled(boolean footerIsShow) {
    }

    @Override
    public void setLoadMoreEnabled(boolean dividerIsShow) {
    }

    @Override
    public void setRefreshEnabled(boolean loadingDisabled) {
        this.loadingDisabled = loadingDisabled;
    }

}
