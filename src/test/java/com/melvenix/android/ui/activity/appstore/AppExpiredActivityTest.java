package com.melvenix.android.ui.activity.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.hqy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** A paid app's expiry: an expired app gets no ticket and is shown as expired; a closing one warns. */
@RunWith(RobolectricTestRunner.class)
public class AppExpiredActivityTest {

    @Before
    public void login() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
    }

    private NewsWebViewActivity open(String appId, String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItem item = new MenuItem();
        item.setAppid(appId);
        item.setName(name);
        LightAppLauncher.openLightApp(host, item);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewsWebViewActivity.class, next).setup().get();
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anExpiredAppIsRefusedAndShownAsExpired() throws Exception {
        NewsWebViewActivity activity = open("103", "Meeting Rooms");
        // (the page's loading dialog can be the one showing first)
        String warning = activity.getString(R.string.app_expire_warm_msg_to_user);
        LightAppSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), warning) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("ticket refused for expired app 103", StubServer.get().lastLog("ticket refused"));
        assertEquals(null, shadowOf(LightAppSession.webViewOf(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_refresh).getVisibility());

        withText(dialog, activity.getString(R.string.quit)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppAboutToExpireWarnsAndItsBannerOpensTheExpiryPage() throws Exception {
        NewsWebViewActivity activity = open("102", "Leave Request");
        View banner = activity.findViewById(R.id.fl_last_day);
        LightAppSession.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.app_out_of_date_user, "5"),
                ((TextView) banner.findViewById(R.id.tv_last_day)).getText().toString());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());

        banner.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppExpiredActivity.class.getName(), next.getComponent().getClassName());
        AppExpiredActivity expired = Robolectric.buildActivity(AppExpiredActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.app_expired_content_app_user, "Leave Request"),
                ((TextView) expired.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(activity.getString(R.string.notify_app_manager),
                ((TextView) expired.findViewById(R.id.tv_apply)).getText().toString());
    }
}
