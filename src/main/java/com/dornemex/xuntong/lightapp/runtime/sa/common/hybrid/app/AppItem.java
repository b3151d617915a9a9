/*
 * Describes a hybrid app that a web container can load. setup or setupByAppId prepares it and
 * reports back through a HybridCallback. The getters then give its first URL, server path, routes,
 * zip path and title colors, and the setters let callers override the path, first URL and routes.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.StorageUtil;

import java.util.List;

public interface AppItem {
    /**
     * Interface fields are implicitly static and final, so this cache path is computed once, when
     * the interface is initialized, from the application context; BaseAppItem.getAppDir builds
     * per-app folders under it.
     */
    String hybridAppDir = StorageUtil.getCacheDirectory(MelvenixApplication.getContext(), "HybridApp").getAbsolutePath();

    boolean isUnZip();

    List<Pair<String, String>> getRouterList();

    String getAppId();

    String getBaseServerPath();

    String getFirstLoadUrl();

    Integer getVersion();

    Integer getChannel();

    String getZipPath();

    String getTitlePbColor();

    String getTitleBgColor();

    String getAppDir();

    void setBaseServerPath(String path);

    void setFirstLoadUrl(String firstLoadUrl);

    void setRouters(String routers);

    void setup(@NonNull Context context, @NonNull String env, @NonNull AppPackageInfo appInfo, @Nullable HybridCallback callback);

    void setupByAppId(@NonNull Context context, @NonNull String env, @NonNull String appId, @Nullable HybridCallback callback);
}
