/*
 * Keeps the "space only user" flag and its refresh schedule in UserPrefs. syncSpaceUserConfig runs
 * GetSpaceUserRequest synchronously inside a TaskManager task and keeps the result in the
 * callback's field. In success it stores the flag, the refresh interval converted from minutes to
 * ms, and the current time. checkAndSync runs the first sync for personal-space users with no
 * stored time. After that it syncs only for space-only users whose interval has elapsed.
 */
package com.galvonex.utils;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.domain.SpaceUserConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GetSpaceUserRequest;

public class SpaceUserSync {

    public static void syncSpaceUserConfig() {
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {

            // Written in run and read later in success. It stays null if the request failed, and
            // success then changes nothing.
            SpaceUserConfig spaceConfig = null;

            @Override
            public void run(Object token) throws AbsException {
                GetSpaceUserRequest getSpaceUserRequest = new GetSpaceUserRequest(null);
                NetworkResponse2 response = RequestManager.getInstance().executeSync(getSpaceUserRequest);
                if (response != null && response.isSuccess()) {
                    spaceConfig = (SpaceUserConfig) response.getResult();
                }
            }

            @Override
            public void success(Object token) {
                if (spaceConfig != null) {
                    // The interval arrives in minutes, so 30 minutes is stored as 1,800,000 ms.
                    long rate = spaceConfig.getTimeInterval() * 60 * 1000;
                    UserPrefs.setSpaceOnlyUser(spaceConfig.isSpaceUser());
                    UserPrefs.setSpaceOnlyUserRequestRate(rate);
                    UserPrefs.setSpaceOnlyUserRequestLastUpdateTime(System.currentTimeMillis());
                }
            }

            @Override
            public void fail(Object token, AbsException exception) {

            }
        });
    }

    public static boolean isSyncDue() {
        long lastTime = UserPrefs.getSpaceOnlyUserRequestLastUpdateTime();
        long interval = UserPrefs.getSpaceOnlyUserRequestRate();
        // A stored interval of 0 makes every check due.
        return System.currentTimeMillis() - lastTime >= interval;
    }

    public static void checkAndSync(String userId) {
        // A last-update time of 0 or less means no sync has succeeded yet, so it runs regardless
        // of the flag.
        if (UserPrefs.isPersonalSpace() && UserPrefs.getSpaceOnlyUserRequestLastUpdateTime() <= 0) {
            SpaceUserSync.syncSpaceUserConfig();
        } else if (UserPrefs.isPersonalSpace() && UserPrefs.isSpaceOnlyUser()) {
            if (UserPrefs.isSpaceOnlyUser()) {
                TrackUtils.reportSimple(userId);
            }
            if (SpaceUserSync.isSyncDue()) {
                SpaceUserSync.syncSpaceUserConfig();
            }
        }
    }
}
