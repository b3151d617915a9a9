/*
 * Paged response whose payload is a list of T, with private paging state: more-data flag, returned
 * count, full-update timestamp, start offset, an eid and an id list. MessageListTask sets eid on
 * each page it hands to its callback.
 */
package com.galvonex.imsdk.model2;

import java.util.List;

/**
 * 分页实体基类
 */
public class PagedList<T> extends BaseResponse<List<T>> {
    /**
     * 是否有更多数据
     */
    private boolean hasMore;

    /**
     * 返回的数据量
     */
    private int count;

    /**
     * 全量更新时间戳
     */
    private String updateTime;

    /**
     * 起始偏移量
     */
    private int offset;

    /**
     * Copied from MessageListTask's constructor argument onto every page it reports, success or
     * error.
     */
    private String eid;
    private List<String> ids;

    /**
     * 是否有更多数据
     */
    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * 更新时间戳
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * 偏移量
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 分页id集合[结果]
     */
    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCount() {
        return count;
    }

    public String getEid() {
        return eid;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
