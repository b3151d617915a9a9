package com.galvonex.im.group.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.ui.activity.chatSetting.AdminSettingActivity;
import com.galvonex.im.client.IMClient;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.ui.activity.SetGroupManagersActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.Supplier;

import stubserver.StubServer;

/** Pin, mute, managers and dissolving, from the group settings screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupManagementTest {

    @Before
    public void startLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    static <T> T await(Supplier<T> check) throws InterruptedException {
        T value = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            value = check.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        return value;
    }

    @Test
    public void theManagerPinsMutesAddsAManagerAndDissolvesTheGroup() throws Exception {
        StubServer server = StubServer.startFresh();
        android.app.Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        // The IM link, as the app connects it when its screens show, brings the conversation list.
        IMClient.getInstance().connect();
        Intent chat = CreateGroupTest.createGroup(home, "u2", "u3");
        // The app learns a group's managers from the conversation list.
        assertTrue(await(() -> Cache.loadGroup("g1") != null && Cache.loadGroup("g1").isManager("u1")));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", chat.getStringExtra("groupId"));
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Pin (top) and mute (push off) from the settings switches.
        SwitchCompat top = settings.findViewById(R.id.switch_top);
        top.performClick();
        assertEquals("group g1 top 1 for u1", await(() -> server.lastLog("group g1 top")));
        assertTrue(await(() -> top.isChecked() && Cache.loadGroup("g1").isTop()));
        SwitchCompat push = settings.findViewById(R.id.switch_push);
        push.performClick();
        assertEquals("group g1 push 0 for u1", await(() -> server.lastLog("group g1 push")));
        assertTrue(await(() -> push.isChecked() && !Cache.loadGroup("g1").isEnablePush()));

        // Managers: the admin screen opens the managers page, where Bob is added.
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.group_admin_setting).getVisibility());
        settings.findViewById(R.id.group_admin_setting).performClick();
        Intent adminIntent = CreateGroupTest.nextActivity(settings);
        assertEquals(AdminSettingActivity.class.getName(), adminIntent.getComponent().getClassName());
        AdminSettingActivity admin = Robolectric.buildActivity(AdminSettingActivity.class, adminIntent).setup().get();
        admin.findViewById(R.id.ll_change_manager).performClick();
        Intent managersIntent = CreateGroupTest.nextActivity(admin);
        SetGroupManagersActivity managers = Robolectric.buildActivity(SetGroupManagersActivity.class, managersIntent).setup().get();
        managers.findViewById(R.id.ll_add_group_manager).performClick();
        Intent pick = CreateGroupTest.nextActivity(managers);
        ArrayList<Person> bob = new ArrayList<>();
        bob.add(Cache.getPersonByAnyId("u2"));
        shadowOf(managers).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("intent_add_manager_result", bob));
        assertEquals("group g1 managers u1,u2", await(() -> server.lastLog("group g1 managers")));
        assertTrue(await(() -> Cache.loadGroup("g1").isManager("u2")));

        // Dissolve, after the confirm.
        admin.findViewById(R.id.dissolveGroup).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.mydialog_btn_right).performClick();
        assertEquals("group g1 dissolved by u1", await(() -> server.lastLog("group g1 dissolved")));
        String dissolved = admin.getString(R.string.toast_67);
        assertTrue(await(() -> dissolved.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theAddManagerPickerShowsCheckMarksAndTheManagersListDoesNot() throws Exception {
        StubServer server = StubServer.startFresh();
        android.app.Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        IMClient.getInstance().connect();
        Intent chat = CreateGroupTest.createGroup(home, "u2", "u3");
        assertTrue(await(() -> Cache.loadGroup("g1") != null && Cache.loadGroup("g1").isManager("u1")));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", chat.getStringExtra("groupId"));
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.group_admin_setting).performClick();
        Intent adminIntent = CreateGroupTest.nextActivity(settings);
        AdminSettingActivity admin = Robolectric.buildActivity(AdminSettingActivity.class, adminIntent).setup().get();
        admin.findViewById(R.id.ll_change_manager).performClick();
        SetGroupManagersActivity managers = Robolectric.buildActivity(SetGroupManagersActivity.class,
                CreateGroupTest.nextActivity(admin)).setup().get();
        // The managers list only shows who the managers are: its rows carry no check mark.
        android.widget.ListView managerList = managers.findViewById(R.id.listview_managers);
        assertTrue(await(() -> managerList.getAdapter() != null && managerList.getAdapter().getCount() == 1));
        android.view.View alice = managerList.getAdapter().getView(0, null, managerList);
        assertEquals(android.view.View.GONE, alice.findViewById(R.id.left_check_icon).getVisibility());
        // The add-manager picker lets the manager tick members: its rows show the check mark.
        managers.findViewById(R.id.ll_add_group_manager).performClick();
        Intent pick = CreateGroupTest.nextActivity(managers);
        org.robolectric.android.controller.ActivityController<com.melvenix.android.ui.activity.SelectReplyContactActivity> opened =
                Robolectric.buildActivity(com.melvenix.android.ui.activity.SelectReplyContactActivity.class, pick).setup();
        android.app.Activity picker = opened.get();
        android.widget.ListView memberList = picker.findViewById(R.id.nearest_listview);
        int header = memberList.getHeaderViewsCount();
        assertTrue(await(() -> memberList.getAdapter().getCount() > header));
        android.view.View member = memberList.getAdapter().getView(header, null, memberList);
        assertEquals(android.view.View.VISIBLE, member.findViewById(R.id.left_check_icon).getVisibility());
        opened.pause().stop().destroy();
        // The group goes, so the next case starts from none.
        admin.findViewById(R.id.dissolveGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
        assertEquals("group g1 dissolved by u1", await(() -> server.lastLog("group g1 dissolved")));
    }

    @Test
    public void theGroupQrCodeCarriesTheGroupsLink() throws Exception {
        StubServer server = StubServer.startFresh();
        android.app.Activity home = CreateGroupTest.logIn("13800000001", "alice123");
        IMClient.getInstance().connect();
        String groupId = CreateGroupTest.createGroup(home, "u2", "u4").getStringExtra("groupId");
        assertTrue(await(() -> Cache.loadGroup(groupId) != null));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", groupId);
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.ll_groupQRcode).performClick();
        Intent qr = CreateGroupTest.nextActivity(settings);
        assertEquals(GroupQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        GroupQRCodeActivity screen = Robolectric.buildActivity(GroupQRCodeActivity.class, qr).setup().get();
        ImageView code = screen.findViewById(R.id.im_qrcode_preview);
        Bitmap bitmap = await(() -> code.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) code.getDrawable()).getBitmap() : null);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals("group " + groupId + " qrcode for u1", server.lastLog("group " + groupId + " qrcode"));
        assertEquals("http://127.0.0.1:" + StubServer.PORT + "/invite/group/" + groupId, text);
    }

    @Test
    public void aMemberQuitsTheGroupFromItsSettings() throws Exception {
        StubServer server = StubServer.startFresh();
        CreateGroupTest.createGroup(CreateGroupTest.logIn("13800000001", "alice123"), "u2", "u3");
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        CreateGroupTest.logIn("13800000002", "bob123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class);
        open.putExtra("groupId", "g1");
        open.putExtra("IsSetName", false);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class, open).setup().get();
        // Bob has not got the group yet: the screen fetches it.
        assertTrue(await(() -> Cache.loadGroup("g1") != null && Cache.loadGroup("g1").paticipantIds.size() == 2));
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.logoutGroup).getVisibility());
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.group_admin_setting).getVisibility());
        settings.findViewById(R.id.logoutGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
        assertEquals("group g1 members u1,u3", await(() -> server.lastLog("group g1 members")));
        assertTrue(await(settings::isFinishing));
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("QuitGroup", false));
    }
}
