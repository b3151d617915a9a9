/*
 * Holds the state and behavior shared by app items backed by an AppPackageInfo. Subclasses store
 * appInfo, mContext and mEnv during setup and queue HybridCallbacks in callbacks, which
 * notifyZipReady and notifyFailed later drain. The server-path, first-URL and route getters prefer
 * values given to the setters and fall back to appInfo. appInfo must therefore be set before they
 * are called.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.galvonex.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseAppItem implements AppItem {
    /**
     * Callers waiting for the package; each entry is removed right after it is called, so a later
     * notify does not call it again.
     */
    protected List<HybridCallback> callbacks;
    protected Context mContext;
    protected String mEnv;//环境
    protected AppPackageInfo appInfo;

    private String mBaseServerPath = null;//基础路径
    private String mFirstLoadUrl = null;//主页
    private String routersJson = null;//路由列表
    private List<Pair<String, String>> routerList;

    public BaseAppItem() {
        callbacks = Collections.synchronizedList(new ArrayList<HybridCallback>());
    }

    protected synchronized void notifyZipReady() {
        // Walks from the end so that removing index i leaves the lower indexes in place; callbacks
        // therefore run in reverse order of registration.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            callbacks.get(i).onAvailable(this);
            callbacks.remove(i);
        }
    }

    protected synchronized void notifyFailed(String reason) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            // The error code is always 0 here, while NetworkAppItem reports 500 for its request
            // errors.
            callbacks.get(i).onSetupError(0, reason, this);
            callbacks.remove(i);
        }
    }

    @Override
    public List<Pair<String, String>> getRouterList() {
        // Parsed once and cached; setRouters clears the cache so the next call parses again.
        if (routerList == null) {
            routerList = new ArrayList<>();

            // Routes given to setRouters win; a null or empty override falls back to appInfo's
            // routes, and with no appInfo the list stays empty.
            String routers = TextUtils.isEmpty(routersJson) ? (appInfo != null ? appInfo.getRouters() : null) : routersJson;

            if (!TextUtils.isEmpty(routers)) {
                try {
                    JSONArray arr = new JSONArray(routers);
                    JSONArray l;
                    for (int i = 0; i < arr.length(); i++) {
                        l = arr.getJSONArray(i);
                        // Each entry must be a JSON array whose first two elements are strings,
                        // e.g. [["/a","a.html"]] gives one Pair("/a","a.html"). A malformed entry
                        // throws, and the pairs already added are kept and cached:
                        // [["/a","a.html"],[1,2]] yields just ("/a","a.html").
                        routerList.add(new Pair<>((String) l.get(0), (String) l.get(1)));
                    }
                } catch (JSONException e) {
                    Logger.error("BaseItem", "getRouters => " + e.getMessage());
                } catch (Exception e) {
                    Logger.error("BaseItem", "getRouters => " + e.getMessage());
                }
            }
        }
        return routerList;
    }

    @Override
    public String getBaseServerPath() {
        // Needs appInfo to be set unless an override path is present.
        return TextUtils.isEmpty(mBaseServerPath) ? appInfo.getBaseServerPath() : mBaseServerPath;
    }

    @Override
    public String getFirstLoadUrl() {
        return TextUtils.isEmpty(mFirstLoadUrl) ? appInfo.getFirstLoadUrl() : mFirstLoadUrl;
    }

    @Override
    public Integer getVersion() {
        return appInfo.getVersion();
    }

    @Override
    public String getAppDir() {
        StringBuilder sb = new StringBuilder();
        // Example: env "test", app id "42", version 3 give <hybridAppDir>/test/42/3/, ending with
        // a separator.
        sb.append(hybridAppDir).append(File.separator)
                .append(mEnv).append(File.separator)
                .append(appInfo.getAppId()).append(File.separator)
                .append(appInfo.getVersion()).append(File.separator);
        return sb.toString();
    }

    @Override
    public void setBaseServerPath(String path) {
        mBaseServerPath = path;
    }

    @Override
    public void setFirstLoadUrl(String firstLoadUrl) {
        mFirstLoadUrl = firstLoadUrl;
    }

    @Override
    public void setRouters(String routersJson) {
        this.routersJson = routersJson;
        // Any value clears the cached list, so the next getRouterList parses the new routes.
        routerList = null;
    }
}
