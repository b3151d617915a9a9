/*
 * Serves a fixed set of bundled JavaScript libraries from the app's assets instead of fetching
 * them from the network. A request matches when the last path segment of its URL equals a key in
 * the shared name-to-asset map, so host, directory and query do not matter. For example, any URL
 * ending in /qingjs.js is answered from yzjpublic/qingjs.js. Two loaders build the same answer,
 * one for the X5 WebView and one for the platform WebView, and null tells the caller to load the
 * URL normally.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.net.Uri;
import android.os.Build;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MimeTypeUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetResourceManager {

    /**
     * Static and filled by the constructor, which the singleton below runs only once.
     */
    private static Map<String, String> resourceMap = new HashMap<>();
    private static volatile AssetResourceManager instance = null;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists.
     */
    public static AssetResourceManager getInstance() {
        AssetResourceManager result = instance;
        if (result == null) {
            synchronized (AssetResourceManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new AssetResourceManager();
                }
            }
        }
        return result;
    }

    private AssetResourceManager() {
        init();
    }

    private void init() {
        resourceMap.put("zepto-1.1.4.min.js", "yzjpublic/zepto-1.1.4.min.js");
        resourceMap.put("vue-1.0.27.min.js", "yzjpublic/vue-1.0.27.min.js");
        resourceMap.put("qingjs.js", "yzjpublic/qingjs.js");
        resourceMap.put("cloudhub-js-bridge-android.js", "yzjpublic/cloudhub-js-bridge-android.js");
    }

    public WebResourceResponse loadPublicResourceX5(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getLastPathSegment();
        // A URL with no path segment yields null, which is never a key, so such a request returns
        // null.
        if (resourceMap.containsKey(uri.getLastPathSegment())) {
            path = resourceMap.get(uri.getLastPathSegment());
            try {
                InputStream data = MelvenixApplication.getContext().getAssets().open(path);
                String type = MimeTypeUtils.getMimeType(url);
                return new WebResourceResponse(type, "utf-8", data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public android.webkit.WebResourceResponse loadPublicResource(String url) {
        android.webkit.WebResourceResponse result = null;
        Uri uri = Uri.parse(url);
        String path = uri.getLastPathSegment();
        if (resourceMap.containsKey(uri.getLastPathSegment())) {
            path = resourceMap.get(uri.getLastPathSegment());
            try {
                InputStream data = MelvenixApplication.getContext().getAssets().open(path);
                // Below Honeycomb no response is built and null is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    String type = MimeTypeUtils.getMimeType(url);
                    result = new android.webkit.WebResourceResponse(type, "utf-8", data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
