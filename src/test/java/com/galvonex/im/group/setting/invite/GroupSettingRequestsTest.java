package com.galvonex.im.group.setting.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.melvenix.android.config.LogoutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The group changes that the settings screen sends, and who may make them. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingRequestsTest {

    /** The answers the settings screen's requests call back with, in order. */
    private final List<String> answers = new ArrayList<>();

    private final GroupSettingRequests requests = new GroupSettingRequests(new GroupSettingRequests.Callback() {
        @Override
        public void onSwitchResult(boolean isSuccess, String key, int status) {
        }

        @Override
        public void onSwitchFailed() {
        }

        @Override
        public void onMemberUpdateResult(boolean isSuccess, String memberId) {
            answers.add("member " + memberId + " " + isSuccess);
        }

        @Override
        public void onNameUpdateResult(boolean isSuccess, String name) {
            answers.add("name " + name + " " + isSuccess);
        }

        @Override
        public void onQuitResult(boolean isSuccess) {
            answers.add("quit on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker"));
        }
    });

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    private String nextAnswer() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; answers.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.isEmpty() ? null : answers.remove(0);
    }

    @Test
    public void theManagerRenamesTheGroupAndRemovesAMember() throws Exception {
        StubServer server = StubServer.startFresh();
        CreateGroupTest.createGroup(CreateGroupTest.logIn("13800000001", "alice123"), "u2", "u3");
        requests.updateGroupName("g1", "Team");
        assertEquals("name Team true", nextAnswer());
        assertEquals("group g1 renamed by u1 to Team", server.lastLog("group g1 renamed"));
        requests.updateMemberList("u3", "g1");
        assertEquals("member u3 true", nextAnswer());
        assertEquals("group g1 members u1,u2", server.lastLog("group g1 members"));
    }

    @Test
    public void aMemberWhoIsNotAManagerCannotRemoveAnother() throws Exception {
        StubServer server = StubServer.startFresh();
        CreateGroupTest.createGroup(CreateGroupTest.logIn("13800000001", "alice123"), "u2", "u3");
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        CreateGroupTest.logIn("13800000002", "bob123");
        requests.updateMemberList("u3", "g1");
        assertEquals("member u3 false", nextAnswer());
        assertEquals("group g1 refused u2: not a manager", server.lastLog("group g1 refused"));
    }

    @Test
    public void theQuitAnswerComesOnTheMainThread() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.createGroup(CreateGroupTest.logIn("13800000001", "alice123"), "u2", "u3");
        requests.quitGroup("g1");
        assertEquals("quit on main", nextAnswer());
    }
}
