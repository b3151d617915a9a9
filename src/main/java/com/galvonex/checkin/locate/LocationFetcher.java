/*
 * Builds a list of nearby places for a location and reports it to a LocationListener.
 * getNearAddresses first asks a server through PoiSearchRequest. If page 1 comes back empty, or
 * the request fails while the list is empty, it falls back to an async PoiSearch within 500
 * meters, whose answer arrives in onPoiSearched. Both sources fill the shared nearbyList, and
 * listener calls pass index 0 for server or missing-location results and 1 for PoiSearch results.
 * The three request methods first get a position from LocationHelper, then ask for page 1 with 5
 * items and an empty keyword.
 */
package com.galvonex.checkin.locate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.request.PoiSearchRequest;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表数据来源
 */
public class LocationFetcher implements PoiSearch.OnPoiSearchListener {
    /**
     * Created once in the constructor and never reassigned. The same list object goes to every
     * onResult call, so a listener holding it sees later clears and additions.
     */
    private List<KDLocation> nearbyList;
    private LocationListener callback;
    private Context context;
    /**
     * query and poiSearch are replaced on each searchPoi call, and this object is set as the
     * search listener.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Set by getNearAddresses and read later in onPoiSearched to drop entries that only repeat the
     * keyword.
     */
    private String keyword;

    public LocationFetcher(Context context, LocationListener callback) {
        this.context = context;
        this.callback = callback;
        nearbyList = new ArrayList<>();
    }

    public interface LocationListener {
        // 获取数据失败接口调用
        void onError(int code, String message, int index);

        // 获取数据成功接口调用
        void onResult(int code, List<KDLocation> data, int index);

        /**
         * Reports failures of the location request itself, always with code 0 and index 0 in this
         * class. The message may be null.
         */
        void onLocationError(int code, String message, int index);
    }

