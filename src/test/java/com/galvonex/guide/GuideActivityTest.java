package com.galvonex.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/** The first run: the guide pages through, and its buttons open registration and then login. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theGuidePagesThroughAndItsButtonsOpenRegistrationAndLogin() throws Exception {
        StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // A first run: nobody logged in and no account remembered (the app's preferences are
        // static and outlive earlier tests in this JVM).
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        AppPrefs.getInstance().putString("login_user_name", "");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent toGuide = shadowOf(start).getNextStartedActivity();

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        idle(500);
        RadioGroup indicator = (RadioGroup) guide.findViewById(R.id.act_guide_rg_indicator);
        assertTrue(((RadioButton) indicator.getChildAt(0)).isChecked());
        for (int page = 1; page < 5; page++) {
            guide.findViewById(R.id.act_guide_next).performClick();
            idle(1500);
            assertTrue("page " + page, ((RadioButton) indicator.getChildAt(page)).isChecked());
        }
        // On the last page "next" ends the guide; its final card offers to open the app.
        guide.findViewById(R.id.act_guide_next).performClick();
        idle(3000);
        guide.findViewById(R.id.act_guide_final_open).performClick();
        Intent toRegister = shadowOf(guide).getNextStartedActivity();
        assertEquals(ECRegisterRealActivity.class.getName(), toRegister.getComponent().getClassName());

        ECRegisterRealActivity register = Robolectric.buildActivity(ECRegisterRealActivity.class, toRegister).setup().get();
        idle(500);
        register.findViewById(R.id.btn_right_register).performClick();
        Intent toLogin = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
    }

    @Test
    public void aForwardDragOfMoreThanOnePageMovesForward() throws Exception {
        StubServer.startFresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        LogoutHelper.logout(RuntimeEnvironment.getApplication());
        AppPrefs.getInstance().putString("login_user_name", "");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent toGuide = shadowOf(start).getNextStartedActivity();

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        idle(500);
        RadioGroup indicator = (RadioGroup) guide.findViewById(R.id.act_guide_rg_indicator);
        for (int page = 1; page <= 2; page++) {
            guide.findViewById(R.id.act_guide_next).performClick();
            idle(1500);
        }
        assertTrue(((RadioButton) indicator.getChildAt(2)).isChecked());

        // On page 2, drag to the left by one and a half page widths and let go.
        View touch = guide.findViewById(R.id.act_main_touch);
        int width = touch.getWidth();
        assertTrue("laid out", width > 0);
        long down = SystemClock.uptimeMillis();
        float startX = width * 2f;
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, 10, 0));
        for (int step = 1; step <= 3; step++) {
            touch.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    startX - width * 0.5f * step, 10, 0));
        }
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP,
                startX - width * 1.5f, 10, 0));
        idle(1500);
        assertTrue("lands on page 4", ((RadioButton) indicator.getChildAt(4)).isChecked());
    }
}
