// Stand-in for the AMap search SDK (com.amap.api.services, the old v3 API): the map vendor's search
// service cannot be reached here; one page of a place search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final PoiSearch.Query query;
    private final PoiSearch.SearchBound bound;
    private final ArrayList<PoiItem> pois;
    private final int poiCount;

    public PoiResult(PoiSearch.Query query, PoiSearch.SearchBound bound, ArrayList<PoiItem> pois, int poiCount) {
        this.query = query;
        this.bound = bound;
        this.pois = pois;
        this.poiCount = poiCount;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public int getPoiCount() {
        return poiCount;
    }

    public int getPageCount() {
        int size = query == null ? 0 : query.getPageSize();
        return size <= 0 ? 0 : (poiCount + size - 1) / size;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public PoiSearch.SearchBound getBound() {
        return bound;
    }
}
