package com.dornemex.xuntong.lightapp.runtime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.hqy.yzj.R;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** For the light-app tests: a fresh stand-in, the app's IM service bound, a seeded user logged in. */
public class LightAppSession {

    /** Starts the stand-in afresh and logs the user in through the app's own login code. */
    public static void loginAs(String phone, String password) throws Exception {
        startStandIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<NetworkResponse2> answer = new AtomicReference<>();
        LoginHelper.loginWithAccount(host, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                answer.set(response);
                return true;
            }
        }, "10109", phone, password);
        waitFor(() -> answer.get() != null);
        assertTrue("login", answer.get().isSuccess());
    }

    /** Starts the stand-in afresh; while another test process on this machine holds its port, waits. */
    static void startStandIn() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                StubServer.startFresh();
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * The system web view that shows the light app's page: the view itself, or the one inside the
     * X5 view (the app's default engine), which runs on the system web view where X5's core is absent.
     */
    public static WebView webViewOf(Activity activity) {
        View view = activity.findViewById(R.id.app_detaill_wv);
        if (view instanceof com.tencent.smtt.sdk.WebView) {
            view = ((com.tencent.smtt.sdk.WebView) view).getView();
        }
        return (WebView) view;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Fetches a page as the web view would: the status code, then the body. */
    public static String[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String[]{String.valueOf(code), new String(out.toByteArray(), StandardCharsets.UTF_8)};
    }
}
