/*
 * Searches for places near a location the caller passes in, loads further result pages as the list
 * scrolls, and returns the tapped place to the caller. onCreate wires things in a fixed order: the
 * searcher, the views, the load-more footer, the listeners, and finally initData, which needs the
 * list and footer to exist already. Typing or pressing the keyboard action resets to page 1 and
 * calls searchPoi. The searcher's callbacks replace the shown list, set the footer state and
 * refresh the adapter. The scroll listener reads that footer state and poiCount to decide whether
 * to call loadNextPage.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LocationListAdapter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.LoadMoreView.LoadState;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.locate.LocationFetcher;
import com.galvonex.checkin.locate.LocationFetcher.LocationListener;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends SwipeBackActivity {

    private EditText searchEdit; // 输入的文字

    private TextView searchButton; // 搜索button

    private TextView noLocationView; // 没有位置的view

    private ImageView clearButton; // 清空text

    private LoadMoreView loadMoreView;

    private ListView resultListView;

    private LocationFetcher poiSearcher;

    private LocationListAdapter locationAdapter;

    private KDLocation originLocation; // 原始选中的位置

    /**
     * Position of the selected row. It starts at 0 and is reapplied to the adapter after every
     * result.
     */
    private int index = 0;

    private String keyWord = ""; // 搜索的keyword

    private int pageIndex = 1; // 当前页码

    private int pageSize = 10; // 每页个数

    /**
     * With pageSize 10 and prefetch 3, the next page is requested once the last visible position
     * is within 7 rows of totalItemCount.
     */
    private int prefetchCount = 3; // 滑动到底部，预取页个数

    /**
     * Total reported by the last result. Before any result it is 0, so the scroll check adapter
     * count 0 >= 0 blocks paging.
     */
    private int poiCount = 0;

    private void initSearcher() {
        poiSearcher = new LocationFetcher(this, new LocationListener() {

            @Override
            public void onResult(int total, final List<KDLocation> poiList, int type) {
                // Results can arrive while the activity is finishing; they are dropped then.
                if (!ActivityUtils.isActivityFinishing(SearchLocationActivity.this)) {
                    poiCount = total;
                    // The list is replaced with poiList as given, and the adapter is handed that
                    // same list below.
                    locations = poiList;
                    if (type == 0) {
                        loadMoreView.setState(LoadState.Idle);
                        // With type 0 the footer goes Idle unless the returned rows already cover
                        // the total; for example, total 8 with 8 rows marks TheEnd, which stops
                        // scroll paging.
                        if (locations != null && locations.size() >= poiCount) {
                            loadMoreView.setText(getString(R.string.ext_155));
                            loadMoreView.setState(LoadState.TheEnd);
                        }
                    } else if (type == 1) {
                        // With type 1, any non-empty list marks the footer TheEnd, so scrolling
                        // never requests more.
                        if (locations != null && !locations.isEmpty()) {
                            loadMoreView.setText(getString(R.string.ext_155));
                            loadMoreView.setState(LoadState.TheEnd);
                        }
                    }
                    resultListView.setVisibility(View.VISIBLE);
                    noLocationView.setVisibility(View.GONE);
                    locationAdapter.setLocations(locations);
                    locationAdapter.setSelectedIndex(index);
                }
            }

            @Override
            public void onError(int err, String message, int type) {
                if (!ActivityUtils.isActivityFinishing(SearchLocationActivity.this)) {
                    // On any error the footer is set to TheEnd, which stops scroll paging until
                    // searchPoi sets Loading again.
                    loadMoreView.setState(LoadState.TheEnd);
                    if (type == 0) {
                        loadMoreView.setText(getString(R.string.ext_155));
                    } else if (type == 1) {
                        // With type 1 the list is hidden and the no-location view is shown
                        // instead.
                        loadMoreView.setText("");
                        resultListView.setVisibility(View.GONE);
                        noLocationView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLocationError(int errCode, String msg, int type) {
            }


        });
    }

    /**
     * Starts non-null so onItemClick's size check works before the first result arrives.
     */
    private List<KDLocation> locations = new ArrayList<>();

    private void initData() {
        originLocation = (KDLocation) getIntent().getSerializableExtra("search_location_key");
        locationAdapter = new LocationListAdapter(this);
        locationAdapter.setSelectedIndex(index);
        // The footer is attached once, before setAdapter, and is not selectable, so taps on it
        // never reach onItemClick.
        if (resultListView.getFooterViewsCount() <= 0) {
            resultListView.addFooterView(loadMoreView.getView(), null, false);
        }
        resultListView.setAdapter(locationAdapter);
    }

    private void loadNextPage() {
        loadMoreView.setState(LoadState.Loading);
        // The page number is advanced before the request, and that request shows no loading
        // indicator.
        pageIndex++;
        searchPoi(originLocation, false);
    }

    private void searchPoi(KDLocation mapLocation, boolean showLoading) {
        // An empty keyword only shows a toast; no request is sent and the footer state stays as it
        // is.
        if (StringUtils2.isEmpty(keyWord)) {
            ToastUtils.showShortToast(SearchLocationActivity.this, getString(R.string.ext_154));
        } else {
            loadMoreView.setState(LoadState.Loading);
            poiSearcher.getNearAddresses(mapLocation, keyWord, pageIndex, pageSize, showLoading);
        }
    }

    public void findViews() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        // The header button is relabeled as cancel and simply closes the screen without a result.
        searchButton.setText(R.string.btn_cancel);
        resultListView = (ListView) findViewById(R.id.search_location_lv);
        noLocationView = (TextView) findViewById(R.id.tv_no_location);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
    }

    public void initLoadMoreView() {
        loadMoreView = new LoadMoreView(this);
        loadMoreView.setTextColor(getResources().getColor(R.color.fc2));
    }

    public void setListeners() {
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the result rows, such as the footer, are ignored.
                if (position < locations.size()) {
                    index = position;
                    locationAdapter.setSelectedIndex(position);
                    // 收起输入键盘
                    ActivityUtils.hideKeyboard(SearchLocationActivity.this);
                    returnResult(locations.get(position));
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchLocationActivity.this.finish();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action, whatever its actionId, starts a fresh page-1 search and
                // consumes the event.
                keyWord = searchEdit.getText().toString();
                pageIndex = 1;
                searchPoi(originLocation, true);
                // 收起输入键盘
                ActivityUtils.hideKeyboard(SearchLocationActivity.this);
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change with content starts a new page-1 search. Clearing the text
                // only hides the clear button and leaves the old results on screen.
                String s0 = searchEdit.getText().toString();
                if (s0 != null && s0.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    keyWord = searchEdit.getText().toString();
                    pageIndex = 1;
                    searchPoi(originLocation, true);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides the clear button.
                searchEdit.setText("");
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No paging while the network is unavailable.
                if (!SessionConfig.isNetworkAvailable()) {
                    return;
                } else {
                    // Loading or TheEnd blocks paging, so at most one page request is in flight at
                    // a time.
                    if (loadMoreView.getState() == LoadState.Loading
                            || loadMoreView.getState() == LoadState.TheEnd) {
                        return;
                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount - (pageSize - prefetchCount)
                            && totalItemCount != 0 && (totalItemCount == resultListView.getHeaderViewsCount()
                            + resultListView.getFooterViewsCount())) {
                        // When only header and footer rows exist there are no results to page
                        // from.
                        return;
                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount - (pageSize - prefetchCount)
                            && totalItemCount != 0 && (totalItemCount != resultListView.getHeaderViewsCount()
                            + resultListView.getFooterViewsCount())) {
                        // Stops once the adapter holds as many rows as the reported total.
                        if (locationAdapter.getCount() >= poiCount) {
                            return;
                        }
                        loadNextPage();
                    }
                }
            }
        });
    }

    public void returnResult(KDLocation location) {
        Intent intent = new Intent();
        // The caller reads the chosen place under this key; RESULT_OK is set only on this path.
        intent.putExtra("search_location_forresult_key", location);
        setResult(RESULT_OK, intent);
        SearchLocationActivity.this.finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The title bar is hidden because the layout supplies its own search header.
        this.titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_location);
        initTitleBar(this);
        // The searcher has to exist before the listeners, since text changes call it.
        initSearcher();
        findViews();
        initLoadMoreView();
        setListeners();
        initData();

    }
}
