package com.galvonex.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dornemex.account.login.LoginHelper;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.galvonex.im.client.IMClient;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.push.PushLogger;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The IM tests' common start: the stand-in reset to its seed, the app started as Android would
 * (the IM service bound in-process), a seeded user logged in through the app's own login code and
 * the IM link connected as the app does when its first screen shows.
 */
public final class ImTestSession {

    public final StubServer server;
    public final Application app;
    public final Activity start;

    private ImTestSession(StubServer server, Application app, Activity start) {
        this.server = server;
        this.app = app;
        this.start = start;
    }

    public static ImTestSession login(String phone, String password) throws Exception {
        lastAppSettles();
        StubServer server = StubServer.startFresh();
        if (System.getenv("IM_DEBUG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent mars = new Intent(app, MarsServiceNative.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mars, mars.getComponent(),
                Robolectric.buildService(MarsServiceNative.class, mars).create().get().onBind(mars));
        // The IM SDK's and the store's singletons outlive one test's application: drop the last
        // user's data as a switch of user does, and start the SDK again from the settings, as the
        // application's onCreate does in a fresh process.
        ReflectionHelpers.setStaticField(AppPaths.class, "msgRootDir",
                app.getDir("yzjMsg", Context.MODE_PRIVATE).getPath() + File.separator);
        EContactApplication.clearUserData(app);
        IMClient.getInstance().disconnect();
        PushLogger.logout();
        MarsServiceProxy.getInstance().killProcess();
        ApiContext.reset();
        AppSettings.setMarsDownGrade(false);
        IMClient.getInstance().init(app);

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final NetworkResponse2[] result = new NetworkResponse2[1];
        LoginHelper.loginWithAccount(start, "", new LoginHelper.LoginCallback() {
            @Override
            public boolean onResultReceived(NetworkResponse2 response) {
                result[0] = response;
                return true;
            }
        }, "", phone, password);
        waitFor(() -> result[0] != null, 30000);
        assertTrue("login of " + phone, result[0].isSuccess());
        IMClient.getInstance().connect();
        return new ImTestSession(server, app, start);
    }

    /**
     * Runs what the last test's app posted to the main thread and waits (5 s at most) until it has
     * sent the stand-in nothing for half a second. Its answers are handled in the background and
     * then on the main thread, which nothing runs between tests: run after this test drops the last
     * user's data, they stored the last test's messages in the new chat (ChatReplyDeleteTest).
     */
    private static void lastAppSettles() throws InterruptedException {
        StubServer last = StubServer.get();
        for (int seen = -1, end = 0; last != null && end < 10; end++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (seen == last.log.size()) {
                return;
            }
            seen = last.log.size();
            Thread.sleep(500);
        }
    }

    /** Idles the main looper until the condition holds, failing after the time limit. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        waitFor(condition, millis, Duration.ZERO);
    }

    /**
     * Runs the main looper, its clock moving on by the step each turn (for work posted with a
     * delay), until the condition holds, failing after the time limit.
     */
    public static void waitFor(Callable<Boolean> condition, long millis, Duration step) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A request of another member (a second client) to the stand-in, with that member's token. */
    public String requestAs(String phone, String path, String json) throws Exception {
        Store.User user = server.state().findUser(phone);
        Store.Session session = server.state().startSession(user, null);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("openToken", session.openToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
