package com.melvenix.android.service.binderpool;

import android.os.IBinder;

import com.melvenix.android.service.webview.RemoteWebViewBinder;

/**
 * Hands out the web view binders by pool code. The pool lives in the app's own process, so
 * connect answers at once, on the caller's thread.
 */
public class BinderPool {

    /** The remote web view: IRemoteWebView and HybridService. */
    public static final int BINDER_WEBVIEW = 0;

    private static RemoteWebViewBinder webViewBinder;

    public interface BinderCallback {
        void onResult(Object binder);
    }

    private BinderPool() {
    }

    /** The callback gets the binder of the code, or null for an unknown code. */
    public static void connect(int binderCode, BinderCallback callback) {
        IBinder binder = queryBinder(binderCode);
        if (callback != null) {
            callback.onResult(binder);
        }
    }

    private static synchronized IBinder queryBinder(int binderCode) {
        switch (binderCode) {
            case BINDER_WEBVIEW:
                if (webViewBinder == null) {
                    webViewBinder = new RemoteWebViewBinder();
                }
                return webViewBinder;
            default:
                return null;
        }
    }
}
