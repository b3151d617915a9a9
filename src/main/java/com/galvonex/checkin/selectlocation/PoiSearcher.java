/*
 * Finds points of interest near a KDLocation and reports them through PoiSearchListener. search
 * stores its arguments and then runs an AMap keyword search within a fixed radius. onPoiSearched
 * filters and reports the hits; when that search fails or returns nothing, it falls back to
 * fetchPois, which asks a server through PoiSearchRequest using the stored page settings. Both
 * paths fill the same shared locations list, which the listener receives directly. fetchPois can
 * also be called on its own, using only its arguments.
 */
package com.galvonex.checkin.selectlocation;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hqy.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.CheckinLocationUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.request.PoiSearchRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PoiSearcher implements PoiSearch.OnPoiSearchListener {

    private Context context;
    private PoiSearchListener callback;

    private PoiSearch poiSearch;
    private PoiSearch.Query query;

    /**
     * Shared result list, handed to the callback itself rather than as a copy, so later searches
     * change the list the listener already holds.
     */
    private List<KDLocation> locations;

    /**
     * Saved by search so the fallback in onPoiSearched can repeat the request with the same
     * inputs.
     */
    private KDLocation location = null;
    private String keyword;
    private String lastKeyword = "";
    private int pageNum = 1;
    private int pageSize = 10;
    private boolean clearOnLoad = false;

    public PoiSearcher(Context context, PoiSearchListener callback) {
        this.context = context;
        this.callback = callback;

        locations = new ArrayList<>();
    }

    /**
     * Ignores the stored page settings: the map query always asks for page 0 with 50 results.
     */
    private void startSearch(KDLocation location, String keyword) {
        // POI关键字搜索
        String tags = "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗|保健|住宿|酒店|风景名胜|"
                + "商务|政府机构|社会团体|科教|文化|交通|学校|商场|医院|金融|保险|公司|企业|"
                + "道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体";
        // No city is given; the search area comes from the bound set below.
        query = new PoiSearch.Query(keyword, tags, "");
        query.setPageSize(50);
        query.setPageNum(0);
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);

        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);

        LatLonPoint lp = new LatLonPoint(location.getLatitude(), location.getLongitude());
        // Limits the search to radius 500 around the location; the third argument asks for results
        // sorted by distance.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, 500, true));

        // Results arrive later in onPoiSearched, because this object is the registered listener.
        poiSearch.searchPOIAsyn();
    }

    public void fetchPois(KDLocation location, final String keyword,
                          final int pageNum, final int pageSize,
                          final boolean clearOnLoad) {
        // A null location is reported as an error with code 0, and no request is made.
        if (location == null) {
            if (callback != null) {
                callback.onError(0, CursorUtils.getStringById(R.string.location_can_not_empty), 0);
            }
            return;
        }

        // Stored so that onPoiSearched filters its hits against the latest keyword.
        this.keyword = keyword;

        String url = PoiSearchRequest.createUrl(location, pageSize, pageNum, keyword);
        PoiSearchRequest request = new PoiSearchRequest(url, new NetworkResponse2.RequestCallback<PoiSearchRequest.PoiSearchResult>() {
            @Override
            protected void onSuccess(PoiSearchRequest.PoiSearchResult poiSearchResult) {
                handleResult(poiSearchResult);
            }

            @Override
            protected void onError(NetworkException e) {
                // On failure with clearOnLoad set, the shared list is emptied before the error is
                // reported, so the listener's reference now holds no items.
                if (locations != null && !locations.isEmpty() && clearOnLoad) {
                    locations.clear();
                }
                if(callback != null) {
                    callback.onError(-2, CursorUtils.getStringById(R.string.checkin_5), 0);
                }
            }

            protected void handleResult(PoiSearchRequest.PoiSearchResult poiSearchResult) {
                // clearOnLoad chooses between replacing the list for a new search and appending a
                // further page to it.
                if (clearOnLoad && locations != null) {
                    locations.clear();
                }

                locations.addAll(poiSearchResult.getLocations());
                if (callback != null) {
                    // The first argument is the count reported by the server, not the size of
                    // locations.
                    callback.onResult(poiSearchResult.getPoiCount(), locations, 0);
                }
            }
        });

        RequestManager.getInstance().executeAsync(request);

    }


    public void search(KDLocation location, String keyword, int pageNum, int pageSize, boolean clear) {
        if (location == null) {
            if (callback != null) {
                callback.onError(0, CursorUtils.getStringById(R.string.location_can_not_empty), 0);
            }
            return;
        }

        this.keyword = keyword;

        this.location = location;
        this.lastKeyword = keyword;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.clearOnLoad = clear;
        startSearch(location, keyword);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        Logger.fine("checkin", "高德地图 检测定位点附近信息返回状态：" + i);

        // Status 0 takes the result path; any other status falls back to fetchPois.
        if (i == 0) {
            List<PoiItem> result = poiResult.getPois();

            if (result == null || result.isEmpty()) {    // 重新进行搜索
                if (callback != null) {
                    // The fallback request runs only when a callback exists.
                    this.fetchPois(location, lastKeyword, pageNum, pageSize, clearOnLoad);
                }
                return;
            }

            // 清空
            if(locations != null && !locations.isEmpty()) {
                locations.clear();
            }
            for (int j = 0; j < result.size(); j++) {

                PoiItem poi = result.get(j);
                KDLocation loc = CheckinLocationUtils.fromPoiItem(poi);

                String address = loc.getAddress();
                String featureName = loc.getFeatureName();

                // Example: with keyword X and the direction string D, kw becomes X followed by D,
                // unless X already ends with D. A hit whose address and name both equal kw is
                // skipped; a hit that matches only one of them is kept.
                if (!StringUtils2.isNullOrBlank(keyword)) {
                    String kw = keyword;
                    if (!keyword.endsWith(context.getString(R.string.mobilecheckin_area_direction))) {
                        kw += context.getString(R.string.mobilecheckin_area_direction);
                    }

                    if (TextUtils.equals(kw, address) && TextUtils.equals(kw, featureName)) { // 不需要显示
                        continue;
                    }
                }

                locations.add(loc);
            }

            if (callback != null) {
                // Reports a count of 0 with flag 1, unlike the server path, which passes its own
                // count with flag 0.
                callback.onResult(0, locations, 1);
            }

        } else {
            if (callback != null) {
                this.fetchPois(location, lastKeyword, pageNum, pageSize, clearOnLoad);
            }
        }
    }

    /**
     * Left empty; detail results are not handled.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

    }

    /**
     * onResult receives the shared list itself. onError passes code 0 for a missing location and
     * -2 for a failed server request, each with flag 0.
     */
    public interface PoiSearchListener {
        void onResult(int poiCount, List<KDLocation> data, int flag);

        void onError(int errCode, String errMsg, int flag);
    }

}
