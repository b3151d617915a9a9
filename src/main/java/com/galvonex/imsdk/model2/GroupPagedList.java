/*
 * Paged response for one group: the inherited list payload plus a more-data flag, a returned
 * count, the group id and a request message id, all public fields with setters.
 */
package com.galvonex.imsdk.model2;

import java.util.List;

/**
 * 分页实体基类
 */
public class GroupPagedList<T> extends BaseResponse<List<T>> {
    /**
     * 是否有更多数据
     */
    public boolean hasMore;
    /**
     * 返回的数据量
     */
    public int count;
    /**
     * 群组id
     */
    public String groupId;
    public String requestMsgId;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRequestMsgId(String requestMsgId) {
        this.requestMsgId = requestMsgId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
