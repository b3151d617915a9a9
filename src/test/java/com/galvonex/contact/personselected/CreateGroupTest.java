package com.galvonex.contact.personselected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.ui.activity.ChooseExistGroupActivity;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    public static Intent nextActivity(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Logs a seeded user in on the login screen and opens the home screen it starts. */
    public static HomeMainFragmentActivity logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login_next).performClick();
        Intent home = nextActivity(login);
        // The login screen may ask for a permission first.
        while (home != null && home.getComponent() == null) {
            home = nextActivity(login);
        }
        assertEquals(HomeMainFragmentActivity.class.getName(), home.getComponent().getClassName());
        HomeMainFragmentActivity activity = Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Creates a group from the home screen's contact picker: the org tree hands back the users of
     * the ids, and the chat that the picker then opens is returned.
     */
    public static Intent createGroup(Activity caller, String... ids) throws InterruptedException {
        IntentHelper.openContactSelectForCreateGroup(caller, false, true, false, false);
        Intent select = shadowOf(caller).getNextStartedActivity();
        PersonContactsSelectActivity screen = Robolectric.buildActivity(PersonContactsSelectActivity.class, select).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.message_lxr_organization_layout).performClick();
        Intent org = shadowOf(screen).getNextStartedActivity();
        assertNotNull(org);
        // The org tree hands its picks back through the store.
        List<Person> picked = new ArrayList<>();
        for (String id : ids) {
            picked.add(Cache.getPersonByAnyId(id));
        }
        SelectedPersonStore.getInstance().setObject(picked);
        shadowOf(screen).receiveResult(org, Activity.RESULT_OK, new Intent().putExtra("intent_is_confirm_to_end", true));
        Intent chat = nextActivity(screen);
        // The screen asks for the contacts permission first.
        while (chat != null && chat.getComponent() == null) {
            chat = nextActivity(screen);
        }
        return chat;
    }

    @Test
    public void membersPickedFromTheOrgTreeMakeAGroupOnTheServerAndItsChatOpens() throws Exception {
        StubServer server = StubServer.startFresh();
        Activity caller = logIn("13800000001", "alice123");
        Intent chat = createGroup(caller, "u2", "u3");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupId"));
        assertEquals("group g1 created by u1: u1,u2,u3", server.lastLog("group g1"));
        assertEquals("g1", ((ChatGroup) chat.getSerializableExtra("header")).groupId);
    }

    @Test
    public void aNewGroupAndItsNewNameReachTheConversationListOfAMember() throws Exception {
        ImTestSession bob = ImTestSession.login("13800000002", "bob123");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g-sales", null) != null, 30000);
        // Alice, on another device, makes a group of Bob and David.
        bob.requestAs("13800000001", "/xuntong/ecLite/convers/v2/createGroup.action", "{\"userIds\":[\"u2\",\"u4\"]}");
        ImTestSession.waitFor(() -> GroupCacheDao.loadGroup("g1", null) != null, 30000);
        ChatGroup group = GroupCacheDao.loadGroup("g1", null);
        assertEquals("Alice Chen、Bob Li、David Zhao", group.groupName);
        assertTrue(group.isManager("u1"));
        assertFalse(group.isManager("u2"));
        bob.requestAs("13800000001", "/xuntong/ecLite/convers/v2/updateGroupName.action",
                "{\"groupId\":\"g1\",\"groupName\":\"Launch crew\"}");
        ImTestSession.waitFor(() -> "Launch crew".equals(GroupCacheDao.loadGroup("g1", null).groupName), 30000);
    }

    @Test
    public void membersOfAnExistingGroupAreOfferedItFirstAndCanStillMakeANewOne() throws Exception {
        // Her conversations come over the IM link (ImTestSession starts it afresh); Sales Team is
        // Alice, Bob and Erin.
        ImTestSession im = ImTestSession.login("13800000001", "alice123");
        ImTestSession.waitFor(() -> Cache.loadGroup("g-sales") != null, 30000);
        while (shadowOf(im.start).getNextStartedActivity() != null) {
            // What the start screen opened.
        }
        StubServer server = im.server;
        Activity home = logIn("13800000001", "alice123");
        Intent offer = createGroup(home, "u2", "u5");
        assertEquals(ChooseExistGroupActivity.class.getName(), offer.getComponent().getClassName());
        ChooseExistGroupActivity chooser = Robolectric.buildActivity(ChooseExistGroupActivity.class, offer).setup().get();
        ListView list = chooser.findViewById(R.id.lv_group_list);
        // (the IM link's first group syncs can run at once and each store the group: groups are
        // counted, not rows)
        Set<String> offered = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            offered.add(((ChatGroup) list.getAdapter().getItem(i)).groupId);
        }
        assertEquals(Collections.singleton("g-sales"), offered);
        // Its create row makes the new group all the same.
        chooser.findViewById(R.id.ll_create_group).performClick();
        Intent chat = nextActivity(chooser);
        // The picker asks for the contacts permission first.
        while (chat != null && chat.getComponent() == null) {
            chat = nextActivity(chooser);
        }
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupId"));
        assertEquals("group g1 created by u1: u1,u2,u5", server.lastLog("group g1"));
    }
}
