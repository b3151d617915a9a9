package com.dornemex.xuntong.lightapp.runtime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.hqy.yzj.R;

import com.dornemex.account.login.LoginHelper;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.networksdk.transport.NetworkResponse2;

import org.robolectric.Robolectric;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** For the light-app tests: a fresh stand-in, the app's IM service bound, a seeded user logged in. */
public class LightAppSession {

    /** Starts the stand-in afresh and logs the user in through the app's own login code. */
    public static void loginAs(String phone, String password) throws Exception {
        waitForThePort();
        StubServer.startFresh();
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

    /** Before this process starts the stand-in: waits while another test process holds its port. */
    private static void waitForThePort() throws Exception {
        long end = System.currentTimeMillis() + 600000;
        while (StubServer.get() == null && System.currentTimeMillis() < end) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new java.net.InetSocketAddress("127.0.0.1", StubServer.PORT));
                return;
            } catch (java.net.BindException busy) {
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

    /**
     * Makes the call that cloudhub-js-bridge-android.js makes for XuntongJSBridge.call(fn, params,
     * callback) (a prompt of "xuntong:fn:id:params") on the page's web view, and returns the answer
     * that the app hands to XuntongJSBridge.handleMessageFromXT(id, answer), or null when none
     * comes within 10 s.
     */
    public static JSONObject call(WebView web, String fn, String params) throws Exception {
        return answerTo(web, send(web, fn, params));
    }

    /** Sends the call only; its answer is read later with answerTo. */
    public static String send(WebView web, String fn, String params) throws Exception {
        String id = String.valueOf(++callbackId);
        prompt(web, "xuntong:" + fn + ":" + id + ":" + encode(params));
        return id;
    }

    /** The answer that the app sends to the page's callback of the call, or null after 10 s. */
    public static JSONObject answerTo(WebView web, String id) throws Exception {
        return answer(web, "javascript:XuntongJSBridge.handleMessageFromXT(" + id + ",");
    }

    /**
     * The call of CloudHubJSBridge.invoke('ns.fn', params, callback): a prompt of
     * "cloudhub://ns:id/fn?params", answered through CloudHubJSBridge.callback(id, answer).
     */
    public static JSONObject invoke(WebView web, String name, String params) throws Exception {
        String id = String.valueOf(++callbackId);
        int dot = name.lastIndexOf('.');
        prompt(web, "cloudhub://" + name.substring(0, dot) + ":" + id + "/" + name.substring(dot + 1) + "?" + encode(params));
        return answer(web, "javascript:CloudHubJSBridge.callback(" + id + ",");
    }

    private static String encode(String params) throws Exception {
        return URLEncoder.encode(params, "UTF-8").replace("+", "%20");
    }

    private static void prompt(WebView web, String message) {
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, (JsResult.ResultReceiver) r -> { }));
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result);
    }

    private static JSONObject answer(WebView web, String prefix) throws Exception {
        try {
            waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix));
        } catch (AssertionError timedOut) {
            return null;
        }
        String js = shadowOf(web).getLastLoadedUrl();
        return new JSONObject(js.substring(prefix.length(), js.lastIndexOf(')')));
    }

    private static int callbackId;

    /** Lets the work in flight (the bridge's pool, the main looper) run for a while. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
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
