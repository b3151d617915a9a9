/*
 * Declares message-history operations: querying a page of messages for a group, user or session,
 * removing one message by server id, and fetching the newest messages for several conversations.
 */
package com.galvonex.imsdk.api;

import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model2.GroupPagedList;

public interface MessageService {

    public void queryMessages(String eid, String gid, int massType, String param, String nextId, int rowCount,
                              final ResultCallback<GroupPagedList<ChatMessage>> callback);

    public void removeMessage(String eid, String gid, String serverId, final ResultCallback<Boolean> callback);

    public void fetchLatestMessages(String eid, String idsStr,
                                    final ResultCallback<GroupPagedList<ChatMessage>> callback);

}
