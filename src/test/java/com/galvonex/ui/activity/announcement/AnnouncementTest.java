package com.galvonex.ui.activity.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.im.client.IMClient;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.ui.view2.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import stubserver.StubServer;

/** A manager posts a group announcement from the group settings; a member reads it. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    private static <T> T await(Supplier<T> check) throws InterruptedException {
        T value = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            value = check.get();
            if (value != null) {
                return value;
            }
        }
        return value;
    }

    /** The row of the list that shows the title, once the list is laid out with it. */
    private static View shownRow(View list, String title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return row(list, title);
    }

    private static View row(View root, String title) {
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theManagerPostsAnAnnouncementThatAMemberReads() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        // The IM link, as the app connects it when its screens show, brings the conversation list.
        IMClient.getInstance().connect();
        CreateGroupTest.createGroup(home, "u2", "u3");
        // The app learns a group's managers from the conversation list.
        assertNotNull(await(() -> Cache.loadGroup("g1") != null && Cache.loadGroup("g1").isManager("u1") ? true : null));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", "g1");
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.group_announcement).performClick();
        Intent listIntent = CreateGroupTest.nextActivity(settings);
        assertEquals(AnnouncementListActivity.class.getName(), listIntent.getComponent().getClassName());
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class, listIntent).setup().get();
        TitleBar listBar = list.findViewById(R.id.titlebar);
        assertEquals(View.VISIBLE, listBar.getTopRightBtn().getVisibility());
        listBar.getTopRightBtn().performClick();
        Intent editIntent = CreateGroupTest.nextActivity(list);
        assertEquals(AnnouncementEditActivity.class.getName(), editIntent.getComponent().getClassName());
        AnnouncementEditActivity edit = Robolectric.buildActivity(AnnouncementEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.announcement_title)).setText("Team lunch");
        ((EditText) edit.findViewById(R.id.announcement_content)).setText("Friday at noon, the usual place.");
        ((TitleBar) edit.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        assertEquals("group g1 announcement n1 by u1: Team lunch", await(() -> server.lastLog("group g1 announcement")));
        await(() -> edit.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertNotNull(await(() -> shownRow(list.findViewById(R.id.recyclerView), "Team lunch")));

        // Bob, a member, reads it in the group's list and opens it.
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        CreateGroupTest.logIn("13800000002", "bob123");
        AnnouncementExtra extra = new AnnouncementExtra();
        extra.setFlagged(false);
        extra.setGroupId("g1");
        Intent bobOpens = new Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity.class)
                .putExtra(AnnouncementExtra.class.getName(), extra);
        AnnouncementListActivity bobList = Robolectric.buildActivity(AnnouncementListActivity.class, bobOpens).setup().get();
        assertEquals(View.GONE, ((TitleBar) bobList.findViewById(R.id.titlebar)).getTopRightBtn().getVisibility());
        View bobRow = await(() -> shownRow(bobList.findViewById(R.id.recyclerView), "Team lunch"));
        bobRow.performClick();
        Intent detailIntent = CreateGroupTest.nextActivity(bobList);
        assertEquals(AnnouncementDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, detailIntent).setup().get();
        assertEquals("Friday at noon, the usual place.",
                ((TextView) detail.findViewById(R.id.announcement_content)).getText().toString());
        assertEquals("Alice Chen", ((TextView) detail.findViewById(R.id.announcement_publisher)).getText().toString());
    }
}
