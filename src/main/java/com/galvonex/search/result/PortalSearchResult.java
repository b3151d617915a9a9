/*
 * Holds a page of portal search results: the portal models, a count, and whether more results
 * follow.
 */
package com.galvonex.search.result;

import com.dornemex.eas.eclite.model.PortalModel;

import java.util.List;

public class PortalSearchResult {

    public boolean hasMore;
    public int count;
    public List<PortalModel> list;

    public boolean isHasMore() {
        return hasMore;
    }

    public List<PortalModel> getList() {
        return list;
    }
}
