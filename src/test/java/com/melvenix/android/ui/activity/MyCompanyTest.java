package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.dornemex.store.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** My companies, opened from the me tab: the list shows each company the user belongs to. */
@RunWith(RobolectricTestRunner.class)
public class MyCompanyTest {

    @Before
    public void setUp() throws Exception {
        StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // the app keeps a login in static state across tests: each starts logged out, as a first run
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void myCompaniesListsEachCompanyOfTheUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(login, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "", "13800000001", "alice123");
        for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answer.get().isSuccess());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity screen = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.my_company_listview);
        String shown = "";
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder sb = new StringBuilder();
            if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    sb.append(texts(list.getAdapter().getView(i, null, list)));
                }
            }
            shown = sb.toString();
            if (shown.contains("Northwind Labs")) {
                break;
            }
        }
        assertTrue(shown, shown.contains("Northwind Trading") && shown.contains("Northwind Labs"));
    }
}
