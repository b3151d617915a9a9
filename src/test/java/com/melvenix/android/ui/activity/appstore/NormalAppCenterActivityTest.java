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

    /** The next screen started with a component (a permission request has none). */
    private static Intent nextScreen(android.app.Activity any) {
        Intent next = shadowOf(any).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(any).getNextStartedActivity();
        }
        return next;
    }

    private static long lastDetail;

    /**
     * Opens the app's detail page from its row in the app centre, a second after the last one (the
     * screen drops a start of the same screen within 900 ms of the last).
     */
    private static AppDetailActivity detail(NormalAppCenterActivity centre, RecyclerView list, String name) throws InterruptedException {
        while (System.currentTimeMillis() - lastDetail < 1000) {
            Thread.sleep(20);
        }
        lastDetail = System.currentTimeMillis();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        row(list, name).performClick();
        Intent detail = nextScreen(centre);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
    }

    @Test
    public void theDetailPagesServiceRowOpensTheAppsServiceChatAndWithoutOneAsCheckInsButtonNothingOpens() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        NormalAppCenterActivity activity = Robolectric.buildActivity(NormalAppCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_list);
        LightAppSession.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return row(list, "Leave Request") != null;
        });
        StubServer server = StubServer.get();

        // 101 has no service account: the row falls back to the feedback account XT-10000, looked up
        // only in the local PublicAccount.dat, which nothing in the app writes, so nothing opens.
        AppDetailActivity without = detail(activity, list, "Expense Report");
        without.findViewById(R.id.tv_customer_service).performClick();
        LightAppSession.waitFor(() -> server.lastLog("service account of app 101: none") != null);

        // Check-in's support button asks for app 900001 as it opens, and takes the same fallback.
        // (The home screen marks the session logged in as it opens; check-in reads that mark.)
        com.melvenix.android.prefs.AppSettings.setLogin(true);
        com.galvonex.checkin.activity.MobileCheckInActivity checkin = Robolectric.buildActivity(com.galvonex.checkin.activity.MobileCheckInActivity.class).setup().get();
        LightAppSession.waitFor(() -> server.lastLog("service account of app 900001: none") != null);
        View support = checkin.findViewById(R.id.btn_right_two);
        assertEquals(View.VISIBLE, support.getVisibility());
        support.performClick();

        // 102's service account is HR Notices: its chat opens with the app's event.
        AppDetailActivity with = detail(activity, list, "Leave Request");
        with.findViewById(R.id.tv_customer_service).performClick();
        Intent[] next = new Intent[1];
        LightAppSession.waitFor(() -> (next[0] = nextScreen(with)) != null);
        assertEquals("service account of app 102: XT-hr", server.lastLog("service account of app 102"));
        Intent chat = next[0];
        assertEquals(com.galvonex.im.chat.ui.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("XT-hr", chat.getStringExtra("userId"));
        assertEquals("HR Notices", chat.getStringExtra("title"));
        assertEquals("leave-help", chat.getStringExtra("intent_eventdata_from_customer_service"));
        assertEquals(null, nextScreen(with));
    }

    @Test
    public void theServiceRowFollowsAServiceAccountTheUserDoesNotFollowYetAndOpensItsChat() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        NormalAppCenterActivity activity = Robolectric.buildActivity(NormalAppCenterActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_app_list);
        LightAppSession.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return row(list, "Meeting Rooms") != null;
        });
        StubServer server = StubServer.get();

        // 103's service account is Northwind News, which Bob does not follow: the row follows it and opens its chat.
        AppDetailActivity page = detail(activity, list, "Meeting Rooms");
        page.findViewById(R.id.tv_customer_service).performClick();
        Intent[] next = new Intent[1];
        LightAppSession.waitFor(() -> (next[0] = nextScreen(page)) != null);
        assertEquals(com.galvonex.im.chat.ui.ChatActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("XT-news", next[0].getStringExtra("userId"));
        LightAppSession.waitFor(() -> server.lastLog("public accounts of u2") != null);
        assertEquals("public accounts of u2: [XT-news]", server.lastLog("public accounts of u2"));
    }

    /** The work table's apps as its list shows them. */
    private static java.util.List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.melvenix.android.sections.SectionConfig section : ((com.melvenix.android.ui.adapter.app.AppAdapter) list.getAdapter()).getSelectedSections()) {
            for (com.dornemex.eas.eclite.model.PortalModel app : section.portals) {
                names.add(app.getAppName());
            }
        }
        return names;
    }

    private static View appRow(RecyclerView list, String name) {
        shown(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof com.melvenix.android.ui.adapter.AppItemHolder && name.contentEquals(((com.melvenix.android.ui.adapter.AppItemHolder) holder).nameView.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** How many times the stand-in was asked for the user's panel apps. */
    private static long panelAsks() {
        return StubServer.get().log.stream().filter(l -> l.equals("POST /openaccess/lightapp/V8/userPanelApps")).count();
    }

    @Test
    public void theWorkTableStoresAddedAppsTheirOrderAndARemovalAndReadsThemBack() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        com.galvonex.ui.activity.app.WorkTableActivity table = Robolectric.buildActivity(com.galvonex.ui.activity.app.WorkTableActivity.class).setup().get();
        View tab = table.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView apps = tab.findViewById(R.id.rv_app_sorted_list);
        // Bob has no apps yet: the table asks for them, and its answer's reload asks no more.
        long settled = System.currentTimeMillis() + 3000;
        LightAppSession.waitFor(() -> System.currentTimeMillis() > settled);
        long asked = panelAsks();
        assertTrue("userPanelApps asked " + asked + " times", asked >= 1 && asked <= 2);
        // from here, each ask's answer is counted as it comes (its query broadcast)
        java.util.concurrent.atomic.AtomicLong answers = new java.util.concurrent.atomic.AtomicLong();
        android.support.v4.content.LocalBroadcastManager.getInstance(table).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                answers.incrementAndGet();
            }
        }, new android.content.IntentFilter("action_query_app_list"));
        ((com.melvenix.android.ui.view2.TitleBar) tab.findViewById(R.id.titlebar)).getAppStoreBtn().performClick();
        Intent next = shadowOf(table).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(table).getNextStartedActivity();
        }
        assertEquals(NormalAppCenterActivity.class.getName(), next.getComponent().getClassName());
        NormalAppCenterActivity center = Robolectric.buildActivity(NormalAppCenterActivity.class, next).setup().get();
        RecyclerView list = center.findViewById(R.id.rv_app_list);
        LightAppSession.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return row(list, "Leave Request") != null;
        });
        row(list, "Leave Request").findViewById(R.id.app_center_list_item_tv_add).performClick();
        LightAppSession.waitFor(() -> "apps of u2: [102]".equals(StubServer.get().lastLog("apps of u2")));
        row(list, "Expense Report").findViewById(R.id.app_center_list_item_tv_add).performClick();
        LightAppSession.waitFor(() -> "apps of u2: [102, 101]".equals(StubServer.get().lastLog("apps of u2")));
        center.finish();
        shadowOf(table).receiveResult(next, android.app.Activity.RESULT_CANCELED, null);
        LightAppSession.waitFor(() -> shown(apps).size() == 2);
        // The table reads them back on the centre's return, by the apps' own order (seq), not the order added.
        assertEquals(java.util.Arrays.asList("Expense Report", "Leave Request"), shown(apps));

        // Editing (a long press) and Done store the order shown on the stand-in.
        appRow(apps, "Expense Report").performLongClick();
        // The edit bar is the tab's own (the list's header holds a plain view under the same id).
        View editBar = null;
        for (int i = 0; i < ((android.view.ViewGroup) tab).getChildCount(); i++) {
            if (((android.view.ViewGroup) tab).getChildAt(i).getId() == R.id.ll_app_tab_edit) {
                editBar = ((android.view.ViewGroup) tab).getChildAt(i);
            }
        }
        editBar.findViewById(R.id.tv_done).performClick();
        LightAppSession.waitFor(() -> "apps of u2 in order: [101, 102]".equals(StubServer.get().lastLog("apps of u2")));
        // Done's refresh may ask for the panel apps again (the session has no chat user id): a user
        // hides an app once each answer has come and redrawn the table, a second later.
        long asking = System.currentTimeMillis() + 1000;
        LightAppSession.waitFor(() -> System.currentTimeMillis() > asking);
        LightAppSession.waitFor(() -> answers.get() >= panelAsks() - asked);
        long redrawn = System.currentTimeMillis() + 1000;
        LightAppSession.waitFor(() -> System.currentTimeMillis() > redrawn);

        // Hiding Leave Request takes it off the user's apps on the stand-in and here.
        appRow(apps, "Expense Report").performLongClick();
        appRow(apps, "Leave Request").findViewById(R.id.app_list_item_hide).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.findViewsWithText(found, table.getString(R.string.hide_app), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        LightAppSession.waitFor(() -> "apps of u2: [101]".equals(StubServer.get().lastLog("apps of u2")));
        LightAppSession.waitFor(() -> shown(apps).equals(java.util.Arrays.asList("Expense Report")));

        // A fresh install reads the work table back from the stand-in.
        new PortalModelDao("").deleteAll();
        com.galvonex.ui.activity.app.WorkTableActivity again = Robolectric.buildActivity(com.galvonex.ui.activity.app.WorkTableActivity.class).setup().get();
        RecyclerView back = again.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.rv_app_sorted_list);
        LightAppSession.waitFor(() -> shown(back).equals(java.util.Arrays.asList("Expense Report")));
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
