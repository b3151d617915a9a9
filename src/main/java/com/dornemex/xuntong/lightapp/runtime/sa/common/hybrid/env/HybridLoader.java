/*
 * Defines the loader contract and the app-item cache that all loaders share.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env;

import android.content.Context;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface HybridLoader {
    // App items shared by all loaders, keyed by environment and app
    Map<String, AppItem> clientCache = Collections.synchronizedMap(new HashMap<>());

    enum EnvType {
        OFFICIAL, DEV, KDTEST, DEVTEST;
    }

    String getEnv();

    AppItem loadClient(Context mContext, AppPackageInfo info, HybridCallback callback);

    AppItem loadClient(Context mContext, String appId, HybridCallback callback);
}
