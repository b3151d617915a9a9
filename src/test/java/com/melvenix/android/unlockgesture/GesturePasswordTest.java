package com.melvenix.android.unlockgesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.language.ChangeLanguageActivity;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.activity.MyCompanyTest;
import com.melvenix.android.util.SystemUtils;

import com.galvonex.imsdk.mars.service.MarsServiceNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

    @Before
    public void bindTheImService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    /** Draws the cells (row * 3 + column) in one stroke. */
    private static void draw(LockPatternView view, int... cells) {
        float size = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = size * (cells[i] % 3) + size / 2;
            float y = size * (cells[i] / 3) + size / 2;
            view.onTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity lockScreenOfResumedApp() {
        // The background countdown has run out: the next screen to resume asks for the pattern.
        SessionConfig.pageSize = 0;
        Activity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UnlockGesturePasswordActivity.class, next).setup().get();
    }

    private static void createPattern() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGesturePasswordActivity.class).putExtra("from", "HomeMain");
        Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
        LockPatternView view = create.findViewById(R.id.gesturepwd_create_lockview);
        draw(view, 0, 1, 2);
        assertEquals(SystemUtils.getString2(R.string.gesture_password_5), ((TextView) create.findViewById(R.id.gesturepwd_create_text)).getText().toString());
        draw(view, 0, 1, 2, 5, 8);
        assertEquals(SystemUtils.getString2(R.string.gesture_password_7), ((TextView) create.findViewById(R.id.gesturepwd_create_text)).getText().toString());
        draw(view, 0, 1, 2, 5, 8);
        assertTrue(create.isFinishing());
    }

    @Test
    public void aPatternDrawnTwiceLocksTheAppAndTheSamePatternUnlocksIt() {
        createPattern();
        assertTrue(AppSettings.isLock());

        Activity unlock = lockScreenOfResumedApp();
        LockPatternView view = unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        draw(view, 0, 3, 6, 7);
        assertFalse(unlock.isFinishing());
        assertEquals(unlock.getString(R.string.gesture_password_15, 4),
                ((TextView) unlock.findViewById(R.id.gesturepwd_wrongpwd_tv)).getText().toString());
        draw(view, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void theFifthWrongPatternAsksToLogOutAndTheLogoutDropsTheLock() throws Exception {
        createPattern();
        Activity unlock = lockScreenOfResumedApp();
        LockPatternView view = unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        for (int i = 0; i < 5; i++) {
            draw(view, 0, 3, 6, 7);
        }
        assertFalse(unlock.isFinishing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        // left at the dialog, the app resumed from the background still asks for the pattern
        assertTrue(AppSettings.isLock());
        lockScreenOfResumedApp();

        assertTrue(MyCompanyTest.click(dialog, SystemUtils.getString2(R.string.gesture_password_13)));
        assertFalse(AppSettings.isLock());
        assertTrue(AppSettings.isLostLock());
        waitForLoginScreen();
    }

    @Test
    public void forgettingThePatternTurnsTheLockOffAndLogsOut() throws Exception {
        createPattern();
        Activity unlock = lockScreenOfResumedApp();
        unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(MyCompanyTest.click(dialog, SystemUtils.getString2(R.string.gesture_password_13)));
        assertFalse(AppSettings.isLock());
        assertTrue(AppSettings.isLostLock());

        waitForLoginScreen();

        // the app resumed from the background no longer asks for a pattern
        SessionConfig.pageSize = 0;
        Activity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The logout ends on the login screen. */
    private static void waitForLoginScreen() throws Exception {
        String opened = "";
        for (long end = System.currentTimeMillis() + 30000; !opened.equals(LoginActivity.class.getName())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                opened = next.getComponent().getClassName();
            }
        }
        assertEquals(LoginActivity.class.getName(), opened);
    }
}
