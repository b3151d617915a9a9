package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornemex.eas.eclite.message.openserver.AppAuthInfoResponse;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** An app manager opens an app for the company's chosen roles; a user who is no manager is refused. */
@RunWith(RobolectricTestRunner.class)
public class DredgeAppActivityTest {

    /** The screen as the app detail page opens it for an app not yet opened for the company. */
    private static DredgeAppActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PortalModel app = PortalModel.parse(new JSONObject("{\"appId\":\"102\",\"appName\":\"Leave Request\"}"));
        Intent intent = new Intent(host, DredgeAppActivity.class).putExtra("extra_app_portal", app).putExtra("extra_app_category", "102");
        return Robolectric.buildActivity(DredgeAppActivity.class, intent).setup().get();
    }

    /** Lays the list out as a frame of the screen would. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static Intent next(Activity activity, Class<?> expected) throws Exception {
        Intent[] found = new Intent[1];
        LightAppSession.waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(activity).getNextStartedActivity();
            }
            found[0] = i;
            return i != null;
        });
        assertEquals(expected.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** The text view of the id that shows the text, anywhere under the view, or null. */
    private static View shown(View v, int id, String text) {
        if (v instanceof TextView && v.getId() == id && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aManagerOpensAnAppForChosenRoles() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        // the manager's app centre, as the work bench's add button opens it: the apps opened for
        // the company on its first page, those still to be opened among the recommended ones
        AppOperatorActivity centre = Robolectric.buildActivity(AppOperatorActivity.class).setup().get();
        View openedApps = centre.findViewById(R.id.app_center_listview);
        LightAppSession.waitFor(() -> {
            openedApps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            openedApps.layout(0, 0, 1080, 1920);
            return shown(openedApps, R.id.app_center_list_item_tv_name, "Expense Report") != null;
        });
        assertEquals(null, shown(openedApps, R.id.app_center_list_item_tv_name, "Leave Request"));
        RecyclerView recommended = centre.findViewById(R.id.rv_app_category_list);
        View[] name = new View[1];
        LightAppSession.waitFor(() -> {
            layOut(recommended);
            name[0] = shown(recommended, R.id.tv_app_name, "Leave Request");
            return name[0] != null;
        });
        assertEquals(null, shown(recommended, R.id.tv_app_name, "Expense Report"));
        View item = (View) name[0].getParent();
        while (item.findViewById(R.id.tv_add_btn) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.tv_add_btn).performClick();
        DredgeAppActivity dredge = Robolectric.buildActivity(DredgeAppActivity.class, next(centre, DredgeAppActivity.class)).setup().get();
        assertEquals("102", ((PortalModel) dredge.getIntent().getSerializableExtra("extra_app_portal")).getAppId());
        dredge.findViewById(R.id.rl_role).performClick();
        Intent pick = next(dredge, DredgeAppSelectRoleActivity.class);
        DredgeAppSelectRoleActivity select = Robolectric.buildActivity(DredgeAppSelectRoleActivity.class, pick).setup().get();
        RecyclerView list = select.findViewById(R.id.rv_role_list);
        LightAppSession.waitFor(() -> {
            layOut(list);
            return list.getChildCount() == 2;
        });
        list.getChildAt(0).performClick();
        select.findViewById(R.id.confirm_btn).performClick();
        LightAppSession.waitFor(() -> dredge.findViewById(R.id.rl_change_app).getVisibility() == View.VISIBLE);

        dredge.findViewById(R.id.tv_dredge_permission_change).performClick();
        Intent done = next(dredge, DredgeAppSuccessActivity.class);
        assertEquals(dredge.getString(R.string.dredge_app_for_roles), done.getStringExtra("extra_app_open_success_info"));
        String opened = StubServer.get().lastLog("app 102 opened for");
        assertTrue(opened, opened.contains("\"openType\":\"4\"") && opened.contains("\"roleIds\":\"r1\""));
        LightAppSession.waitFor(() -> StubServer.get().lastLog("app 102 opened by u1") != null);
        assertTrue(dredge.isFinishing());

        // its detail page asks for its status, now opened
        item.performClick();
        Robolectric.buildActivity(com.dornemex.eas.eclite.ui.AppDetailActivity.class,
                next(centre, com.dornemex.eas.eclite.ui.AppDetailActivity.class)).setup();
        LightAppSession.waitFor(() -> StubServer.get().lastLog("status of app 102") != null);
        assertEquals("status of app 102: open", StubServer.get().lastLog("status of app"));
    }

    @Test
    public void aUserWhoIsNoManagerIsRefused() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        DredgeAppActivity dredge = open();
        dredge.findViewById(R.id.tv_dredge_permission).performClick();
        String refused = SystemUtils.getString2(R.string.app_dredge_permission_11);
        LightAppSession.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, StubServer.get().lastLog("app 102 opened"));
        assertTrue(!dredge.isFinishing());
    }

    @Test
    public void theAppsPageShowsWhomTheAppIsOpenedForAndLeadsToTheChange() throws Exception {
        LightAppSession.loginAs("13800000001", "alice123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid("101");
        item.setName("Expense Report");
        LightAppLauncher.openLightApp(host, item);
        NewsWebViewActivity page = Robolectric.buildActivity(NewsWebViewActivity.class, next(host, NewsWebViewActivity.class)).setup().get();
        WebView web = LightAppSession.webViewOf(page);
        LightAppSession.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // An app that is not opened for the company has no scope to show.
        JSONObject none = LightAppSession.call(web, "gotoOpenAppRangeView", "{\"type\":1,\"appId\":\"102\"}");
        assertEquals(page.getString(R.string.get_app_error), none.getString("error"));

        // App 101 is opened for the role Sales (seed).
        LightAppSession.send(web, "gotoOpenAppRangeView", "{\"type\":1,\"appId\":\"101\"}");
        DredgeAppChangeActivity change = Robolectric.buildActivity(DredgeAppChangeActivity.class, next(page, DredgeAppChangeActivity.class)).setup().get();
        assertEquals(change.getString(R.string.dredge_app_for_roles), ((TextView) change.findViewById(R.id.tv_info)).getText().toString());
        RecyclerView list = change.findViewById(R.id.rv_list);
        LightAppSession.waitFor(() -> {
            layOut(list);
            return list.getChildCount() == 1;
        });
        assertEquals("Sales", ((TextView) list.getChildAt(0).findViewById(R.id.common_role_item_tv_name)).getText().toString());

        change.findViewById(R.id.tv_dredge_permission).performClick();
        Intent dredge = next(change, DredgeAppActivity.class);
        AppAuthInfoResponse.AuthInfo scope = (AppAuthInfoResponse.AuthInfo) dredge.getSerializableExtra("extra_app_permission_detail");
        assertEquals("4", scope.getOpenType());
        assertEquals(java.util.Collections.singletonList("r1"), scope.getRoleIds());
    }
}
