package com.galvonex.checkin.activity;

import static com.galvonex.checkin.CheckinTestSupport.forgetLocationHelper;
import static com.galvonex.checkin.CheckinTestSupport.login;
import static com.galvonex.checkin.CheckinTestSupport.moveTo;
import static com.galvonex.checkin.CheckinTestSupport.startApp;
import static com.galvonex.checkin.CheckinTestSupport.text;
import static com.galvonex.checkin.CheckinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galvonex.checkin.domain.CheckPointInfo;
import com.hqy.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoBileSignSetCheckPointActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        startApp();
        server = StubServer.get();
    }

    /** The add screen as the map screen opens it, for a place picked there. */
    private MoBileSignSetCheckPointActivity openAdd() {
        CheckPointInfo picked = new CheckPointInfo();
        picked.positionName = "Riverside Client Office";
        picked.address = "5 River Lane";
        picked.lat = 31.2801;
        picked.lng = 121.5601;
        picked.offset = 200;
        picked.startWorkBegin = "08:00";
        picked.startWorkEnd = "09:30";
        picked.endWorkBegin = "17:30";
        picked.endWorkEnd = "20:00";
        picked.clockInSectionTimes = 2;
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        MoBileSignSetCheckPointActivity.start(map, "fromAdd", picked, null, 39);
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MoBileSignSetCheckPointActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        forgetLocationHelper();
    }

    @Test
    public void anAdminAddsAPointWithARangeAndItsMembersSignThere() throws Exception {
        login("13800000001", "alice123");
        MoBileSignSetCheckPointActivity set = openAdd();
        assertEquals("5 River Lane", text(set, R.id.tv_setcheckpoint));
        assertEquals("200m", text(set, R.id.tv_sign_bound));

        // The range is picked on its own screen.
        set.findViewById(R.id.layout_signbound).performClick();
        Intent boundIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        MobileSignPointBoundActivity bound = Robolectric.buildActivity(MobileSignPointBoundActivity.class, boundIntent).setup().get();
        ListView options = (ListView) bound.findViewById(R.id.managment_setcheckpointbound_listview);
        shadowOf(options).performItemClick(4);
        assertTrue(bound.isFinishing());
        shadowOf(set).receiveResult(boundIntent, Activity.RESULT_OK, shadowOf(bound).getResultIntent());
        assertEquals("500m", text(set, R.id.tv_sign_bound));

        set.findViewById(R.id.btn_right).performClick();
        waitFor(set::isFinishing);
        assertTrue(set.isFinishing());
        assertEquals("saveAttSet p3-1 Riverside Client Office 31.2801,121.5601 range 500 times 08:00|09:30|17:30|20:00",
                server.lastLog("saveAttSet"));

        // 400 m from the new point is within its range: a member's sign there is in range.
        login("13800000003", "carol123");
        MobileCheckInActivity checkin = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        moveTo(31.2837, 121.5601);
        waitFor(() -> checkin.getString(R.string.mobilesign_type_inside).equals(text(checkin, R.id.tv_location_state)));
        checkin.findViewById(R.id.ll_checkin).performClick();
        moveTo(31.2837, 121.5601);
        waitFor(() -> server.lastLog("sign s") != null);
        assertEquals("sign s2 u3 status 1 at 31.2837,121.5601", server.lastLog("sign s"));
    }

    @Test
    public void onlyAnAdminSavesAPoint() throws Exception {
        login("13800000003", "carol123");
        MoBileSignSetCheckPointActivity set = openAdd();
        set.findViewById(R.id.btn_right).performClick();
        long settled = System.currentTimeMillis() + 10000; // a fixed 10 s for a save that must not come
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(!set.isFinishing());
        assertNull(server.lastLog("saveAttSet"));
    }
}
