/*
 * Declares the two ways to load group and chat lists. One is a full fetch paged by offset, the
 * other an incremental fetch from a last update time, and each reports its pages through a
 * callback.
 */
package com.galvonex.imsdk.api;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.PagedList;

public interface GroupService {

    public void fetchGroups(String eid,
                            final ResultCallback<PagedList<GroupInfo>> callback);

    public void fetchGroups(String eid, String lastUpdateTime,
                            final ResultCallback<PagedList<GroupInfo>> callback);

    public void fetchChats(String eid,
                           final ResultCallback<PagedList<GroupInfo>> callback);

    public void fetchChats(String eid, String lastUpdateTime,
                           final ResultCallback<PagedList<GroupInfo>> callback);

}
