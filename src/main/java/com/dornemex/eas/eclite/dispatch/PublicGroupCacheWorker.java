/*
 * Cache-writing worker that stores message lists and public-account group lists handed over by
 * EcLiteDispatcher. It runs on its own thread, so the database work happens off the caller's
 * thread. Both kinds of message are handled only while DfineAction.enabledFlag is set; otherwise
 * they are dropped. A write that completes logs its elapsed milliseconds.
 */
package com.dornemex.eas.eclite.dispatch;

import com.melvenix.android.dao.PersonDataHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.utils.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PublicGroupCacheWorker extends DispatchThread {

    /**
     * Used only as what values for this worker's queue; they do not collide with GroupSyncWorker's
     * codes or the sender's 6.
     */
    public static final int CACHE_MESSAGE_LIST                   = 5;
    public static final int CACHE_PUBLIC_ACCOUNT_GROUP_LIST      = 9;


    @Override
    void handleMessage(DispatchMessage msg) {
        switch (msg.what) {
            case CACHE_MESSAGE_LIST: {
                long start = System.currentTimeMillis();
                // When caching is disabled, the message is dropped without being saved or logged.
                if (DfineAction.enabledFlag) {
                    List<Message2> msgList = (List<Message2>) msg.get("msg");
                    String publicId = msg.getString("publicId");
                    String groupId = msg.getString("groupId");
                    String lastUpdateTime = msg.getString("lastUpdateTime");
                    // An empty publicId, as sent by cacheMessageListNoPublic, selects the
                    // non-transactional save.
                    if (StringUtils.isEmpty(publicId)) {
                        Cache.saveMsgList(groupId, lastUpdateTime, msgList);
                    } else {
                        Cache.saveMsgListInTransaction(publicId, groupId, lastUpdateTime, msgList);
                    }

                    Logger.info("EcLiteCache",
                            "CACHE_MESSAGE_LIST use:" + (System.currentTimeMillis() - start));
                }
                break;
            }

            case CACHE_PUBLIC_ACCOUNT_GROUP_LIST: {
                long start = System.currentTimeMillis();
                if (DfineAction.enabledFlag) {
                    String publicId = msg.getString("publicId");
                    List<ChatGroup> groups = (List<ChatGroup>) msg.get("groups");
                    // One transaction covers every group and participant write. A failure or a
                    // stop partway through therefore leaves none of them stored.
                    StoreManager.getInstance().getWritableDb().beginTransaction();
                    try {
                        Map<String, Person> personMap = new HashMap<>();
                        for (ChatGroup group : groups) {
                            // The flag is checked again for each group, so turning caching off
                            // takes effect in the middle of a batch.
                            if (DfineAction.enabledFlag) {
                                PublicGroupCacheItem.insertOrUpdate(publicId, group, false);
                                for (Person p : group.paticipant) {
                                    // The first person seen with a given id is kept. For example,
                                    // a person who appears in three groups is written once.
                                    if (!personMap.containsKey(p.id)) {
                                        personMap.put(p.id, p);
                                    }
                                }
                            } else {
                                // 缓存中途关闭：不提交事务，也不记录耗时
                                return;
                            }
                        }
                        List<Person> personList = new LinkedList<>(personMap.values());
                        // Persons are written in one batch after all the groups.
                        PersonDataHelper.getInstance().insertOrUpdate(personList);
                        StoreManager.getInstance().getWritableDb().setTransactionSuccessful();
                    } catch (Exception e) {
                        // 出错时不提交事务
                    } finally {
                        // endTransaction runs on every exit, including the early return. Without
                        // setTransactionSuccessful, Android's SQLite rolls the transaction back.
                        StoreManager.getInstance().getWritableDb().endTransaction();
                    }
                    // This is logged after a rolled-back exception too, but not after the early
                    // return.
                    Logger.info("EcLiteCache",
                            "CACHE_PUBLIC_ACCOUNT_GROUP_LIST use:" + (System.currentTimeMillis() - start));
                }
                break;
            }
        }
    }
}
