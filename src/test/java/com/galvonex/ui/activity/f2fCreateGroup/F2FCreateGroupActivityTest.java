package com.galvonex.ui.activity.f2fCreateGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvonex.checkin.CheckinTestSupport;
import com.galvonex.im.ImTestSession;
import com.galvonex.im.chat.ui.ChatActivity;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Face-to-face groups: people side by side type the same four-digit code; the first makes the
 * group, the others see who made it and join it, and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class F2FCreateGroupActivityTest {

    /** The keypad's key of the digit. */
    private static android.view.View key(F2FCreateGroupActivity screen, String digit) {
        android.support.v7.widget.RecyclerView keypad = screen.findViewById(R.id.recyclerView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < keypad.getChildCount(); i++) {
            android.view.View key = keypad.getChildAt(i).findViewById(R.id.num);
            if (digit.equals(key.getTag())) {
                return key;
            }
        }
        throw new AssertionError("no key " + digit);
    }

    /** The face-to-face screen, once it has the phone's fix at the place. */
    private static F2FCreateGroupActivity openAt(ImTestSession s, double latitude, double longitude) throws Exception {
        CheckinTestSupport.forgetLocationHelper();
        shadowOf(s.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) s.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        F2FCreateGroupActivity screen = Robolectric.buildActivity(F2FCreateGroupActivity.class,
                new Intent(s.app, F2FCreateGroupActivity.class)).setup().get();
        F2FCreatePresenter model = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "presenter"), "model");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        ImTestSession.waitFor(() -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            return (double) ReflectionHelpers.getField(model, "latitude") != 0d;
        }, 30000);
        return screen;
    }

    private static void type(F2FCreateGroupActivity screen, String code) {
        for (char digit : code.toCharArray()) {
            key(screen, String.valueOf(digit)).performClick();
        }
    }

    /** The chat the screen opens next. */
    private static Intent chatOpened(F2FCreateGroupActivity screen) throws Exception {
        Intent[] chat = new Intent[1];
        ImTestSession.waitFor(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                chat[0] = next;
            }
            return chat[0] != null;
        }, 30000);
        return chat[0];
    }

    @Test
    public void aliceTypesBobsCodeNearbyAndJoinsTheGroupHeMade() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        // Bob, beside her on his own phone, typed 2468 and made the group.
        String bob = s.requestAs("13800000002", "/openapi/client/v1/groupassist/f2fgroup/prepare",
                "{\"code\":\"2468\",\"longitude\":121.4741,\"latitude\":31.2311}");
        String session = com.google.gson.JsonParser.parseString(bob).getAsJsonObject().getAsJsonObject("data")
                .get("sessionId").getAsString();
        String made = s.requestAs("13800000002", "/openapi/client/v1/groupassist/f2fgroup/create",
                "{\"sessionId\":\"" + session + "\",\"code\":\"2468\",\"longitude\":121.4741,\"latitude\":31.2311}");
        assertTrue(made, made.contains("\"groupId\":\"g1\""));

        // Alice opens face-to-face groups (the messages menu's item) with her phone's fix 20 m away,
        // and types the code on the keypad: the room shows Bob as its maker.
        F2FCreateGroupActivity screen = openAt(s, 31.2312, 121.4742);
        type(screen, "2468");
        Button enter = screen.findViewById(R.id.create_button);
        TextView tips = screen.findViewById(R.id.join_tips);
        ImTestSession.waitFor(() -> screen.getString(R.string.join_f2f_ext_group).contentEquals(enter.getText())
                && tips.getText().toString().startsWith("Bob Li"), 30000);
        assertEquals("f2f " + session + " code 2468 entered by u1", s.server.lastLog("f2f " + session + " code"));
        ImTestSession.waitFor(() -> enter.isShown(), 30000);

        // Join: she is in Bob's group, and its chat opens.
        enter.performClick();
        ImTestSession.waitFor(() -> s.server.lastLog("f2f group g1 joined") != null, 30000);
        assertEquals("f2f group g1 joined by u1: u2,u1", s.server.lastLog("f2f group g1 joined"));
        assertEquals("g1", chatOpened(screen).getStringExtra("groupId"));
        String bobSees = s.requestAs("13800000002", "/xuntong/ecLite/convers/groupInfo.action", "{\"groupId\":\"g1\"}");
        assertTrue(bobSees, bobSees.contains("Alice Chen") && bobSees.contains("Bob Li"));
    }

    @Test
    public void theSameCodeFarAwayOpensARoomOfItsOwnWhereAliceMakesTheGroup() throws Exception {
        ImTestSession s = ImTestSession.login("13800000001", "alice123");
        // Bob typed 2468 at the harbour and has made no group yet.
        s.requestAs("13800000002", "/openapi/client/v1/groupassist/f2fgroup/prepare",
                "{\"code\":\"2468\",\"longitude\":121.4741,\"latitude\":31.2311}");

        // Alice types it 14 km away: hers is another room, with no group, so she is offered to make one.
        F2FCreateGroupActivity screen = openAt(s, 31.30, 121.60);
        type(screen, "2468");
        Button enter = screen.findViewById(R.id.create_button);
        ImTestSession.waitFor(() -> enter.isShown(), 30000);
        assertEquals("f2f f2f2 code 2468 entered by u1", s.server.lastLog("f2f f2f2"));
        assertEquals(screen.getString(R.string.f2f_create_ext_group), enter.getText().toString());

        enter.performClick();
        assertEquals("g1", chatOpened(screen).getStringExtra("groupId"));
        assertEquals("f2f group g1 created by u1 in f2f2", s.server.lastLog("f2f group g1"));
    }
}
