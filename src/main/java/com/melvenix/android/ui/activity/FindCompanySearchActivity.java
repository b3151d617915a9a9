/*
 * Runs a company search screen. The user submits a keyword with the keyboard search action or
 * Enter, and loadCompanies sends a paged SearchNetworksRequest of PAGESIZE items. The results go
 * into companyList, which CompanySearchAdapter shows, with a LoadMoreView footer under the list.
 * Scrolling to the bottom asks for the next page with the stored keyword and offset. The footer
 * state (Loading, Idle, TheEnd) decides whether another page may be requested. When the screen is
 * opened from the create-or-join flow, a first search that fails or comes back empty opens company
 * creation with the keyword and closes this screen instead of showing the no-result view.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CompanySearchAdapter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.LoadMoreView.LoadState;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.SearchNetworksRequest;

import java.util.ArrayList;
import java.util.List;

public class FindCompanySearchActivity extends SwipeBackActivity {

    private EditText searchEdit;
    private TextView cancelBtn;
    private ListView listView;
    private List<CompanyNetwork> companyList;
    private LoadMoreView loadMoreFooter;
    private CompanySearchAdapter companySearchAdapter;
    private View nullResultView;
    private TextView createTipsView;
    private ImageView clearBtn;
    private LinearLayout bottomSearchLayout;
    private Button confirmBtn;

    //初始搜索值
    private String initialSearchValue;

    /**
     * Serves three purposes: the count sent with each request, the result size below which the
     * footer is set to TheEnd, and the minimum list count before scrolling triggers another page.
     */
    private int PAGESIZE = 20;
    /**
     * Id returned by executeAsync for the latest search, or -1 before any search. It is passed to
     * RequestManager.setTimeout before each new request and again in onDestroy.
     */
    private long requestId = -1;
    /**
     * The last submitted keyword, not the live text in the field. Load-more and the create tip use
     * this value, so typing without submitting changes neither.
     */
    private String keyword = null;
    /**
     * Begin offset for the next request. It is reset to 0 for a new search and grows by PAGESIZE
     * after each non-empty page. Example: after a first page of 20, the next load-more request
     * begins at 20.
     */
    private int mCurrentIndex = 0;
    /**
     * Comes from the intent. It is compared in onCreate to decide on an automatic first search,
     * and passed through when a result is opened.
     */
    private String fromWhere = null;

    //是否来自创建或加入企业
    private boolean isFromCreateOrJoin = false;

    /**
     * Shared by the no-result create tip and the cancel button, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.find_company_search_tips_null_create:
                    TrackUtils.reportSimple("band_find_create");
                    TrackUtils.reportInviteCompanyCreateType("搜索无结果");
                    // Uses the last submitted keyword as the proposed company name.
                    IntentHelper.openCreateEnterpriseWithName(FindCompanySearchActivity.this, keyword);
                    break;
                case R.id.searchBtn:
                    finish();
                    break;
            }
        }
    };

    /**
     * Must run before the check in onCreate, which reads fromWhere and initialSearchValue.
     */
    private void initIntentData() {
        fromWhere = getIntent().getStringExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE");
        initialSearchValue = getIntent().getStringExtra("company_search_values");

        isFromCreateOrJoin = getIntent().getBooleanExtra("intent_is_from_create_or_join_enterprise", false);
    }

    private void bindListeners() {
        createTipsView.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the footer sits at position companyList.size().
                // This bound makes taps on the footer do nothing.
                if (position < companyList.size()) {
                    CompanyNetwork companyNetwork = companyList.get(position);
                    if (null != companyNetwork) {
                        IntentHelper.openCompanyIntroduce(FindCompanySearchActivity.this, companyNetwork, 2, fromWhere);
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A page is requested only when all of these hold: the network is up; no load is
                // running and the end has not been reached; the last row is visible; the list has
                // rows beyond the header and footer views; and getCount, which includes the
                // footer, is at least PAGESIZE. Example: 20 results plus the footer gives 21, so
                // loading starts.
                if (SessionConfig.isNetworkAvailable()
                        && loadMoreFooter.getState() != LoadState.Loading
                        && loadMoreFooter.getState() != LoadState.TheEnd
                        && (firstVisibleItem + visibleItemCount) >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                        && listView.getCount() >= PAGESIZE) {
                    // Reuses the stored keyword, so paging continues the submitted search even if
                    // the field was edited.
                    loadCompanies(keyword, true);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts the keyboard's search action or a hardware Enter key. The event can be
                // null for keyboard actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The text is trimmed, and loadCompanies ignores an empty result.
                    loadCompanies(searchEdit.getText().toString().trim(), false);
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field has text.
                String temp = searchEdit.getText().toString();
                if (temp != null && temp.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; the current results stay in the list.
                searchEdit.setText("");
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the raw field text, untrimmed and possibly unsubmitted, as the new company
                // name.
                IntentHelper.openCreateEnterpriseWithName(FindCompanySearchActivity.this, searchEdit.getText().toString());
            }
        });
    }

    /**
     * Must run before bindListeners, which attaches listeners to these views.
     */
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.find_company_search_hint);
        cancelBtn = (TextView) findViewById(R.id.searchBtn);
        cancelBtn.setText(R.string.btn_cancel);
        cancelBtn.setVisibility(View.VISIBLE);

        clearBtn = (ImageView) findViewById(R.id.search_header_clear);
        bottomSearchLayout = (LinearLayout) findViewById(R.id.ll_bottom_search);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);

        nullResultView = findViewById(R.id.find_company_search_null);
        createTipsView = (TextView) findViewById(R.id.find_company_search_tips_null_create);
        listView = (ListView) findViewById(R.id.find_company_search_listview);
        // The footer is added before setAdapter, and it counts in getCount and getFooterViewsCount
        // for the scroll check.
        loadMoreFooter = new LoadMoreView(this);
        listView.addFooterView(loadMoreFooter.getView());

        companyList = new ArrayList<CompanyNetwork>();
        companySearchAdapter = new CompanySearchAdapter(this, companyList);
        listView.setAdapter(companySearchAdapter);
    }

    /**
     * Starts one page request. For a new search it clears the list and resets the offset to 0; for
     * load-more it keeps both. The callback then updates the list, footer state, the no-result
     * view and the bottom layout.
     */
    private void loadCompanies(String keyword, final boolean isLoadMore) {

        // A null or empty keyword returns before any state changes.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // A new search empties the list at once so old results are not shown while the request
        // runs.
        if (!isLoadMore) {
            companyList.clear();
            companySearchAdapter.notifyDataSetChanged();
        }

        nullResultView.setVisibility(View.GONE);

        RequestManager.getInstance().setTimeout(requestId);
        // Stores the keyword in the field, which the scroll listener and the callbacks read later.
        this.keyword = keyword;
        companySearchAdapter.setKeyword(this.keyword);
        ActivityUtils.hideKeyboard(this);
        // Setting Loading makes onScroll skip further requests until a callback changes the state.
        loadMoreFooter.setState(LoadState.Loading);
        SearchNetworksRequest searchRequest = new SearchNetworksRequest(new NetworkResponse2.RequestCallback<List<CompanyNetwork>>() {
            @Override
            protected void onError(NetworkException error) {
                // A failed new search ends with an empty list, footer TheEnd, and the no-result
                // view shown unless in the create-or-join flow. A failed load-more only returns
                // the footer to Idle, so the next scroll can retry.
                if (!isLoadMore) {
                    companyList.clear();
                    companySearchAdapter.notifyDataSetChanged();
                    loadMoreFooter.setState(LoadState.TheEnd);
                    if (isFromCreateOrJoin) {
                        nullResultView.setVisibility(View.GONE);
                    } else {
                        nullResultView.setVisibility(View.VISIBLE);
                    }
                    bottomSearchLayout.setVisibility(View.GONE);

                } else {
                    loadMoreFooter.setState(LoadState.Idle);
                }

                // Applies to the create-or-join flow only: a failed first search hands the keyword
                // to company creation and closes this screen.
                if (!isLoadMore && isFromCreateOrJoin) {
                    IntentHelper.openCreateEnterpriseWithName(FindCompanySearchActivity.this, FindCompanySearchActivity.this.keyword);
                    finish();
                }
            }

            @Override
            protected void onSuccess(List<CompanyNetwork> result) {
                if (null != result && !result.isEmpty()) {
                    nullResultView.setVisibility(View.GONE);
                    bottomSearchLayout.setVisibility(View.VISIBLE);
                    if (!isLoadMore) {
                        companyList.clear();
                    }

                    // Advances by PAGESIZE, not by result.size(). A short page sets TheEnd, so no
                    // further offset is requested after it.
                    mCurrentIndex += PAGESIZE;

                    companyList.addAll(result);
                    companySearchAdapter.notifyDataSetChanged();

                    // Example: 20 results leave the footer Idle for another page; 7 results set
                    // TheEnd.
                    if (result.size() < PAGESIZE) {
                        loadMoreFooter.setState(LoadState.TheEnd);
                    } else {
                        loadMoreFooter.setState(LoadState.Idle);
                    }
                } else {
                    // A null or empty result for a new search shows the no-result state, or, in
                    // the create-or-join flow, goes to creation as the error path does.
                    if (!isLoadMore) {
                        if (isFromCreateOrJoin) {
                            nullResultView.setVisibility(View.GONE);
                        } else {
                            nullResultView.setVisibility(View.VISIBLE);
                        }
                        bottomSearchLayout.setVisibility(View.GONE);
                    }
                    loadMoreFooter.setState(LoadState.Idle);

                    if (!isLoadMore && isFromCreateOrJoin) {
                        IntentHelper.openCreateEnterpriseWithName(FindCompanySearchActivity.this, FindCompanySearchActivity.this.keyword);
                        finish();
                    }
                }
            }
        });

        // The reset happens after the callback is built but before setBegin, the only place the
        // offset is read.
        if(!isLoadMore){
            mCurrentIndex = 0;
        }

        searchRequest.setKeywords(this.keyword);
        searchRequest.setBegin(mCurrentIndex);
        searchRequest.setCount(PAGESIZE);
        // The returned id replaces requestId and is used for the next setTimeout call.
        requestId = RequestManager.getInstance().executeAsync(searchRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_company_search);
        initTitleBar(this);
        initIntentData();
        initViews();
        bindListeners();

        // The automatic search runs only for this caller value and a non-empty initial value.
        if(fromWhere.equals("company_details_from_createenterpreise_first")){

            if(!StringUtils2.isEmpty(initialSearchValue)){
                searchEdit.setText(initialSearchValue);
                // Places the cursor after the prefilled text.
                searchEdit.setSelection(initialSearchValue.length());
                loadCompanies(searchEdit.getText().toString().trim(), false);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the last request id to the request manager as the screen closes.
        RequestManager.getInstance().setTimeout(requestId);
    }

}
