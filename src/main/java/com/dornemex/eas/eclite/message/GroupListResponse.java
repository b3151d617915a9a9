package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * A page of the user's chat groups, as the IM client fetched it (MessageConverter fills it from
 * the client's paged list; there is no JSON body). extGroup marks a page of external groups.
 */
public class GroupListResponse extends BaseResponse {

    public boolean extGroup;

    private boolean fromTs;

    private List<ChatGroup> groups = new LinkedList<ChatGroup>();

    private boolean hasMore;

    private int count;

    private int offset;

    private String updateTime;

    public GroupListResponse(boolean fromTs) {
        this.fromTs = fromTs;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
    }

    public boolean isFromTs() {
        return fromTs;
    }

    public List<ChatGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ChatGroup> groups) {
        this.groups = groups;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
