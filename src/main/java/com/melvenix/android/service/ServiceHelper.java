package com.melvenix.android.service;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;

/**
 * The background refreshes and sync timestamps that IntentHelper runs on its task thread; the
 * refreshes go through RemoteSyncManager.
 */
public class ServiceHelper {

    private static ServiceHelper instance;

    private ServiceHelper() {
    }

    public static synchronized ServiceHelper getInstance() {
        if (instance == null) {
            instance = new ServiceHelper();
        }
        return instance;
    }

    public void refreshStatus() {
        RemoteSyncManager.getInstance().syncPersonStatus();
    }

    public void refreshSettings() {
        RemoteSyncManager.getInstance().syncUserSettings();
    }

    public void refreshCompanyData() {
        RemoteSyncManager.getInstance().syncCompanySettings();
        RemoteSyncManager.getInstance().syncCompanyInfo();
    }

    /**
     * Read marks come back with the unread counts (the request carries the last read update time).
     */
    public void refreshMessageRead() {
        RemoteSyncManager.getInstance().syncCompanyInfo();
    }

    public void refreshOrgBadge() {
        RemoteSyncManager.getInstance().syncCompanyInfo();
    }

    public void refreshTodoNotice() {
        RemoteSyncManager.getInstance().syncTodoInfo(TeamSettings.getLongSetting("todo_notice_updatetime"));
    }

    public void refreshUnreadTodo() {
        refreshTodoNotice();
    }

    public void refreshUnreadWorkflow() {
        refreshTodoNotice();
    }

    public void updateTodoNoticeTime(long updateTime) {
        TeamSettings.putLong("todo_notice_updatetime", updateTime);
    }

    public void saveMCloudTime(String updateTime) {
        // The company's settings are fetched; syncSetting stores the time once they arrive.
        RemoteSyncManager.getInstance().syncSetting(updateTime);
    }

    /**
     * Stores last as the public-account update time; updateTimeAfter is taken when last is empty.
     */
    public void saveUpdateTime(String last, String updateTimeAfter) {
        UserPrefs.setPublicAccountLastUpdateTime(last != null && last.length() > 0 ? last : updateTimeAfter);
    }
}
