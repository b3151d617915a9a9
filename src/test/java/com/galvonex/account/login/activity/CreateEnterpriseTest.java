package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.contact.personselected.CreateGroupTest;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.MyCompanyTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Creating a company from my companies: the new company is the user's and my companies lists it. */
@RunWith(RobolectricTestRunner.class)
public class CreateEnterpriseTest {

    @Before
    public void setUp() throws Exception {
        StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(app);
        AppPrefs.getInstance().putString("login_user_name", "");
    }

    @Test
    public void aNewCompanyIsListedAmongTheUsersCompanies() throws Exception {
        CreateGroupTest.logIn("13800000003", "carol123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", true);
        MyCompanyActivity mine = Robolectric.buildActivity(MyCompanyActivity.class, intent).setup().get();
        MyCompanyTest.rows(mine.findViewById(R.id.my_company_listview), "Northwind Trading");
        mine.findViewById(R.id.tv_create_newcompany).performClick();
        Intent create = MyCompanyTest.next(mine);
        assertEquals(CreateEnterpriseActivity.class.getName(), create.getComponent().getClassName());

        CreateEnterpriseActivity screen = Robolectric.buildActivity(CreateEnterpriseActivity.class, create).setup().get();
        // an empty name is refused by the screen: nothing is sent
        screen.findViewById(R.id.create_enterprise_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.create_enterprise_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.get().lastLog("POST /openaccess/newrest/createcompanyForV9"));

        ((EditText) screen.findViewById(R.id.create_enterprise_name)).setText("  Carol's Robotics ");
        screen.findViewById(R.id.create_enterprise_btn).performClick();
        Intent listed = MyCompanyTest.next(screen);
        assertEquals("company 10234 'Carol's Robotics' created by u3", StubServer.get().lastLog("company "));
        assertEquals(screen.getString(R.string.create_enterprise_created), ShadowToast.getTextOfLatestToast());
        assertEquals(MyCompanyActivity.class.getName(), listed.getComponent().getClassName());
        MyCompanyActivity after = Robolectric.buildActivity(MyCompanyActivity.class, listed).setup().get();
        String shown = String.join("", MyCompanyTest.rows(after.findViewById(R.id.my_company_listview), "Carol's Robotics"));
        assertTrue(shown, shown.contains("Northwind Trading") && shown.contains("Carol's Robotics"));
    }
}
