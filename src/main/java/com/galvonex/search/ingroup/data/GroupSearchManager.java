/*
 * Singleton that holds the in-group search state shared by its callers: it sends chat-record and
 * file search requests and caches a short list of group files plus the uploader list used as a
 * sender filter. search builds a request from a numeric type and hands it to RequestManager to run
 * asynchronously, so results reach the caller only through the supplied callback. loadGroupFiles
 * and loadSenders fill the cached lists when their responses arrive. Until then getGroupFiles
 * returns null and getSenders returns the empty initial list. release empties both lists and drops
 * them.
 */
package com.galvonex.search.ingroup.data;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.search.file.adapter.FilterAuthorItem;
import com.galvonex.search.ingroup.data.request.GroupFileListRequest;
import com.galvonex.search.ingroup.data.request.SearchGroupChatRecordRequest;
import com.galvonex.search.ingroup.data.request.SearchGroupFileRequest;
import com.galvonex.search.request.SearchDispatcher;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class GroupSearchManager {

    /**
     * Created lazily in getInstance and then handed to every caller.
     */
    private static GroupSearchManager instance;
    private static final Object instanceLock = new Object();

    /**
     * Null until loadGroupFiles succeeds; each successful response replaces it rather than adding
     * to it, and release sets it back to null.
     */
    private List<com.melvenix.android.domain.SearchResult> groupFiles;

    /**
     * Sender filter entries. loadSenders replaces the whole list and adds a trailing "other"
     * entry; selectSender and clearSenderSelection only change the selected flags of the entries
     * already here.
     */
    private List<FilterAuthorItem> senders = new ArrayList<>();

    /**
     * Creates the manager on the first call under instanceLock and returns the stored object after
     * that.
     */
    public static GroupSearchManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                instance = new GroupSearchManager();
            }
        }
        return instance;
    }

    /**
     * 创建搜索请求
     *
     * @param type     搜索类型
     * @param paramObj 搜索参数
     * @param callback 回调
     */
    private ApiRequest createRequest(int type, JSONObject paramObj, NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult> callback) {
        // Type 1 maps to chat-record search and type 2 to file search; any other value leaves the
        // request null.
        ApiRequest request = null;
        if (type == 1) {    //群聊天记录
            request = new SearchGroupChatRecordRequest(callback, paramObj);
        } else if (type == 2) {  //群文件
            request = new SearchGroupFileRequest(callback, paramObj);
        }
        return request;
    }

    /**
     * 搜索
     */
    public void search(int type, JSONObject paramObj, NetworkResponse2.RequestCallback<com.galvonex.search.result.SearchResult> callback) {
        ApiRequest request = createRequest(type, paramObj, callback);
        // With an unknown type nothing is sent and the callback is never invoked.
        if (request != null) {
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * 清除已选择的发送人
     */
    public void clearSenderSelection() {
        // Sets selected to false on every entry, including the appended "other" entry.
        Iterator<FilterAuthorItem> senderIterator = senders.iterator();
        while (senderIterator.hasNext()) {
            FilterAuthorItem sender = senderIterator.next();
            sender.selected = false;
        }
    }

    public List<FilterAuthorItem> getSenders() {
        return senders;
    }

    public List<com.melvenix.android.domain.SearchResult> getGroupFiles() {
        return groupFiles;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (groupFiles != null) {
            groupFiles.clear();
            groupFiles = null;
        }
        if (senders != null) {
            senders.clear();
            senders = null;
        }
    }

    /**
     * 选择指定的发送人
     */
    public void selectSender(String sender) {
        Iterator<FilterAuthorItem> senderIterator = senders.iterator();
        while (senderIterator.hasNext()) {
            FilterAuthorItem exists = senderIterator.next();
            String senderName = exists.sender;
            // Entries with an empty sender key are skipped, so their selected flag keeps its
            // previous value.
            if (TextUtils.isEmpty(senderName)) {
                continue;
            }
            // Exact, case-sensitive comparison: the matching entry becomes selected and the others
            // are cleared. For example, selectSender("other") marks the appended catch-all entry
            // and clears entries with other keys.
            exists.selected = senderName.equals(sender);
        }
    }

    /**
     * 加载群文件列表
     */
    public void loadGroupFiles(String groupId) {
        GroupFileListRequest request = new GroupFileListRequest(new NetworkResponse2.RequestCallback<List<com.melvenix.android.domain.SearchResult>>() {
            @Override
            protected void onSuccess(List<com.melvenix.android.domain.SearchResult> result) {
                // Overwrites the cache on success. onError does nothing, so a failed load leaves
                // the previous list, or null, in place.
                groupFiles = result;
            }

            @Override
            protected void onError(NetworkException exception) {

            }
        });
        // Values are sent as strings. Offset 0 with limit 6 requests the first six items, and the
        // parser drops directories from them, so the cache can hold fewer than six.
        request.put("groupId", groupId);
        request.put("offset", "0");
        request.put("limit", "6");
        RequestManager.getInstance().executeAsync(request);
    }


    /**
     * 获取上传文件的人员列表
     */
    public void loadSenders(String groupId) {
        // The Consumer receives the whole response. A failed response or a null result leaves the
        // current senders list untouched.
        SearchDispatcher.fetchGroupFiles(groupId, 3, new Consumer<NetworkResponse2<List<FilterAuthorItem>>>() {
            @Override
            public void accept(NetworkResponse2<List<FilterAuthorItem>> stringNetworkResponse) throws Exception {
                if (stringNetworkResponse.isSuccess() && stringNetworkResponse.getResult() != null) {
                    senders = stringNetworkResponse.getResult();
                    // A synthetic entry with sender key "other" and a localized label is added
                    // after the server's entries, so a successful load always ends with this
                    // catch-all choice.
                    FilterAuthorItem other = new FilterAuthorItem();
                    other.senderName = SystemUtils.getString2(R.string.search_filter_other_text);
                    other.sender = "other";
                    senders.add(other);
                }
            }
        });
    }
}
