package com.melvenix.android.service.webview;

import android.os.IInterface;

/**
 * Listener handed with a light app that the remote web view opens; HybridAppActivity keeps it for
 * its HybridAppFragment. HybridCallback is the listener the app centre passes.
 */
public interface IRemoteWebViewListener extends IInterface {
}
