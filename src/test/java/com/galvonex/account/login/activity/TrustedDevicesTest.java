package com.galvonex.account.login.activity;

import static com.galvonex.account.login.activity.SmsCodeLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.utils.DeviceInfo2;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.ui.activity.AccountAndSafeActivity;
import com.melvenix.android.ui.activity.ShowTrustedDeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Trusted devices: David trusts only his own phone, so a login from this device asks for the
 * phone check; its code makes the device trusted; the account-and-safety list shows both devices
 * and removing one removes it on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustedDevicesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // the app keeps a login in static state across tests: each starts logged out, as a first run
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    @Test
    public void anUntrustedDeviceIsCheckedByPhoneThenListedAndRemovable() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginHelper.loginWithAccount(login, "", new LoginHelper.LoginCallback(), "", "13800000004", "david123");
        waitFor("the phone check", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent check = shadowOf(login).getNextStartedActivity();
        assertEquals(TrustedDevicePhoneActivity.class.getName(), check.getComponent().getClassName());

        TrustedDevicePhoneActivity phone = Robolectric.buildActivity(TrustedDevicePhoneActivity.class, check).setup().get();
        assertEquals("13800000004", ((TextView) phone.findViewById(R.id.tv_phone_number)).getText().toString());
        phone.findViewById(R.id.loginSubmitBtn).performClick();
        Intent codeIntent = SmsCodeLoginTest.nextStarted(ECVerificationCodeActivity.class);
        assertEquals("trust", codeIntent.getStringExtra("action"));
        String line = server.lastLog("code for 13800000004");
        String code = line.substring(line.lastIndexOf(' ') + 1);

        ECVerificationCodeActivity codeScreen = Robolectric.buildActivity(ECVerificationCodeActivity.class, codeIntent).setup().get();
        ((EditText) codeScreen.findViewById(R.id.et_code)).setText(code);
        codeScreen.findViewById(R.id.btn_next).performClick();
        String device = DeviceInfo2.getInstance().getDeviceId();
        waitFor("the trust", () -> server.lastLog("trusted " + device + " for u4") != null);
        // the check passed: the login goes on with the tokens it was given
        waitFor("the login", () -> server.lastLog("token login for u4") != null);

        // account and safety: the list of trusted devices
        AccountAndSafeActivity safe = Robolectric.buildActivity(AccountAndSafeActivity.class).setup().get();
        safe.findViewById(R.id.layout_trusted_device).performClick();
        Intent listIntent = shadowOf(safe).getNextStartedActivity();
        assertEquals(ShowTrustedDeviceListActivity.class.getName(), listIntent.getComponent().getClassName());
        ShowTrustedDeviceListActivity list = Robolectric.buildActivity(ShowTrustedDeviceListActivity.class, listIntent).setup().get();
        ListView listView = list.findViewById(R.id.listview_devices);
        waitFor("the devices", () -> listView.getAdapter().getCount() - listView.getHeaderViewsCount() == 2);

        // edit, then remove the other phone
        list.getTitleBar().getTopRightBtn().performClick();
        int other = -1;
        for (int i = listView.getHeaderViewsCount(); i < listView.getAdapter().getCount(); i++) {
            if ("pixel-7-david".equals(((TrustedDevice) listView.getAdapter().getItem(i)).deviceId)) {
                other = i;
            }
        }
        View row = listView.getAdapter().getView(other, null, listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete_device).getVisibility());
        row.findViewById(R.id.tv_delete_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterTest.clickDialogText(list.getString(R.string.confirm));
        waitFor("the removal", () -> server.lastLog("untrusted pixel-7-david for u4") != null);
        waitFor("the shorter list", () -> listView.getAdapter().getCount() - listView.getHeaderViewsCount() == 1);
        assertNotNull(server.lastLog("untrusted pixel-7-david for u4"));
    }
}
