package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.ImTestSession;
import com.melvenix.android.dao.GroupCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherBadgeTest {

    private static final String BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void theLauncherBadgeShowsTheUnreadCountOfTheMessagesList() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        // A launcher that takes the common badge broadcast.
        ShadowPackageManager pm = shadowOf(s.app.getPackageManager());
        ComponentName home = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        pm.addActivityIfNotPresent(home);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, main);
        ComponentName badges = new ComponentName("org.example.launcher", "org.example.launcher.Badges");
        pm.addReceiverIfNotPresent(badges);
        pm.addIntentFilterForReceiver(badges, new IntentFilter(BADGE_COUNT_UPDATE));

        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-alice-bob", null) != null
                && GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
        Intent[] badge = new Intent[1];
        ImTestSession.waitFor(() -> {
            for (Intent i : shadowOf(s.app).getBroadcastIntents()) {
                if (BADGE_COUNT_UPDATE.equals(i.getAction())) {
                    badge[0] = i;
                }
            }
            return badge[0] != null;
        }, 30000);
        ChatGroup bob = GroupCacheDao.loadGroup("g-alice-bob", null);
        ChatGroup sales = GroupCacheDao.loadGroup("g-sales", null);
        assertEquals(1, bob.unreadCount);
        assertEquals(bob.unreadCount + sales.unreadCount, badge[0].getIntExtra("badge_count", -1));
        assertEquals(s.app.getPackageName(), badge[0].getStringExtra("badge_count_package_name"));
    }
}
