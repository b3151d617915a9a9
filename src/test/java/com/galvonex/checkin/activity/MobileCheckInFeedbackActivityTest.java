package com.galvonex.checkin.activity;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.moveTo;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonex.checkin.widget.CheckinFeedbackTagsView;
import com.hqy.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A late sign-in offers feedback; the feedback is stored with the sign on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileCheckInFeedbackActivityTest {

    @Before
    public void setUp() throws Exception {
        startApp();
        login("13800000002", "bob123");
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    /** Bob signs in at the warehouse, whose sign-in window ends at midnight: the sign is late. */
    private MobileCheckInFeedbackActivity signLateAndOpenFeedback() throws Exception {
        final MobileCheckInActivity activity = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final String inside = activity.getString(R.string.mobilesign_type_inside);
        moveTo(31.2501, 121.5001);
        waitFor(() -> inside.equals(text(activity, R.id.tv_location_state)));
        final StubServer server = StubServer.get();
        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2501, 121.5001);
        waitFor(() -> server.lastLog("sign s1") != null);
        assertEquals("sign s1 u2 status 1 at 31.2501,121.5001", server.lastLog("sign s1"));

        // The result dialog tells how late, and offers feedback.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog late = ShadowDialog.getLatestDialog();
        String message = String.valueOf(((TextView) late.findViewById(R.id.tv_checkin_dialog_feedback_content)).getText());
        assertTrue(message, message.startsWith(activity.getString(R.string.checkin_dialog_late_early_primary_msg_late)));
        late.findViewById(R.id.btn_right).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileCheckInFeedbackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("checkin_id"));
        return Robolectric.buildActivity(MobileCheckInFeedbackActivity.class, open).setup().get();
    }

    @Test
    public void feedbackOnALateSignIsStoredWithIt() throws Exception {
        MobileCheckInFeedbackActivity feedback = signLateAndOpenFeedback();
        // The stand-in's reasons are offered as tags; picking one fills the text.
        ViewGroup tags = (ViewGroup) feedback.findViewById(R.id.tags_view);
        assertEquals(2, tags.getChildCount());
        assertEquals("Traffic jam", String.valueOf(((TextView) tags.getChildAt(0)).getText()));
        tags.getChildAt(0).performClick();
        assertEquals("Traffic jam", text(feedback, R.id.et_feedback));

        feedback.findViewById(R.id.btn_right).performClick();
        final StubServer server = StubServer.get();
        waitFor(feedback::isFinishing);
        assertEquals("feedback s1 u2 LATE : Traffic jam", server.lastLog("feedback s1"));
        assertEquals(feedback.getString(R.string.checkin_feedback_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        MobileCheckInFeedbackActivity feedback = signLateAndOpenFeedback();
        feedback.findViewById(R.id.btn_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(feedback.getString(R.string.checkin_feedback_toast_reason_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(StubServer.get().lastLog("feedback"));
    }
}