    private void searchPoi(KDLocation kdLocation, String keyword) {
        //poi搜索
        query = new PoiSearch.Query(keyword, "汽车|摩托车|餐饮|购物|生活|体育|休闲|医疗"
                + "|保健|住宿|酒店|风景名胜|商务|政府机构|社会团体|科教|文化|交通|学校|商场"
                + "|医院|金融|保险|公司|企业|道路附属|地名|地址|公共设施|楼宇|产业园|住宅|商务楼宇|美食|购物|机构团体", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示搜索城市
        query.setPageSize(200);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        // The search is centred on kdLocation, with latitude before longitude, and limited to a
        // 500 m radius.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
                kdLocation.getLatitude(), kdLocation.getLongitude()), 500, true));// 设置周边搜索的中心点以及区域
        // Results are delivered later to onPoiSearched on this object.
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    /**
     * pageSize only shapes the URL. When isShowProcess is true, the list is cleared before adding,
     * so a page replaces earlier ones. When false, pages append: page 1 with 5 items, then page 2
     * with 5 more, leaves 10 in the list.
     */
    public void getNearAddresses(final KDLocation kdLocation, final String keyword, final int pageIndex, int pageSize, final boolean isShowProcess) {
        LogSdk2.i("GetNearAddressManager", "getNearAddresses: >>> kdLocation = " + kdLocation + "keyword = " + keyword + " pageIndex = " + pageIndex + " pageSize = " + pageSize);
        // A null location is reported as an onError with code 0 and index 0, and no request is
        // sent.
        if (kdLocation == null) {
            if (callback != null) {
                callback.onError(0, CursorUtils.getStringById(R.string.location_can_not_empty), 0);
            }
            return;
        }
        // Stored before the request so that a later PoiSearch fallback can filter with it.
        this.keyword = keyword;
        String url = PoiSearchRequest.createUrl(kdLocation, pageSize, pageIndex, keyword);
        PoiSearchRequest request = new PoiSearchRequest(url, new NetworkResponse2.RequestCallback<PoiSearchRequest.PoiSearchResult>() {
            @Override
            protected void onSuccess(PoiSearchRequest.PoiSearchResult result) {
                handleResult(result);
            }

            protected void handleResult(PoiSearchRequest.PoiSearchResult result) {
                if (isShowProcess && nearbyList != null) {
                    nearbyList.clear();
                }
                nearbyList.addAll(result.getLocations());
                if (callback != null) {
                    // The code passed here is the server's poi count, not the list size.
                    callback.onResult(result.getPoiCount(), nearbyList, 0);
                }
                // The fallback runs only for page 1. The listener has already received the empty
                // list with index 0 before the PoiSearch starts.
                if (pageIndex == 1 && (nearbyList == null || nearbyList.isEmpty())) {
                    searchPoi(kdLocation, keyword);
                }
            }

            @Override
            protected void onError(NetworkException e) {
                // With isShowProcess true, the list is emptied first, so the check below always
                // picks the PoiSearch fallback. The -2 error is reported only when earlier pages
                // were kept.
                if (nearbyList != null && !nearbyList.isEmpty() && isShowProcess) {
                    nearbyList.clear();
                }
                if (nearbyList == null || nearbyList.isEmpty()) {
                    searchPoi(kdLocation, keyword);
                } else if (callback != null) {
                    callback.onError(-2, CursorUtils.getStringById(R.string.checkin_5), 0);
                }
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    public void requestNearAddresses() {
        // Same flow as requestNearAddressesAgain: one position fix, then page 1 of 5 items with no
        // keyword, replacing the current list.
        LocationHelper.getInstance(context).requestLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient locationClient, int i, @NonNull LocationError locationError, @Nullable String s) {
                if (callback != null) {
                    callback.onLocationError(0, s, 0);
                }
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient locationClient, @NonNull KDLocation kdLocation) {
                getNearAddresses(kdLocation, "", 1, 5, true);
            }
        });
    }

    public void requestNearAddressesAgain() {
        LocationHelper.getInstance(context).requestLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient locationClient, int i, @NonNull LocationError locationError, @Nullable String s) {
                if (callback != null) {
                    callback.onLocationError(0, s, 0);
                }
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient locationClient, @NonNull KDLocation kdLocation) {
                getNearAddresses(kdLocation, "", 1, 5, true);
            }
        });
    }

    public void locateWithInterval(int intervalTime) {
        // The interval is given in seconds and passed in milliseconds, so 30 becomes 30000. Each
        // fix starts a new page-1 request that replaces the list.
        LocationHelper.getInstance(context).requestLocationWithInterval(intervalTime * 1000, "GetNearAddressManager", new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient locationClient, int i, @NonNull LocationError locationError, @Nullable String s) {
                if (callback != null) {
                    callback.onLocationError(0, s, 0);
                }
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient locationClient, @NonNull KDLocation kdLocation) {
                getNearAddresses(kdLocation, "", 1, 5, true);
            }
        });
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int rCode) {
        // do nothing.
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only rCode 0 is treated as success. Any other code gives onError -3 with index 1.
        if (rCode == 0) {
            List<PoiItem> poiList = result.getPois();
            if (poiList != null && !poiList.isEmpty()) {
                // PoiSearch results replace whatever the server lookup left in the list.
                if (nearbyList != null && !nearbyList.isEmpty()) {
                    nearbyList.clear();
                }
                for (int i = 0; i < poiList.size(); ++i) {
                    final KDLocation location = CheckinLocationUtils.fromPoiItem(poiList.get(i));
                    String name = location.getAddress();
                    String titleName = location.getFeatureName();
                    // With a keyword K and the suffix string S, K is compared as-is if it ends
                    // with S, otherwise as K+S. An item is skipped only when both its address and
                    // its feature name equal that value. An empty keyword filters nothing.
                    if(!StringUtils2.isNullOrBlank(keyword)){
                        String tmp = keyword;
                        if (!keyword.endsWith(context.getString(R.string.mobilecheckin_area_direction))) {
                            tmp = keyword + context.getString(R.string.mobilecheckin_area_direction);
                        }
                        if (TextUtils.equals(tmp, name) && TextUtils.equals(tmp, titleName)) {
                            continue;
                        }
                    }
                    nearbyList.add(location);
                }
                if (callback != null) {
                    // This call passes code 0 instead of a result count.
                    callback.onResult(0, nearbyList, 1);
                }
            } else {
                // An empty result list reports the same error as a failed search.
                if (callback != null) {
                    callback.onError(-3, CursorUtils.getStringById(R.string.gaode_get_nearby_error), 1);
                }
            }
        } else {
            if (callback != null) {
                callback.onError(-3, CursorUtils.getStringById(R.string.gaode_get_nearby_error), 1);
            }
        }
    }

    /**
     * Only empties the list. It does not cancel a pending server request, PoiSearch or interval
     * location updates, so those can still call the listener afterwards.
     */
    public void stop() {
        if (null != nearbyList && !nearbyList.isEmpty()) {
            nearbyList.clear();
        }
    }
}
