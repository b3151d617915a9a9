/*
 * Shows a customer search screen that switches between a panel of past keywords and a paged result
 * list as the user types. Text edits, the Enter key, scrolling to the end of the list and taps on
 * history entries feed the keyword and a page number to a ContactPickContract presenter. The
 * presenter answers through the View2 callbacks below, which fill the lists, set the footer's load
 * state and choose which panel is visible. The page field is shared between these paths: every
 * edit resets it to 1, and each load-more increments it before the request. Views must exist
 * before the adapters are built, and the presenter is created last.
 */
package com.galvonex.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.SearchKeyword;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.domain.CustomerInfo;
import com.galvonex.ui.adapter.CrmContactAdapter;
import com.galvonex.ui.contract.ContactPickContract;
import com.galvonex.search.all.history.SearchHistoryAdapter;
import com.galvonex.ui.presenter.ContactListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view, and also receives clicks from the cancel and clear-history
 * buttons through onClick.
 */
public class CrmCustomerSearchActivity extends SwipeBackActivity implements View.OnClickListener, ContactPickContract.View2 {
    private TextView clearHistoryButton;
    /**
     * Backing list for the result adapter; it is created once in initResultList and refilled in
     * place by showContacts, so item clicks index the same rows the adapter was given.
     */
    List<CustomerInfo> customers = null;
    /**
     * Keyword history handed to the history adapter; its whole contents are replaced by
     * showRecent.
     */
    List<SearchKeyword> histories = null;
    CrmContactAdapter customerAdapter;
    private RecyclerView.LayoutManager layoutManager;
    RecyclerView resultList;
    private LoadMoreView footer;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Adapter position of the last visible result row, refreshed on every scroll so that the idle
     * check in the scroll listener can tell whether the end was reached.
     */
    private int lastVisiblePosition;
    /**
     * One-based page of results last requested; reset to 1 on every text edit and incremented
     * before each load-more request.
     */
    private int page = 1;
    private View historyLayout;
    private RecyclerView historyRecycler;
    private SearchHistoryAdapter historyAdapter;
    private ContactPickContract.Presenter presenter;
    TextView noResultView;

    /**
     * Order matters here: initResultList needs resultList and footer from initViews, and the
     * presenter comes last so that any View2 callback its first loadData triggers finds the lists
     * and adapters already built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_crmcustomer_search);
        initViews();
        initResultList();
        initListeners();
        initPresenter();
    }

    private void initResultList() {
        customers = new ArrayList<>();
        histories = new ArrayList<>();
        // Both callbacks ignore negative positions and an empty list before indexing customers.
        customerAdapter = new CrmContactAdapter(customers, new CrmContactAdapter.OnContactActionListener() {
            @Override
            public void onItemClick(int position) {
                if (position < 0 || customers.isEmpty()) {
                    return;
                }
                TrackUtils.reportSimple("contact_customer_search_click");
                CustomerInfo customer = customers.get(position);
                String lid = customer.appId;
                String param = customer.urlParam;
                // A row without an appId is still tracked as clicked but opens nothing; otherwise
                // the light app is launched with the row's urlParam.
                if (!StringUtils2.isEmpty(lid)) {
                    LightAppLauncher.openAppOrUrl(CrmCustomerSearchActivity.this, lid, param);
                }
            }

            @Override
            public void onActionClick(int position) {
                if (position < 0 || customers.isEmpty()) {
                    return;
                }
                TrackUtils.reportSimple("contact_customer_search_follow_button_click");
                CustomerInfo customer = customers.get(position);
                // The follow action passes the customer and its row position to the presenter;
                // nothing changes locally here.
                presenter.selectItem(customer, position);
            }
        });
        resultList.setAdapter(customerAdapter);
        // The load-more footer is wrapped in a full-width frame centered in its parent before
        // being attached as the adapter's footer.
        FrameLayout layout = new FrameLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.setLayoutParams(lp);
        layout.addView(footer.getView());
        customerAdapter.setFooterView(layout);
    }

    private void initListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the untrimmed text, so a field holding only spaces still counts as
                // non-empty here and shows the result list.
                String keyword = searchEdit.getText().toString();
                page = 1;
                if (null != keyword && keyword.length() > 0) {
                    historyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                } else {
                    historyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed here, unlike in onTextChanged: typing two spaces shows the result list
                // above but sends an empty keyword, and the empty branch then also asks the
                // presenter to reload its initial data.
                String trim = s.toString().trim();
                page = 1;
                // Every edit restarts at page 1 with false as the last argument, whereas the
                // scroll listener passes true when it fetches further pages.
                presenter.setItemState(trim, page, false);
                if (StringUtils2.isEmpty(trim)) {
                    presenter.loadData();
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so a single press does not search a second time
                // on its key-up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The keyword is sent untrimmed, unlike in the text watcher.
                    String trim = searchEdit.getText().toString();
                    presenter.filterByKeyword(trim);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the key event to the field's default handling.
                return false;
            }
        });
    }

    /**
     * ContactListPresenter receives the activity both as a constructor argument and through
     * attachView; loadData then requests the initial data.
     */
    private void initPresenter() {
        presenter = new ContactListPresenter(this);
        presenter.attachView(this);
        presenter.loadData();
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        // The search button is relabelled as cancel, and onClick finishes the activity when it is
        // tapped.
        searchButton.setText(R.string.btn_cancel);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        historyLayout = findViewById(R.id.search_history_layout);
        // History is set up as soon as its container is found, before the result list views are
        // looked up.
        initHistory();
        clearHistoryButton = (TextView) findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(this);
        resultList = (RecyclerView) findViewById(R.id.search_listview);
        noResultView = (TextView) findViewById(R.id.search_customer_noresult);
        addItemDivider();

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(layoutManager);

        // The footer is created here, before initResultList wraps it for the adapter.
        footer = new LoadMoreView(this);
        footer.setTextColor(getResources().getColor(R.color.fc2));

        // Needs resultList, so it runs after the list has been found.
        addScrollListener();
    }

