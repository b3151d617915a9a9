/*
 * Searches points of interest by keyword around a given location with the AMap POI service and
 * returns the chosen one to the caller. The intent supplies the origin and whether results beyond
 * 500 m are allowed. Each non-empty text change and each editor action runs searchWithKeyword,
 * which builds a new query and search object. onPoiSearched ignores responses to superseded
 * queries, converts and filters the POIs into the shared locations list, and hands it to the
 * adapter. Tapping a row sends that KDLocation back with RESULT_OK.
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LocationListAdapter;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.ui.view2.LoadMoreView.LoadState;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *	搜索界面
 *
 */
public class CheckinSearchLocationKeyActivity extends SwipeBackActivity
        implements PoiSearch.OnPoiSearchListener {

    private TextView searchButton;
    private EditText searchEdit;
    private ListView resultList;
    private LoadMoreView footerView;
    private LocationListAdapter adapter;
    private ImageView clearButton;
    /**
     * Position of the last picked row. It is reapplied to the adapter after every result set, so
     * the highlight follows the position, not the item.
     */
    private int index = 0;
    private String keyWord = "";
    // 是否显示所有指定关键字的位置，包括非500米范围内的位置
    private boolean allowFullMap;
    // 根据关键字查找的每页的数量和滚动时需要加载的开始Index
    private int pageSize = 10;
    /**
     * With pageSize 10 and loadThreshold 3, the scroll listener asks for more once the last
     * visible row comes within 7 of totalItemCount.
     */
    private int loadThreshold = 3;

    private TextView emptyView;

    // 高的地图关键字检索
    private PoiSearch.Query poiQuery;
    /**
     * Replaced on every search. onPoiSearched compares the returned query with this field to
     * ignore older searches still in flight.
     */
    private PoiSearch poiSearch;

    // POI搜索的记录个数
    private int poiCount = 0;
    // 关键字查询到的存放地址的list
    private List<KDLocation> locations = new ArrayList<KDLocation>();
    /**
     * Search centre and origin for the distance filter. When it is null, searchPois returns
     * without sending a query.
     */
    private KDLocation currentLocation;

    /**
     * The adapter is created here rather than in bindViews, so it already exists when the list
     * receives it.
     */
    private void readIntentArgs() {
        currentLocation = (KDLocation) getIntent().getSerializableExtra("search_location_key");
        allowFullMap = getIntent().getBooleanExtra("search_location_allow_full_map", false);
        adapter = new LocationListAdapter(this);
        adapter.setSelectedIndex(index);
    }

    /**
     * Re-runs the current keyword search. Because searchPois always requests page 0 and
     * onPoiSearched clears the list, this replaces the rows rather than appending to them.
     */
    private void loadNextPage() {
        footerView.setState(LoadState.Loading);
        searchWithKeyword(currentLocation);
    }

    /**
     * With a null location this returns without searching. The query always asks for page 0 with
     * up to 200 items, so repeat calls return the same first page. The empty third argument
     * leaves the query unrestricted by city.
     */
    private void searchPois(KDLocation searchLocation, String key) {
        if (searchLocation == null) {
            return;
        }
        poiQuery = new PoiSearch.Query(key, "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体", "");
        poiQuery.setPageSize(200);
        poiQuery.setPageNum(0);
        poiQuery.setLimitDiscount(false);
        poiQuery.setLimitGroupbuy(false);

        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        // Without full-map mode the service is bounded to a 500 m circle around the origin.
        // onPoiSearched then applies the same 500 m cap again by straight-line distance.
        if (!allowFullMap) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(searchLocation.getLatitude(),
                    searchLocation.getLongitude()), 500, true));
        }
        poiSearch.searchPOIAsyn();
    }

    /**
     * A blank keyword only shows a toast: the footer is left unchanged and no query is sent.
     */
    private void searchWithKeyword(KDLocation searchLocation) {
        if (StringUtils.isBlank(keyWord)) {
            ToastUtils.showShortToast(this, getString(R.string.ext_154));
            return;
        }
        footerView.setState(LoadState.Loading);
        searchPois(searchLocation, keyWord);
    }

    public void bindViews() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setText(R.string.btn_cancel);
        resultList = (ListView) findViewById(R.id.search_location_lv);
        emptyView = (TextView) findViewById(R.id.tv_no_location);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);

        // The footer is added only once and before setAdapter. Its third argument false makes it
        // non-selectable, so tapping it does not reach the item click handler.
        if (resultList.getFooterViewsCount() <= 0) {
            resultList.addFooterView(footerView.getView(), null, false);
        }
        resultList.setAdapter(adapter);
    }

    /**
     * Must run before bindViews, which adds this footer's view to the list.
     */
    public void initFooter() {
        footerView = new LoadMoreView(this);
        footerView.setTextColor(this.getResources().getColor(R.color.fc2));
    }

    public void bindListeners() {

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions beyond the data rows, such as the footer row.
                if (position < locations.size()) {
                    index = position;
                    adapter.setSelectedIndex(position);
                    ActivityUtils.hideKeyboard(CheckinSearchLocationKeyActivity.this);
                    returnResult(locations.get(position));
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyword is read at submit time. This action repeats the search for the
                // current text even if the text watcher has already run it.
                keyWord = searchEdit.getText().toString();

                searchWithKeyword(currentLocation);
                ActivityUtils.hideKeyboard(CheckinSearchLocationKeyActivity.this);
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field only hides the clear button. keyWord and the displayed
                // results keep their last values.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    keyWord = searchEdit.getText().toString();
                    searchWithKeyword(currentLocation);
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
                // Setting empty text goes through onTextChanged, which hides this button again.
                searchEdit.setText("");
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Loads only with network, when the footer is neither loading nor at the end, the
                // list has rows besides header and footer, and the adapter shows fewer rows than
                // poiCount. Example: totalItemCount 20, firstVisibleItem 9 and visibleItemCount 4
                // give 13 >= 20 - (10 - 3) = 13, so a load starts.
                if (SessionConfig.isNetworkAvailable()) {
                    if ((footerView.getState() != LoadState.Loading) && footerView.getState() != LoadState.TheEnd
                            && (firstVisibleItem + visibleItemCount) >= (totalItemCount - (pageSize - loadThreshold))
                            && (totalItemCount != 0) && (totalItemCount != resultList.getHeaderViewsCount() + resultList.getFooterViewsCount())
                            && (adapter.getCount() < poiCount)) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * The caller reads the chosen location from the search_location_forresult_key extra.
     */
    public void returnResult(KDLocation location) {
        Intent intent = new Intent();
        // 传递数据
        intent.putExtra("search_location_forresult_key", location);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 隐藏topbar
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setVisibility(View.GONE);
    }

    /**
     * The order matters: readIntentArgs creates the adapter, initFooter the footer, bindViews
     * attaches both to the list, and bindListeners uses the views found in bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_location);
        initTitleBar(this);
        readIntentArgs();
        initFooter();
        bindViews();
        bindListeners();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        Logger.fine("checkin", "高德地图 检测定位点附近信息返回状态：" + rcode);
        // A response whose query differs from the latest poiQuery belongs to an earlier keystroke.
        // It is discarded so it cannot overwrite newer results.
        if (result != null && result.getQuery() != null && !result.getQuery().equals(poiQuery)) {
            return;
        }

        // rcode 0 is handled as success. Any other code sets the footer to TheEnd and shows the
        // empty view instead of the list.
        if (rcode == 0) {
            List<PoiItem> poiItems = result.getPois();
            if (poiItems == null || poiItems.isEmpty()) {
                if (ActivityUtils.isActivityFinishing(CheckinSearchLocationKeyActivity.this)) {
                    return;
                }
                footerView.setState(LoadState.TheEnd);
                footerView.setText("");
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // The list is rebuilt from scratch on every response, so results never accumulate
                // across searches.
                if (locations != null && !locations.isEmpty()) {
                    locations.clear();
                }
                for (int i = 0; i < poiItems.size(); i++) {
                    KDLocation loc = CheckinLocationUtils.fromPoiItem(poiItems.get(i));
                    String street = loc.getAddress();
                    String featureNmae = loc.getFeatureName();
                    // Drops a POI whose address and feature name both equal the keyword with the
                    // direction string appended. The string is appended only when the keyword does
                    // not already end with it.
                    if (!StringUtils2.isNullOrBlank(keyWord)) {
                        String tmp = keyWord;
                        if (!keyWord.endsWith(getString(R.string.mobilecheckin_area_direction))) {
                            tmp = keyWord + getString(R.string.mobilecheckin_area_direction);
                        }
                        if (TextUtils.equals(tmp, street) && TextUtils.equals(tmp, featureNmae)) {
                            continue;
                        }
                    }
                    // POIs are added only when an origin exists. With allowFullMap false, anything
                    // farther than 500 m by straight-line distance is dropped even if the service
                    // returned it.
                    if (currentLocation != null) {
                        float dis = AMapUtils.calculateLineDistance(
                                new LatLng(currentLocation.getLatitude(),
                                        currentLocation.getLongitude()),
                                new LatLng(loc.getLatitude(), loc.getLongitude()));
                        if (!allowFullMap && dis > 500) {
                            continue;
                        }
                        locations.add(loc);
                    }
                }
                // Every POI was filtered out: the empty view is shown and the footer text is
                // cleared, but the footer state is not changed here.
                if (locations.size() <= 0) {
                    footerView.setText("");
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // poiCount equals the number of rows shown. After this, the scroll listener's
                    // adapter.getCount() < poiCount check no longer holds, and with the footer at
                    // TheEnd no further load starts.
                    poiCount = locations.size();
                    if (locations != null && !locations.isEmpty()) {
                        footerView.setText(getString(R.string.ext_155));
                        footerView.setState(LoadState.TheEnd);
                    }
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setLocations(locations);
                    adapter.setSelectedIndex(index);
                }
            }
        } else {
            // Error path that mirrors the no-result path, after first checking that the activity
            // is not finishing.
            if (ActivityUtils.isActivityFinishing(CheckinSearchLocationKeyActivity.this)) {
                return;
            }
            footerView.setState(LoadState.TheEnd);
            footerView.setText("");
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by OnPoiSearchListener. No detail search is started in this class, so the method
     * body is empty.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int arg1) {
    }
}
