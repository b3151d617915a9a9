package com.galvonex.im.group.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.eas.eclite.ui.ChatSettingGroupNameModifyActivity;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.search.ingroup.SearchInGroupActivity;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.ui.view2.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    @Test
    public void theGroupIsRenamedFromItsSettings() throws Exception {
        StubServer server = StubServer.startFresh();
        Intent chat = CreateGroupTest.createGroup(CreateGroupTest.logIn("13800000001", "alice123"), "u2", "u3");
        // As the chat opens its settings.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", chat.getStringExtra("groupId"));
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.ll_group_name).performClick();
        Intent modify = CreateGroupTest.nextActivity(settings);
        assertEquals(ChatSettingGroupNameModifyActivity.class.getName(), modify.getComponent().getClassName());
        ChatSettingGroupNameModifyActivity editor = Robolectric.buildActivity(ChatSettingGroupNameModifyActivity.class, modify).setup().get();
        ((EditText) editor.findViewById(R.id.group_name_editor)).setText("Team");
        ((TitleBar) editor.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(settings).receiveResult(modify, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        for (long end = System.currentTimeMillis() + 30000; server.lastLog("group g1 renamed") == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("group g1 renamed by u1 to Team", server.lastLog("group g1 renamed"));
    }

    @Test
    public void theGroupChatSearchRowOpensTheSearchInTheGroup() throws Exception {
        StubServer.startFresh();
        Intent chat = CreateGroupTest.createGroup(CreateGroupTest.logIn("13800000001", "alice123"), "u2", "u3");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", chat.getStringExtra("groupId"));
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.group_search).performClick();
        Intent search = CreateGroupTest.nextActivity(settings);
        // The home screen below may ask for a permission meanwhile.
        while (search != null && search.getComponent() == null) {
            search = CreateGroupTest.nextActivity(settings);
        }
        assertNotNull("no screen opened from the group search row", search);
        assertEquals(SearchInGroupActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(chat.getStringExtra("groupId"), search.getStringExtra("groupId"));
    }

    @Test
    public void theLoadingGoesAwayWhenTheChatPartnerIsNotCached() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000001", "alice123");
        // A one-to-one chat opens its settings with the partner's id and no group id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("userId", "u9");
        open.putExtra("IsSetName", false);
        Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 10000; loading.isShowing()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the loading dialog is still showing", loading.isShowing());
    }
}
