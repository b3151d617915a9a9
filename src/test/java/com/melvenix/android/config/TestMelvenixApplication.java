package com.melvenix.android.config;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.dao.StatusProvider;
import com.melvenix.android.dao.XTMelvenixProvider;
import com.melvenix.android.dao.YZJkdweiboProvider;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.util.CrashHandler;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The application that Robolectric creates for each test in place of MelvenixApplication (it looks
 * for "Test" + the manifest's class). The app's crash handler prints and reports each crash, then
 * passes it on to the crash reporter, which ends the process: in the test JVM that would end every
 * test after it. Such crashes come on worker threads (a crash on the main thread reaches the test
 * itself), often from a request or loader that an earlier test left running and that fails once
 * that test is torn down. So here the crash goes no further than the app's handler. Such a thread
 * can also reach a database provider between two tests, when Robolectric makes it with no
 * application, and the next test would find it so; each test's own providers are made first.
 * A request task frees its slot in the app's request scheduler (RequestManager, 5 at once) when
 * its result runs on the main looper, and Robolectric drops what an earlier test left queued there:
 * so each test starts with a new scheduler, as a new process would, where the slots that earlier
 * tests' last requests kept would leave its own requests waiting for good.
 */
public class TestMelvenixApplication extends MelvenixApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
        Robolectric.setupContentProvider(MelvenixProvider.class, "com.hqy.yzj");
        Robolectric.setupContentProvider(XTMelvenixProvider.class, "com.hqy.yzj.xt");
        Robolectric.setupContentProvider(YZJkdweiboProvider.class, "com.hqy.yzj.yzj.db");
        Robolectric.setupContentProvider(StatusProvider.class, "com.melvenix.provider");
        super.onCreate();
        ReflectionHelpers.setField(CrashHandler.getInstance(), "defaultHandler",
                (Thread.UncaughtExceptionHandler) (thread, e) ->
                        System.out.println("[test] the crash above ended thread " + thread.getName()));
    }

    /**
     * Robolectric calls this as it tears a test down. Its next test runs the main looper before it
     * makes its application, and an answer that reached the main looper in between ran there with
     * no application and no providers (a light app page's layout pass; a company list's query of
     * its provider, which gave no cursor). So the main looper runs here until the stand-in has had
     * no request for 300 ms, for at most 3 s, and the answers still on their way land in their own
     * test; what they throw is printed, as the test's own checks have all passed.
     */
    @Override
    public void onTerminate() {
        StubServer server = StubServer.get();
        long end = System.currentTimeMillis() + 3000;
        long quietSince = System.currentTimeMillis();
        for (int seen = -1; server != null && System.currentTimeMillis() < end; ) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (server.log.size() != seen) {
                seen = server.log.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 300) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        super.onTerminate();
    }
}
