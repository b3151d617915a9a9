/*
 * Lets the user type a keyword, searches points of interest with the AMap PoiSearch service inside
 * the city of the location passed in, and returns the tapped result to the caller. Every non-empty
 * edit and every editor action starts a new asynchronous search, and onPoiSearched drops any
 * response whose query is not the latest stored in poiQuery. Accepted results are filtered, stored
 * in poiList and shown through the adapter, with a footer that shows the load state and an empty
 * view when nothing matches. A LocationFetcher listener handles paged results in a separate way,
 * keeping only those within 500 metres of the starting location.
 */
package com.galvonex.checkin.selectlocation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LocationListAdapter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.locate.LocationFetcher;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天选择位置搜索界面
 *
 */
public class ChatSelectLocationSearchActivity extends SwipeBackActivity
        implements PoiSearch.OnPoiSearchListener {
    private TextView searchButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView emptyView;
    private LocationListAdapter adapter;
    private ListView listView;
    /**
     * Read once from the launching intent; it supplies the search city and is the centre passed to
     * every search, so a null value means no search is sent.
     */
    private KDLocation currentLocation;
    /**
     * Position of the selected row, pushed to the adapter after each refresh.
     */
    private int index = 0;
    private LocationFetcher poiLoader;
    // PoiSearch参数
    private PoiSearch poiSearch;
    /**
     * The latest query sent; onPoiSearched compares each result's query against it.
     */
    private PoiSearch.Query poiQuery;

    private String keyWord = "";

    /**
     * With scrollThreshold, sets how near the end a scroll must come before loading more: the
     * trigger point is pageSize minus scrollThreshold, that is 7 rows, before the last row.
     */
    private int pageSize = 10;
    private int scrollThreshold = 3;

    private LoadMoreView loadMoreFooter;
    /**
     * Total number of results known for the current search; the scroll listener loads more only
     * while the adapter holds fewer rows than this.
     */
    private int poiCount = 0;
    /**
     * Rows currently shown; the item click handler indexes into it, so it must match what the
     * adapter holds.
     */
    private List<KDLocation> poiList = new ArrayList<>();

    /*
     * POI获取
     */
    private void initPoiLoader() {
        poiLoader = new LocationFetcher(this, new LocationFetcher.LocationListener() {
            @Override
            public void onLocationError(int errCode, String msg, int flag) {

            }

            @Override
            public void onError(int errCode, String msg, int flag) {
                // Callbacks can arrive after the screen closes, so views are left alone once it is
                // finishing.
                if (ActivityUtils.isActivityFinishing(ChatSelectLocationSearchActivity.this)) {
                    return;
                }
                loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                // Flag 0 marks a load-more request, so rows already shown stay and only the footer
                // changes; flag 1 replaces the list with the empty view.
                if (flag == 0) {
                    loadMoreFooter.setText(getString(R.string.ext_155));
                } else if (flag == 1) {
                    loadMoreFooter.setText("");
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(int total, List<KDLocation> poiitems, int flag) {
                if (ActivityUtils.isActivityFinishing(ChatSelectLocationSearchActivity.this)) {
                    return;
                }
                // poiCount keeps the total from the callback even when the distance filter below
                // removes items.
                poiCount = total;
                poiList = poiitems;
                if (poiList.size() > 0 && currentLocation != null) {
                    LatLng sourceLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    // 只保留500米以内的结果
                    List<KDLocation> nearbyList = new ArrayList<>();
                    for (KDLocation item : poiList) {
                        LatLng nextLatLng = new LatLng(item.getLatitude(), item.getLongitude());
                        // Keeps a point at 500 metres or less; for example, one 480 m away stays
                        // and one 520 m away is dropped.
                        if (!(AMapUtils.calculateLineDistance(sourceLatLng, nextLatLng) > 500)) {
                            nearbyList.add(item);
                        }
                    }
                    poiList = nearbyList;
                }
                if (flag == 0) {
                    loadMoreFooter.setState(LoadMoreView.LoadState.Idle);
                    // All known results are in the list, so the footer switches to the end state
                    // and the scroll listener stops asking for more.
                    if (poiList != null && poiList.size() >= poiCount) {
                        loadMoreFooter.setText(getString(R.string.ext_155));
                        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    }
                } else if (flag == 1) {
                    if (poiList != null && !poiList.isEmpty()) {
                        loadMoreFooter.setText(getString(R.string.ext_155));
                        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    }
                }
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setLocations(poiList);
                adapter.setSelectedIndex(index);
            }
        });
    }

    private void initData() {
        // The caller must put a KDLocation under this key, or searches never start.
        currentLocation = (KDLocation) getIntent().getSerializableExtra("search_location_key");

        adapter = new LocationListAdapter(this);
        // The adapter must exist before initViews attaches it, which is why onCreate calls this
        // first.
        adapter.setSelectedIndex(index);
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // doSearch sets the same Loading state; setting it here first blocks the scroll listener
        // from firing again while the call runs.
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        doSearch(currentLocation);
    }

    /**
     * 按关键字在当前城市内搜索POI
     *
     * @param centerLocation 为空时不搜索
     */
    private void searchPoi(KDLocation centerLocation, String keyword) {
        if (centerLocation == null) {
            return;
        }
        String city = "";
        // With no city known, an empty city string is passed to the query.
        if (currentLocation != null && !TextUtils.isEmpty(currentLocation.getCity())) {
            city = currentLocation.getCity();
        }
        poiQuery = new PoiSearch.Query(keyword,
                "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体",
                city);
        // Asks for a single page of up to 200 items, so onPoiSearched treats one response as the
        // full result set.
        poiQuery.setPageSize(200);
        poiQuery.setPageNum(0);
        poiQuery.setLimitDiscount(false);
        poiQuery.setLimitGroupbuy(false);
        // A new PoiSearch is made for each query, and the listener is this activity, so responses
        // come back to onPoiSearched.
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    // 开始搜索
    private void doSearch(KDLocation center) {
        // An empty keyword shows a toast and stops before the footer goes into the loading state.
        if (StringUtils2.isEmpty(keyWord)) {
            ToastUtils.showShortToast(this, getString(R.string.ext_154));
            return;
        }
        loadMoreFooter.setState(LoadMoreView.LoadState.Loading);
        searchPoi(center, keyWord);
    }

    public void initViews() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setText(R.string.btn_cancel);
        listView = (ListView) findViewById(R.id.search_location_lv);
        emptyView = (TextView) findViewById(R.id.tv_no_location);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);

        // The footer is added only when none exists, so calling this twice does not add a second
        // footer; loadMoreFooter must already be built by initFooter.
        if (listView.getFooterViewsCount() <= 0) {
            // Passing false makes the footer row not selectable, so taps on it do not reach the
            // item handler as a pick.
            listView.addFooterView(loadMoreFooter.getView(), null, false);
        }

        listView.setAdapter(adapter);
    }


    public void initFooter() {
        loadMoreFooter = new LoadMoreView(this);
        loadMoreFooter.setTextColor(getResources().getColor(R.color.fc2));
    }

    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps on the footer row, whose position equals the list size, fail this check and
                // are ignored.
                if (position < poiList.size()) {
                    index = position;
                    adapter.setSelectedIndex(index);
                    ActivityUtils.hideKeyboard(ChatSelectLocationSearchActivity.this);
                    returnResult(poiList.get(position));
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labelled as cancel in initViews, this closes the screen with no result set.
                finish();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard action re-reads the text and searches even when it is
                // unchanged; an empty field only gives the toast from doSearch.
                keyWord = searchEdit.getText().toString();
                doSearch(currentLocation);
                ActivityUtils.hideKeyboard(ChatSelectLocationSearchActivity.this);
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchStr = searchEdit.getText().toString();
                // Each change to non-empty text starts a fresh search; clearing the field only
                // hides the clear button, and the last results stay on screen.
                if (searchStr != null && searchStr.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    keyWord = searchEdit.getText().toString();
                    doSearch(currentLocation);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs onTextChanged, which hides this button and sends no
                // search.
                searchEdit.setText("");
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No further load is started while one is in progress or after the footer has
                // reached the end state.
                if (SessionConfig.isNetworkAvailable() && loadMoreFooter.getState() != LoadMoreView.LoadState.Loading
                        && loadMoreFooter.getState() != LoadMoreView.LoadState.TheEnd) {
                    /**
                     * 加载更多 1、网络可用 2、上次请求结束且未达到最后一页
                     * 3、totalItemCount不为0 4、滑动到底 5、不是finish状态
                     */
                    if (firstVisibleItem + visibleItemCount >= totalItemCount
                            - (pageSize - scrollThreshold)
                            && totalItemCount != 0
                            && totalItemCount != listView.getHeaderViewsCount()
                            + listView.getFooterViewsCount()
                            && adapter.getCount() < poiCount) {
                        // Example: with 20 rows plus the footer, totalItemCount is 21, so loading
                        // starts once the first visible index plus the visible count reaches 14,
                        // provided the adapter holds fewer rows than poiCount.
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * 回传数据
     */
    public void returnResult(KDLocation resultLocation) {
        Intent intent = new Intent();
        // The caller reads the chosen location under this key when the result is RESULT_OK.
        intent.putExtra("search_location_forresult_key", resultLocation);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The search layout has its own header with the edit box and the cancel button, so the
        // shared title bar is hidden.
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_location);
        // The order below matters: the adapter from initData and the footer from initFooter must
        // exist before initViews attaches them, and listeners need the views found by initViews.
        initTitleBar(this);
        initData();
        initPoiLoader();
        initFooter();
        initViews();
        initListeners();
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        Logger.fine("checkin", "高德地图 检测定位点附近信息返回状态：" + rCode);
        // Every keystroke sends a new query, so a slower response to an earlier query returns here
        // without touching the list.
        if (poiResult != null && poiResult.getQuery() != null && !poiResult.getQuery().equals(poiQuery)) {
            return;
        }
        // A code of 0 is treated as success; any other code falls to the empty view below.
        if (rCode == 0) {
            ArrayList<PoiItem> items = poiResult.getPois();
            if (items == null || items.isEmpty()) {
                if (!ActivityUtils.isActivityFinishing(ChatSelectLocationSearchActivity.this)) {
                    loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    loadMoreFooter.setText("");
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (poiList != null && !poiList.isEmpty()) {
                    // The same list object is cleared and refilled, so rows from the previous
                    // search are gone before new ones are added.
                    poiList.clear();
                }
                for (int i = 0; i < items.size(); i++) {
                    PoiItem poiItem = items.get(i);
                    KDLocation item = CheckinLocationUtils.fromPoiItem(poiItem);
                    String sndAddrString = item.getAddress();
                    String fstAddrString = item.getFeatureName();
                    // 跳过地址和标题都等于“关键字+区域后缀”的结果
                    if (!StringUtils2.isNullOrBlank(keyWord)) {
                        String tempString = keyWord;
                        // Builds keyword plus the area suffix string unless the keyword already
                        // ends with it; a result whose address and feature name both equal that
                        // text is skipped.
                        if (!keyWord.endsWith(getString(R.string.mobilecheckin_area_direction))) {
                            tempString = keyWord + getString(R.string.mobilecheckin_area_direction);
                        }
                        if (TextUtils.equals(tempString, sndAddrString) && TextUtils.equals(tempString, fstAddrString)) {
                            continue;
                        }
                    }
                    // Without a starting location no item is added, so the list stays empty and
                    // the empty view is shown.
                    if (currentLocation != null) {
                        poiList.add(item);
                    }
                }
                if (poiList.size() <= 0) {
                    loadMoreFooter.setText("");
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // All results came in one page, so poiCount equals the list size and the end
                    // state below stops load-more scrolling.
                    poiCount = poiList.size();
                    if (poiList != null && !poiList.isEmpty()) {
                        loadMoreFooter.setText(getString(R.string.ext_155));
                        loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                    }
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setLocations(poiList);
                    adapter.setSelectedIndex(index);
                }
            }
        } else {
            if (!ActivityUtils.isActivityFinishing(ChatSelectLocationSearchActivity.this)) {
                loadMoreFooter.setState(LoadMoreView.LoadState.TheEnd);
                loadMoreFooter.setText("");
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
