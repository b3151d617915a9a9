package com.galvonex.checkin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapprevision.iAppRevisionView;
import com.galvonex.checkin.fragment.SignFragment;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    @Before
    public void bindTheImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
    }

    /** The handwriting layer of the pad (its second child, above the picture). */
    private static View pad(Activity activity) {
        iAppRevisionView revision = (iAppRevisionView) activity.findViewById(R.id.revision_view);
        return revision.getChildAt(2);
    }

    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void waitFor(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A light app's sign call opens the pad: strokes are taken and cleared, and saving reaches the
     * signature library's licence check, whose refusal is shown before the screen closes.
     */
    @Test
    public void thePadTakesStrokesAndTheLicenceCheckRefusesTheSave() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class);
        // The extras SignOperation gives from a light app's request.
        intent.putExtra("extra_max_width", 400);
        intent.putExtra("extra_max_height", 200);
        intent.putExtra("extra_pen_color", "#000000");
        intent.putExtra("extra_pen_width", 4);
        intent.putExtra("extra_web_width", 360);
        intent.putExtra("extra_web_height", 640);
        intent.putExtra("extra_orientation", 2);
        intent.putExtra("extra_url", "http://127.0.0.1:18080/iWebRevision");
        intent.putExtra("extra_user_name", "Alice");
        intent.putExtra("extra_record_id", "r1");
        intent.putExtra("extra_field_name", "Consult");
        SignActivity activity = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        iAppRevisionView revision = (iAppRevisionView) activity.findViewById(R.id.revision_view);
        View pad = pad(activity);
        stroke(pad, 20, 20, 120, 80);
        assertFalse(revision.isEmpty());
        activity.findViewById(R.id.clear).performClick();
        assertTrue(revision.isEmpty());

        stroke(pad, 30, 40, 160, 90);
        assertFalse(revision.isEmpty());
        waitFor(activity, 500);
        activity.findViewById(R.id.btn_right).performClick();
        waitFor(activity, 30000);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(SignFragment.webRevision.getMessageByCode(12), ShadowToast.getTextOfLatestToast());
    }
}
