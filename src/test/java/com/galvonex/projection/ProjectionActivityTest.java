package com.galvonex.projection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.scan.SignIn;
import com.hpplay.link.HpplayCusreActivty;
import com.hpplay.link.LinkManager;
import com.hpplay.resources.ResourceIds;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ProjectionActivityTest {

    /**
     * A light app's projection call opens the casting screen on Wi-Fi and starts the device
     * search; the casting SDK, whose key check the app does not pass, finds nothing and casts
     * nothing, so the light app's cast state reads not connected.
     */
    @Test
    public void theSearchStartsAndTheRefusedSdkFindsNoDevice() throws Exception {
        SignIn.bindImService();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity lightApp = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectionActivity.start(lightApp, true);
        Intent intent = shadowOf(lightApp).getNextStartedActivity();
        ProjectionActivity screen = Robolectric.buildActivity(ProjectionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.projection_stop_search),
                ((TextView) screen.findViewById(R.id.projection_search)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.projection_device_list)).getAdapter().getCount());
        assertTrue(LinkManager.getInstance().getDevices() == null || LinkManager.getInstance().getDevices().isEmpty());
        assertFalse(LinkManager.getInstance().isMirroring());

        // Stopping the search.
        screen.findViewById(R.id.projection_search).performClick();
        assertEquals(screen.getString(R.string.projection_start_search),
                ((TextView) screen.findViewById(R.id.projection_search)).getText().toString());
    }

    /** The SDK's install prompt opens over the screen and closes from its cancel button. */
    @Test
    public void theCastingPromptOpensAndCloses() {
        SignIn.bindImService();
        HpplayCusreActivty prompt = Robolectric.buildActivity(HpplayCusreActivty.class).setup().get();
        prompt.findViewById(ResourceIds.ViewIds.hpplay_cusre_view_back).performClick();
        assertTrue(prompt.isFinishing());
    }
}
