package com.galvonex.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher2;
import com.dornemex.xuntong.lightapp.runtime.LightAppSession;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.ZipAppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.AppPathUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.SimpleWebView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.service.defendservice.DefendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Hybrid packages: a light app's offline package is downloaded and its pages open from the local copy. */
@RunWith(RobolectricTestRunner.class)
public class HybridAppActivityTest {

    /** Hands the application's own DefendService connection the service's binder, as Android would. */
    private static void connectDefendService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefendService.class);
        ServiceConnection connection = ReflectionHelpers.getStaticField(MelvenixApplication.class, "mConnection");
        connection.onServiceConnected(intent.getComponent(),
                Robolectric.buildService(DefendService.class, intent).create().get().onBind(intent));
    }

    private static HybridAppActivity open(Activity host) throws Exception {
        LightAppLauncher2.openLightAppById(host, "104", null, null, null);
        LightAppSession.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HybridAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HybridAppActivity.class, intent).setup().get();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void thePackageIsDownloadedAndTheNextOpenServesItsPagesFromTheLocalCopy() throws Exception {
        LightAppSession.loginAs("13800000002", "bob123");
        connectDefendService();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // First open: the page loads online while the package is downloaded into the hybrid folder.
        open(host);
        File zip = new File(AppPathUtils.getZipPath("104", 1, 0));
        LightAppSession.waitFor(() -> zip.isFile() && "hybrid package 104 v1".equals(StubServer.get().lastLog("hybrid package")));

        // Next open: the page comes from the package.
        HybridAppActivity second = open(host);
        Object bridge = ((SimpleWebView) second.findViewById(R.id.swv_webview)).getWebView();
        WebView web = (WebView) (bridge instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) bridge).getView() : bridge);
        String index = "http://127.0.0.1:18080/hybrid/104/index.html";
        LightAppSession.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(index));
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, index);
        assertNotNull(page);
        assertEquals("<html><head><title>Visitor Pass</title></head><body><h1>Visitor Pass</h1><p>package 1</p></body></html>",
                read(page.getData()));
        assertEquals(null, StubServer.get().lastLog("hybrid online"));

        // Version 2 is published: the next open downloads it, and the open after serves its pages.
        LightAppSession.fetch("http://127.0.0.1:18080/hybrid-publish/104?index.html="
                + java.net.URLEncoder.encode("<html><body><p>package 2</p></body></html>", "UTF-8"));
        open(host);
        File zip2 = new File(AppPathUtils.getZipPath("104", 2, 0));
        LightAppSession.waitFor(() -> zip2.isFile() && "hybrid package 104 v2".equals(StubServer.get().lastLog("hybrid package")));
        HybridAppActivity fourth = open(host);
        Object bridge2 = ((SimpleWebView) fourth.findViewById(R.id.swv_webview)).getWebView();
        WebView web2 = (WebView) (bridge2 instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) bridge2).getView() : bridge2);
        LightAppSession.waitFor(() -> String.valueOf(shadowOf(web2).getLastLoadedUrl()).startsWith(index));
        assertEquals("<html><body><p>package 2</p></body></html>",
                read(shadowOf(web2).getWebViewClient().shouldInterceptRequest(web2, index).getData()));
    }

    @Test
    public void routesSetAfterTheFirstLookupAreTheOnesUsed() throws Exception {
        ZipAppItem app = new ZipAppItem();
        assertEquals(0, app.getRouterList().size());
        // The package's saved config brings its routes, as the web view client hands them on.
        app.setRouters("[[\"^/list$\",\"/index.html\"]]");
        assertEquals(1, app.getRouterList().size());
        assertEquals("/index.html", app.getRouterList().get(0).second);
    }
}
