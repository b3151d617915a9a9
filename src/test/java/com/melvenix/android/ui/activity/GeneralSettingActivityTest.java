package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.appcenter.ScreenShotModel;
import com.galvonex.contact.session.AccountSessionManager;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.ui.common.CommonListItem;
import com.hqy.yzj.R;
import com.melvenix.android.util.FileUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingActivityTest {

    @Before
    public void bindTheImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    private static boolean checked(GeneralSettingActivity screen, int item) {
        return ((CommonListItem) screen.findViewById(item)).getSingleHolder().isChecked();
    }

    @Test
    public void eachSwitchIsStoredAndReadBackWhenTheScreenOpensAgain() {
        GeneralSettingActivity screen = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        boolean fold = checked(screen, R.id.layout_no_disturb_group_folding);
        boolean remind = checked(screen, R.id.layout_call_remind);
        screen.findViewById(R.id.layout_no_disturb_group_folding).performClick();
        screen.findViewById(R.id.layout_call_remind).performClick();

        GeneralSettingActivity again = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        assertEquals(!fold, checked(again, R.id.layout_no_disturb_group_folding));
        assertEquals(!remind, checked(again, R.id.layout_call_remind));
    }

    @Test
    public void clearingTheCacheEmptiesItAfterTheUserConfirms() throws Exception {
        File cached = new File(FileUtils2.imagesDir, "picture.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        GeneralSettingActivity screen = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        screen.findViewById(R.id.layout_clear_cache).performClick();
        AlertDialog confirm = null;
        for (long end = System.currentTimeMillis() + 30000; confirm == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            confirm = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertTrue(cached.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 30000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.toast_21), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void leavingWhileTheCacheIsMeasuredAsksNothingOnTheClosedScreen() throws Exception {
        File cached = new File(FileUtils2.imagesDir, "picture.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        GeneralSettingActivity screen = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        screen.findViewById(R.id.layout_clear_cache).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.finish();
        for (long end = System.currentTimeMillis() + 30000; loading.isShowing() && ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(cached.exists());
    }

    @Test
    public void theScreenshotSwitchOpensItsScreenWhereTheChangeIsStoredAndSent() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000001", "alice123");
        boolean before = UserPrefs.isEnableAutoUploadScreenshot();
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_screenshot).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SwitchSettingActivity.class.getName(), open.getComponent().getClassName());
        SwitchSettingActivity screen = Robolectric.buildActivity(SwitchSettingActivity.class, open).setup().get();
        CommonListItem item = screen.findViewById(R.id.switch_id);
        item.performClick();
        assertEquals(!before, item.getSingleHolder().isChecked());
        String sent = null;
        for (long end = System.currentTimeMillis() + 30000; sent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = StubServer.get().lastLog("screenshot settings of u1");
        }
        assertEquals("screenshot settings of u1: {\"hasPop\":\"" + (before ? 0 : 1) + "\",\"openSwith\":\"1\"}", sent);

        SwitchSettingActivity again = Robolectric.buildActivity(SwitchSettingActivity.class, open).setup().get();
        assertEquals(!before, ((CommonListItem) again.findViewById(R.id.switch_id)).getSingleHolder().isChecked());
    }

    @Test
    public void theScreenshotChoiceStoredOnTheServerIsReadBackAtLogin() throws Exception {
        StubServer.startFresh();
        CreateGroupTest.logIn("13800000001", "alice123");
        // the login's own read of the settings (both "0" on the server) clears the tip flag
        for (long end = System.currentTimeMillis() + 30000; UserPrefs.isEnableAutoUploadScreenshotTip() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the screenshot tip's "not now": auto-upload off, tip shown
        ScreenShotModel.getInstance().setAutoUploadSetting(false, true, new ScreenShotModel.ScreenShotCallback() {
        });
        String sent = null;
        for (long end = System.currentTimeMillis() + 30000; sent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = StubServer.get().lastLog("screenshot settings of u1");
        }
        assertEquals("screenshot settings of u1: {\"hasPop\":\"0\",\"openSwith\":\"1\"}", sent);

        AccountSessionManager.getInstance().syncNetworkSettings();
        for (long end = System.currentTimeMillis() + 30000; !UserPrefs.isEnableAutoUploadScreenshot()
                && !UserPrefs.isEnableAutoUploadScreenshotTip() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(UserPrefs.isEnableAutoUploadScreenshot());
        assertTrue(UserPrefs.isEnableAutoUploadScreenshotTip());
    }
}
