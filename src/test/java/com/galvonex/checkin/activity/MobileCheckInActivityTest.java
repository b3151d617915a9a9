package com.galvonex.checkin.activity;

import static com.galvonex.checkin.CheckinTestSupport.moveTo;
import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.hqy.yzj.R;
import com.melvenix.android.ui.activity.SelectLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MobileCheckInActivityTest {

    @Before
    public void setUp() throws Exception {
        startApp();
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    @Test
    public void signingInAndOutAtTheOfficeStoresTwoRecords() throws Exception {
        login("13800000002", "bob123");
        final MobileCheckInActivity activity = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final String inside = activity.getString(R.string.mobilesign_type_inside);
        moveTo(31.2305, 121.4738);
        waitFor(() -> inside.equals(text(activity, R.id.tv_location_state)));
        assertEquals(inside, text(activity, R.id.tv_location_state));

        final StubServer server = StubServer.get();
        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2305, 121.4738);
        waitFor(() -> server.lastLog("sign s1") != null);
        assertEquals("sign s1 u2 status 1 at 31.2305,121.4738", server.lastLog("sign s1"));

        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2304, 121.4737);
        waitFor(() -> server.lastLog("sign s2") != null);
        assertNotNull(server.lastLog("sign s2 u2 status 1"));
    }

    @Test
    public void outOfRangeTheSignTakesAPickedPlaceAndARemark() throws Exception {
        login("13800000005", "erin123");
        final MobileCheckInActivity activity = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final String outside = activity.getString(R.string.mobilesign_type_outside);
        moveTo(31.2800, 121.5600);
        waitFor(() -> outside.equals(text(activity, R.id.tv_location_state)));
        assertEquals(outside, text(activity, R.id.tv_location_state));

        final StubServer server = StubServer.get();
        activity.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2800, 121.5600);
        waitFor(() -> server.lastLog("sign s1") != null);
        assertEquals("sign s1 u5 status 0 at 31.28,121.56", server.lastLog("sign s1"));

        // The outer sign asks for the place: the picker lists the places near the position.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        final SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
        final ListView places = (ListView) picker.findViewById(R.id.list_address);
        waitFor(() -> places.getAdapter().getCount() > 1);
        // Nearest first: the client's office, then the library.
        shadowOf(places).performItemClick(1);
        picker.findViewById(R.id.btn_right).performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("Pudong Library", ((KDLocation) picked.getSerializableExtra("location")).getFeatureName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);

        // Then the remark.
        Intent remarkIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MobileSignAddRemarkActivity.class.getName(), remarkIntent.getComponent().getClassName());
        MobileSignAddRemarkActivity remark = Robolectric.buildActivity(MobileSignAddRemarkActivity.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.add_remark_et_remark)).setText("Visiting the market");
        remark.findViewById(R.id.btn_right).performClick();
        waitFor(remark::isFinishing);
        shadowOf(activity).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        waitFor(() -> server.lastLog("update_sign s1") != null);
        assertEquals("update_sign s1 Pudong Library remark Visiting the market", server.lastLog("update_sign s1"));
    }
}
