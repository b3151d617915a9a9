package com.galvonex.language;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {

    @Test
    public void choosingEnglishSavesItForTheUserAndRestartsTheAppInEnglish() throws Exception {
        StubServer server = StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_number)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("bob123");
        login.findViewById(R.id.btn_login_next).performClick();
        for (long end = System.currentTimeMillis() + 30000; shadowOf(login).getNextStartedActivity() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.change_language_list);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("en-US", LanguageManager.getLocaleTag());
        assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        for (long end = System.currentTimeMillis() + 30000; server.lastLog("POST /openaccess/newrest/saveUserExtendOfUserLanguage") == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("POST /openaccess/newrest/saveUserExtendOfUserLanguage", server.lastLog("POST /openaccess/newrest/saveUserExtendOfUserLanguage"));
    }
}
