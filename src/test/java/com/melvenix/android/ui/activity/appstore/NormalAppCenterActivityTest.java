package com.melvenix.android.ui.activity.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.melvenix.android.dao.PortalModelDao;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.AppDetailActivity;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.hqy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The app centre: the company's apps from the stand-in, adding one, an app's detail page. */
@RunWith(RobolectricTestRunner.class)
public class NormalAppCenterActivityTest {

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.app_center_list_item_tv_name);
            if (text != null && name.contentEquals(text.getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theCompanysAppsAreListedAndOneIsAddedAndItsDetailOpens() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        NormalAppCenterActivity activity = Robolectric.buildActivity(NormalAppCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_list);
        LightAppSession.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return row(list, "Leave Request") != null;
        });
        assertTrue(row(list, "Expense Report") != null);
        assertTrue(row(list, "Meeting Rooms") != null);

        // Adding an app stores it on the stand-in and in the user's own apps here.
        row(list, "Leave Request").findViewById(R.id.app_center_list_item_tv_add).performClick();
        LightAppSession.waitFor(() -> new PortalModelDao("").findByAppId("102") != null);
        assertEquals("apps of u2: [102]", StubServer.get().lastLog("apps of u2"));

        row(list, "Expense Report").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        AppDetailActivity page = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        assertEquals("Claim travel and office expenses", ((TextView) page.getWindow().getDecorView().findViewById(R.id.portal_app_detail_con)).getText().toString());
        // The detail page adds the app, and then launches it as a light app with its ticket.
        TextView add = page.getWindow().getDecorView().findViewById(R.id.add_app_btn);
        add.performClick();
        LightAppSession.waitFor(() -> "apps of u2: [102, 101]".equals(StubServer.get().lastLog("apps of u2")));
        LightAppSession.waitFor(() -> new PortalModelDao("").findByAppId("101") != null);
        add.performClick();
        LightAppSession.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent launched = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("101", ((MenuItem) launched.getSerializableExtra("extra_xtmenu")).getAppid());
    }

    @Test
    public void addingAnAppTheCompanyDoesNotHaveIsRefusedAndNothingIsStored() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        NormalAppCenterActivity activity = Robolectric.buildActivity(NormalAppCenterActivity.class).setup().get();
        com.dornemex.eas.eclite.model.PortalModel ghost = new com.dornemex.eas.eclite.model.PortalModel();
        ghost.setAppId("999");
        ghost.setAppName("Ghost");
        java.util.concurrent.atomic.AtomicReference<String> error = new java.util.concurrent.atomic.AtomicReference<>();
        com.galvonex.account.register.AccountChecks.applyForApp(activity, ghost, null, new com.galvonex.account.register.AccountChecks.AppApplyCallback() {
            @Override
            public void onAppReady(com.dornemex.eas.eclite.model.SendMessageItem msgItem) {
            }

            @Override
            public void onApplied(boolean success) {
                error.set("applied " + success);
            }

            @Override
            public void onError(String s) {
                error.set(s);
            }
        });
        LightAppSession.waitFor(() -> error.get() != null);
        assertEquals("no such app: 999", error.get());
        assertEquals(null, new PortalModelDao("").findByAppId("999"));
    }
}
