/*
 * Persists fetched group lists and the timestamps used for later incremental fetches, with
 * separate paths for internal groups and external ("ext") groups. saveGroups writes the groups
 * through the DAOs. saveFetchTime stores a timestamp during the initial load and marks that load
 * complete. saveLatestFetchTime moves the stored timestamp forward after refreshes. IMClient's
 * group-list callbacks call these methods.
 */
package com.galvonex.im.client;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.utils.Logger;

import java.util.List;

public class GroupListCache {

    /**
     * The two DAOs differ only in the integer passed to the constructor; ext groups are written
     * through both of them.
     */
    private GroupCacheDao groupDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
    private GroupCacheDao extGroupDao = new GroupCacheDao(MelvenixApplication.getContext(), 4, null);

    protected void saveFetchTime(boolean ext, String updateTime, boolean hasMore) {
        if (!ext) {
            // The time is stored only when none exists yet, so in a multi-page initial load the
            // first page's updateTime is kept and later pages never overwrite it.
            if (TextUtils.isEmpty(Cache.getGroupLastFetchTime(ChatManager.getInstance().getUserId())) && !TextUtils.isEmpty(updateTime)) {
                Logger.debug("remoteGetGroupList", "saveGroupLastFetchTime = " + updateTime);
                Cache.saveGroupFetchTime(updateTime);
            }
            // The last page (hasMore false) marks the initial load done; IMClient.getGroupList
            // then switches to incremental fetches.
            if (!hasMore){
                UserPrefs.setInitGroup(true);
            }

        } else {
            if (TextUtils.isEmpty(UserPrefs.getExtGroupLastUpdateTime()) && !TextUtils.isEmpty(updateTime)) {
                UserPrefs.setExtGroupLastUpdateTime(updateTime);
                // The exit-ext-groups time is seeded with the same value, but only if it is still
                // empty.
                if (TextUtils.isEmpty(UserPrefs.getExitExtGroupsLastUpdateTime()))
                    UserPrefs.setExitExtGroupsLastUpdateTime(updateTime);
            }
            if (!hasMore)
                UserPrefs.setInitExtGroup(true);
        }
    }

    protected void saveGroups(boolean ext, List<ChatGroup> list) {
        // A null or empty list writes nothing.
        if (list == null || list.size() == 0) return;
        if (!ext) {
            groupDao.saveGroups(list);
            groupDao.saveGroupsWithParticipants(list, true);
        } else {
            // Ext groups also go through groupDao before the ext DAO saves the list and the
            // participants.
            groupDao.saveGroups(list);
            extGroupDao.saveGroupList(list, true);
            extGroupDao.saveGroupsWithParticipants(list, true);
        }
    }

    protected void saveLatestFetchTime(boolean ext, String lastMsgBegin) {
        // An empty or null lastMsgBegin leaves both stored times untouched.
        if (!TextUtils.isEmpty(lastMsgBegin)) {
            if (!ext) {
                String groupLastFetchTime = Cache.getGroupLastFetchTime(ChatManager.getInstance().getUserId());
                // The comparison is lexicographic, so the time only moves forward when the strings
                // have the same format: "0009" versus a stored "0005" is saved, but "10" versus
                // "9" is not.
                if (groupLastFetchTime == null || lastMsgBegin.compareTo(groupLastFetchTime) > 0)
                    Cache.saveGroupFetchTime(lastMsgBegin);
            } else {
                String groupLastFetchTime = UserPrefs.getExtGroupLastUpdateTime();
                if (groupLastFetchTime == null || lastMsgBegin.compareTo(groupLastFetchTime) > 0)
                    UserPrefs.setExtGroupLastUpdateTime(lastMsgBegin);
            }
        }
    }
}
