package com.galvonex.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.FilesSession;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The desktop session the stand-in reports shows, and is logged out from the phone. */
@RunWith(RobolectricTestRunner.class)
public class DesktopLoginStatusActivityTest {

    @Before
    public void logIn() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
    }

    @Test
    public void theDesktopSessionShowsAndIsLoggedOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesktopLoginStatusActivity.class);
        DesktopLoginStatusActivity activity = Robolectric.buildActivity(DesktopLoginStatusActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        FilesSession.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Alice's laptop", ((TextView) row.itemView.findViewById(R.id.tv_device_name)).getText().toString());
        // the push switch reads the stand-in's status: push on, so the switch is off
        FilesSession.waitFor(() -> activity.findViewById(R.id.switch_button).isEnabled());

        // the row's log-out: the last session ends and the page closes
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.frame_kick_off).performClick();
        FilesSession.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("desktop logged out pc-1", StubServer.get().lastLog("desktop logged out"));
    }
}
