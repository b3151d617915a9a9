/*
 * Runs one background thread that turns group ids into a representative Person for each group and
 * caches the results. Callers queue ids with add, the run loop takes them one at a time, and
 * getGroup reads the cache. Each load looks up the group's participant ids and keeps a contact who
 * is not the current user. When the queue has drained after a load, a ContactList event is posted
 * to the main thread so views can refresh. The add method, the cache write, clear and getGroup all
 * synchronize on the instance. lock and unLock control whether add accepts new ids.
 */
package com.galvonex.im.group;

import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.ContactList;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class GroupInfoLoader extends Thread {

    private static final String TAG = GroupInfoLoader.class.getSimpleName();
    /**
     * While this is true, add silently drops new ids.
     */
    private boolean locked = false;

    private BlockingQueue<String> queue;
    private HashMap<String, Person> cache;

    /**
     * The holder class is initialized on the first getInstance call, so the singleton and its
     * thread are created and started at that point, exactly once.
     */
    private static class SingletonHolder {
        private final static GroupInfoLoader INSTANCE = new GroupInfoLoader();
    }

    public static GroupInfoLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GroupInfoLoader() {
        // A PriorityBlockingQueue hands out ids in natural String order, not in the order they
        // were added.
        queue = new PriorityBlockingQueue<>();
        cache = new HashMap<>();
        this.start();
    }

    private void loadGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // A group with no stored participants caches nothing and triggers no refresh event.
        List<String> ids = GroupCacheDao.getParticipantIds(groupId);
        if (ids == null || ids.size() == 0) {
            return;
        }
        Person groupPerson = null;
        if (ids != null && !ids.isEmpty()) {
            // Each non-current participant overwrites the previous pick, so the last one wins. For
            // example, ids [me, a, b] cache b's record.
            for (String id : ids) {
                if (!CurrentUser.get().isCurrentMe(id)) {
                    Person contact = PersonDataHelper.getInstance().getByPersonId(id);
                    groupPerson = contact;
                }
            }
        }
        if (groupPerson != null) {
            if (cache != null) {
                if (groupPerson != null) {
                    // Writes lock the same monitor as getGroup and clear, so reads on other
                    // threads see a consistent map.
                    synchronized (this) {
                        cache.put(groupId, groupPerson);
                    }
                }
            }
            try {
                // The 300 ms pause lets further adds arrive before the queue is checked. A burst
                // of ids then ends in a single refresh event instead of one per group.
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //假如消息列表没有需要重新获取的头像了，就更新一下头像缓存
            if (queue.size() == 0 && cache != null && cache.size() > 0) {
                BusProvider.postToMainThread(new ContactList());
            }
        }
    }

    /**
     * An id already waiting in the queue is not added twice.
     */
    public synchronized void add(String groupId) {
        if (queue != null && !locked) {
            if (!queue.contains(groupId)) {
                queue.add(groupId);
            }
        }
    }

    public synchronized void clear() {
        if (queue != null) {
            queue.clear();
        }
        if (cache != null) {
            cache.clear();
        }
    }

    public void lock() {
        locked = true;
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            try {
                loadGroup(queue.take());
                Log.d(TAG, "run: ");
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG, "run: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null for a group that has not been loaded, or that was cleared since.
     */
    public synchronized Person getGroup(String groupId) {
        return cache.get(groupId);
    }

    public void unLock() {
        locked = false;
    }
}