    private LoadMoreView.LoadState getLoadState() {
        return footer.getState();
    }

    private void addItemDivider() {
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // A single drawable instance draws every divider; only its bounds move between rows.
            Drawable mDivider = getResources().getDrawable(R.drawable.bg_listview_diver);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves the divider's intrinsic height below each row so the divider has room
                // to be drawn.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }


            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                // Stops one short of the child count, so no divider is drawn below the last
                // attached child.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Bounds span the child's width including its margins, and the top starts at
                    // the child's bottom plus its bottom margin: a child with bottom 200, bottom
                    // margin 4 and a 2 px divider gets top 204 and bottom 206.
                    int left = child.getLeft() - params.leftMargin;
                    int right = child.getRight() + params.rightMargin
                            + mDivider.getIntrinsicWidth();
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        };
        resultList.addItemDecoration(itemDecoration);
    }

    private void addScrollListener() {
        resultList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No new page is requested while one is loading or after the presenter has
                // reported the end.
                if (getLoadState() == LoadMoreView.LoadState.Loading
                        || getLoadState() == LoadMoreView.LoadState.TheEnd) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                // Turns the count into the last adapter position: with 20 items, itemCount becomes
                // 19, and a request fires only once lastVisiblePosition is 19.
                --itemCount;
                // Requires attached children and an idle scroll, so a fling through the end
                // triggers one request after it settles.
                if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition == itemCount) {
                    String keyword = searchEdit.getText().toString();
                    // page is incremented before the call, for example from 1 to 2 on the first
                    // load-more, and the keyword is sent untrimmed.
                    presenter.setItemState(keyword, ++page, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initViews installs a LinearLayoutManager on this list.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = lm.findLastVisibleItemPosition();
            }
        });
    }

    private void initHistory() {
        historyRecycler = (RecyclerView) findViewById(R.id.search_history_recycler);
        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setOnHistoryClickListener(new SearchHistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onItemClick(View view) {
                TrackUtils.reportSimple("contact_customer_search_history_click");
                // Each history item view carries its keyword as a String tag under
                // search_history_item; the setText below triggers the text watcher, which switches
                // to results and restarts at page 1.
                String keyword = ((String) view.getTag(R.id.search_history_item)).trim();
                searchEdit.setText(keyword);
                // Places the cursor after the inserted keyword.
                searchEdit.setSelection(keyword.length());
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setHasFixedSize(true);
        // History entries are laid out in four vertical staggered columns; auto-measure lets the
        // recycler size itself to its content.
        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        slm.setAutoMeasureEnabled(true);
        historyRecycler.setLayoutManager(slm);
    }

    @Override
    public void showPopup(LoadMoreView.LoadState state) {
        // The footer's state drives the scroll listener's early return, since Loading and TheEnd
        // both block further page requests.
        footer.setState(state);
        if (state == LoadMoreView.LoadState.TheEnd) {
            // Only TheEnd changes the footer text; other states keep whatever text the footer
            // already shows.
            footer.setTextResource(R.string.data_load_finish);
        }
    }

    @Override
    public void showRecent(List<SearchKeyword> keywords) {
        // A null or empty answer is ignored, so the history already shown stays on screen.
        if (null == keywords || keywords.size() <= 0) {
            return;
        }

        histories.clear();
        histories.addAll(keywords);
        historyAdapter.setData(histories);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void showContacts(List<CustomerInfo> items) {
        // Null is ignored, but an empty list clears the results; each call replaces the whole
        // result set rather than appending to it.
        if (null == items) {
            return;
        }
        customers.clear();
        customers.addAll(items);
        customerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        // True shows the history panel and hides the results, false does the opposite;
        // noResultView is left untouched.
        if (visible) {
            historyLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // True shows the no-result text and hides both lists; false only hides that text and
        // leaves the lists' visibility as the other callbacks set it.
        if (refreshing) {
            noResultView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                finish();
                break;
            case R.id.clear_history:
                TrackUtils.reportSimple("contact_customer_clear_search_history_click");
                // Clearing history is handed to the presenter; this class changes the history list
                // only inside showRecent.
                presenter.clearSelection();
                break;
        }
    }
}
