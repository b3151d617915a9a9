/*
 * Lets the user search places by keyword and returns the chosen place to the caller as the
 * "setcheckpointsearchitemkey" result extra. A search first queries the AMap POI service
 * asynchronously, and non-empty results arriving in onPoiSearched are shown directly. When AMap
 * returns nothing, the same keyword goes to the app server through PoiSearchRequest, centred on
 * the latitude and longitude passed in the launch intent. The server's answer is collected in the
 * shared locations list and reaches the adapter through a main-thread handler.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.LocationListAdapter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.request.PoiSearchRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class SearchCheckPointActivity extends SwipeBackActivity implements PoiSearch.OnPoiSearchListener {
    /**
     * The search centre for the server fallback, read from the launch extras in initViews. Both
     * values stay 0 when there are no extras.
     */
    public double mLat = 0;
    public double mLon = 0;
    /**
     * The last non-blank keyword searched, reused by the fallback in onPoiSearched.
     */
    public String keyword = "";
    private LocationListAdapter adapter;
    private List<KDLocation> locations = new ArrayList<KDLocation>();
    /**
     * Bound to the main looper so network callbacks can update the UI from any thread. Message 1
     * gives the adapter a fresh copy of locations, separate from the list the callbacks keep
     * changing. Message 2 shows the no-results toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    List<KDLocation> list = new ArrayList<KDLocation>();
                    list.addAll(locations);
                    adapter.setLocations(list);
                    break;
                case 2:
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.ext_151), Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    private void search(String key) {

        // A blank key only shows a toast and leaves keyword and the shown list unchanged.
        if (StringUtils2.isBlank(key)) {
            ToastUtils.showShortToast(this, getString(R.string.ext_152));
            return;
        }

        keyword = key;
        // Passed as the query's category argument, with categories separated by pipes; the city
        // argument is left empty.
        String filter = "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体";
        PoiSearch.Query query = new PoiSearch.Query(key, filter, "");
        // Only the first page of up to 20 results is requested; later pages are never fetched.
        query.setPageSize(20);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    public void initViews() {
        ListView list = (ListView) findViewById(R.id.list_search_address);
        adapter = new LocationListAdapter(this);
        adapter.setShowLocationIcon(true);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null location from the adapter leaves the screen open with no result set.
                KDLocation location = adapter.getLocation(position);
                if (location != null) {
                    Intent intent = new Intent();
                    intent.putExtra("setcheckpointsearchitemkey", location);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        // The search button is relabelled and acts as cancel, finishing without setting a result.
        searchBtn.setText(R.string.cancel);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCheckPointActivity.this.finish();
            }
        });
        final EditText searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only the search key, starts a search, and returning true
                // consumes the event.
                String key = searchEdit.getText().toString();
                search(key);
                return true;
            }
        });

        Bundle bunlde = getIntent().getExtras();
        if (bunlde != null) {
            // getDouble returns 0 for a missing key, so a partial bundle still yields a centre.
            mLat = bunlde.getDouble("checkin_location_lat");
            mLon = bunlde.getDouble("checkin_location_lon");
        }
    }

    /**
     * 以给定位置为中心，按关键字向服务端查询附近地点。
     */
    public void requestLocations(KDLocation currentLocation, String keyword, final int start, int count,
                                 final boolean clearFirst) {
        // A null centre skips the request silently, and the list stays as it was.
        if (currentLocation != null) {
            String url = PoiSearchRequest.createUrl(currentLocation, count, start, keyword);
            PoiSearchRequest request = new PoiSearchRequest(url, new NetworkResponse2.RequestCallback() {
                protected void onLocationsResult(PoiSearchRequest.PoiSearchResult result) {
                    // With clearFirst, earlier results are dropped before the new page is added;
                    // otherwise the page is appended.
                    if (clearFirst && locations != null) {
                        locations.clear();
                    }

                    // A null result or a null location list posts nothing, so the screen keeps its
                    // previous contents and no toast appears.
                    if (result != null && result.getLocations() != null) {
                        locations.addAll(result.getLocations());
                        // Tests the accumulated list rather than this page, so with clearFirst
                        // false, earlier entries keep it non-empty and skip the toast.
                        if (locations.size() <= 0) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                protected void onError(NetworkException exception) {
                    // Only the no-results toast is posted here; the adapter is not sent the
                    // cleared list.
                    if (locations != null && !locations.isEmpty() && clearFirst) {
                        locations.clear();
                    }
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                @Override
                protected void onSuccess(Object result) {
                    // Casts the untyped success payload to the request's result type and handles
                    // it as above.
                    onLocationsResult((PoiSearchRequest.PoiSearchResult) result);
                }
            });
            RequestManager.getInstance().executeAsync(request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checkpoint_search);
        initTitleBar(this);
        initViews();
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.search_btn);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    // 高德服务接口
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int errorCode) {
        // errorCode is not consulted; only the result's content decides. An empty answer falls
        // back to the server, asking for up to 200 places from start 1 around the launch position
        // and replacing earlier server results.
        if (result == null || result.getPois() == null || result.getPois().isEmpty()) {
            KDLocation lastlocation = new KDLocation();
            lastlocation.setLatitude(mLat);
            lastlocation.setLongitude(mLon);
            requestLocations(lastlocation, keyword, 1, 200, true);
            return;
        }

        // Non-empty AMap results are converted and given straight to the adapter, bypassing both
        // the locations list and the handler.
        List<KDLocation> loc = new ArrayList<KDLocation>();
        for (PoiItem item : result.getPois()) {
            loc.add(CheckinLocationUtils.fromPoiItem(item));
        }
        adapter.setLocations(loc);
    }
}
