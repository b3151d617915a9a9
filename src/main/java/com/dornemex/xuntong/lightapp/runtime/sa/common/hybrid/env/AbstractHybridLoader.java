/*
 * Base for the environment loaders: each loadClient finds or creates an app item in the shared
 * clientCache, under a key that starts with getEnv(), and then prepares it for the caller.
 * Zip-package items are keyed by app id and version, and network items by app id alone.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env;

import android.content.Context;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.NetworkAppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.ZipAppItem;

public abstract class AbstractHybridLoader implements HybridLoader {

    @Override
    public synchronized AppItem loadClient(Context context, AppPackageInfo info, HybridCallback callback) {
        // With the version in the key, each package version gets its own item, for example
        // "OfficialEnv/abc/3".
        String key = getEnv() + "/" + info.getAppId() + "/" + info.getVersion();
        AppItem appItem = clientCache.get(key);
        if (appItem == null) {
            appItem = new ZipAppItem();
            clientCache.put(key, appItem);
        }
        // Setup runs on every call, cache hits included, so a reused item is prepared again with
        // the new context and callback.
        appItem.setup(context, getEnv(), info, callback);
        return appItem;
    }

    @Override
    public AppItem loadClient(Context context, String appId, HybridCallback callback) {
        String key = getEnv() + "/" + appId;
        AppItem appItem = clientCache.get(key);
        if (appItem == null) {
            appItem = new NetworkAppItem();

            clientCache.put(key, appItem);
        }
        appItem.setupByAppId(context, getEnv(), appId, callback);
        return appItem;
    }
}
