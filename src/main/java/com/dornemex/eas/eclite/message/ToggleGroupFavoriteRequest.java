/*
 * Sends groupId and an int status to the favorite-toggle path. status starts at 1 and groupId at
 * an empty string, so a field the caller never sets is sent with that default.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class ToggleGroupFavoriteRequest extends BaseRequest {

    private String groupId = "";
    private int status = 1;


    @Override
    public Header[] getParams() {
        return Header.withHeader("groupId", groupId)
                .addInt("status", status)
                .build();
    }

    @Override
    public void init() {
        setTypeAndPath(1, "ecLite/convers/toggleGroupFavorite.action");
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
