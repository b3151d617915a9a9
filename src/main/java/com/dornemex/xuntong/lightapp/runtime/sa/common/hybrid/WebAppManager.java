/*
 * Decides how a hybrid app is opened: from a cached package zip, from fresh package info fetched
 * from the server, or through the loader's own lookup by appId. The server type from AppSettings
 * picks one of four HybridLoader instances built in the constructor. getEnv maps the same type to
 * the env name used in cache listings and package info. loadCachedApp is the main entry point. On
 * WebAppManagerThread it picks the cached zip whose version and channel match those saved by the
 * last successful fetchAppInfo, opens it, optionally refreshes in the background and prunes other
 * zips. Without cached zips it falls back to openCachedOrFetch and the network.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.domain.AppPackageInfo;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env.DevEnvLoader;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env.DevTestEnvLoader;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env.HybridLoader;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env.KdTestEnvLoader;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env.OfficialEnvLoader;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridZipDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.AppPathUtils;
import org.apache.commons.io.FileUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GetEnableHybridAppReq;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebApp初始化管理器
 */
public class WebAppManager {


    private Handler mUiHandler;
    private HandlerThread mHandlerThread;
    private Handler workHandler;


    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile WebAppManager instance = null;

    private Map<HybridLoader.EnvType, HybridLoader> loaders;


    private WebAppManager() {

        loaders = Collections.synchronizedMap(new HashMap<HybridLoader.EnvType, HybridLoader>());

        mUiHandler = new Handler(Looper.getMainLooper());

        mHandlerThread = new HandlerThread("WebAppManagerThread");
        HybridLoader loaderOfficial = new OfficialEnvLoader();
        loaders.put(HybridLoader.EnvType.OFFICIAL, loaderOfficial);
        HybridLoader loaderDev = new DevEnvLoader();
        loaders.put(HybridLoader.EnvType.DEV, loaderDev);
        HybridLoader loaderKdTest = new KdTestEnvLoader();
        loaders.put(HybridLoader.EnvType.KDTEST, loaderKdTest);
        HybridLoader loaderDevTest = new DevTestEnvLoader();
        loaders.put(HybridLoader.EnvType.DEVTEST, loaderDevTest);
        // Started after the loaders are registered and before getLooper, which returns null for a
        // thread that is not alive; this looper also schedules every Observable in this class.
        mHandlerThread.start();
        workHandler = new Handler(mHandlerThread.getLooper());
    }


    /**
     * Opens from fully built package info; returns null only if no loader is registered for the
     * current environment.
     */
    private AppItem openApp(AppPackageInfo packageInfo, HybridCallback callback) {
        HybridLoader loader = getLoader();
        if (loader != null) {
            return loader.loadClient(MelvenixApplication.getContext(), packageInfo, callback);
        } else {
            return null;
        }

    }


    public static WebAppManager getInstance() {
        if (instance == null) {
            synchronized (WebAppManager.class) {
                if (instance == null) {
                    instance = new WebAppManager();
                }
            }
        }
        return instance;
    }


    /**
     * Keep in step with getEnv: server types 0, 1, 2 and 4 each map to their own loader, and any
     * other value, 3 included, maps to the official one.
     */
    private HybridLoader getLoader() {
        switch (AppSettings.getServerType()) {
            case 0:
                return loaders.get(HybridLoader.EnvType.OFFICIAL);
            case 1:
                return loaders.get(HybridLoader.EnvType.DEV);
            case 2:
                return loaders.get(HybridLoader.EnvType.KDTEST);
            case 4:
                return loaders.get(HybridLoader.EnvType.DEVTEST);
            default:
                return loaders.get(HybridLoader.EnvType.OFFICIAL);
        }
    }


    /**
     * Unlike openApp, hands only the appId to the loader, which resolves the package itself; used
     * when the server response carries no start URL.
     */
    private AppItem openLocal(final String appId, final HybridCallback callback) {
        HybridLoader loader = getLoader();
        if (loader != null) {
            return loader.loadClient(MelvenixApplication.getContext(), appId, callback);
        } else {
            return null;
        }

    }

    /**
     * 打开缓存或则从网络重新拉取包请求配置信息
     * 1. 有正常的缓存
     * 1.1 用缓存的包
     * 1.2 需要时重新拉取网络配置
     * 2. 没有正常的缓存
     * 2.1 从网络拉取配置
     */
    private void openCachedOrFetch(String appId, HybridCallback callback, boolean noteFetch) {
        List<HybridZipDetail> cachedZips = AppPathUtils.listDownloadedApps(appId, getEnv().name());
        // Index 0 is treated as the newest package, the same convention as getLatestCached.
        HybridZipDetail latestCache = cachedZips.isEmpty() ? null : cachedZips.get(0);
        if (latestCache != null) {
            boolean isUsable = AppPathUtils.isZipUsable(appId, latestCache.getVersion(), latestCache.getChannel());
            if (isUsable) {
                AppPackageInfo info = AppPathUtils.buildHybridAppInfo(appId, latestCache);
                // The app opens at once from the cache. The optional refresh passes a null
                // callback, so its result only updates the saved settings and the loader, not the
                // caller.
                openApp(info, callback);
                if (noteFetch) {
                    fetchAppInfo(appId, null);
                }
            } else {
                // A cached zip that is not usable hands control to the network path with the
                // caller's callback.
                fetchAppInfo(appId, callback);
            }
        } else {
            fetchAppInfo(appId, callback);
        }
    }

    /**
     * 请求网络获取最新配置并打开应用（timeout 当前未使用）
     */
    public void fetchAppInfoTimed(final String appId, long timeout, final HybridCallback callback) {
        // Follows the same flow as fetchAppInfo, except that openApp and onInfo receive the
        // caller's callback, title colors are not copied and nothing is saved to TeamSettings.
        NetworkResponse2.RequestCallback appInfoCallback = new NetworkResponse2.RequestCallback() {

            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    // A network failure reports code 500 with a null item, so
                    // DefaultHybridCallback loads nothing on this path.
                    callback.onSetupError(500, exception.getErrorMessage(), null);
                }
            }

            protected void handleResponse(final GetEnableHybridAppReq.ResponseData responseData) {
                // subscribeOn runs the body on WebAppManagerThread; only completion is observed on
                // the main thread.
                Observable.create(new ObservableOnSubscribe<Object>() {

                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        // A response with an empty appIndex counts as having no package info and
                        // falls back to openLocal with the caller's callback.
                        if (responseData != null && !TextUtils.isEmpty(responseData.getAppIndex())) {
                            AppPackageInfo info = new AppPackageInfo();
                            info.setAppId(appId);
                            info.setEnv(WebAppManager.getInstance().getEnv().name());
                            info.setMD5(responseData.getMD5());
                            info.setFirstLoadUrl(responseData.getAppIndex());
                            info.setCodeVersion(responseData.getCodeVer());
                            info.setVersion(responseData.getVer());
                            info.setDownloadUrl(responseData.getFileUrl());
                            info.setChannel(responseData.getChannel());
                            info.setSize(responseData.getSize());
                            if (callback != null) {
                                // The caller gets the start URL before openApp runs the loader
                                // with the same callback.
                                callback.onSetupFromNet(info.getFirstLoadUrl(), info);
                                callback.onInfo(info.toString());
                            }
                            openApp(info, callback);
                        } else {
                            openLocal(appId, callback);
                        }

                        emitter.onComplete();
                    }

                })
                        .subscribeOn(AndroidSchedulers.from(mHandlerThread.getLooper()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((GetEnableHybridAppReq.ResponseData) o);
            }
        };

        GetEnableHybridAppReq req = new GetEnableHybridAppReq(appInfoCallback);
        req.setEId(CurrentUser.get().open_eid);
        req.setAppId(appId);

        RequestManager.getInstance().executeAsync(req);
    }

    /**
     * 请求网络获取最新配置
     */
    public void fetchAppInfo(final String appId, final HybridCallback callback) {
        NetworkResponse2.RequestCallback appInfoCallback = new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                if (callback != null) {
                    callback.onSetupError(500, exception.getErrorMessage(), null);
                }
            }


            protected void handleResponse(final GetEnableHybridAppReq.ResponseData responseData) {
                // The body runs on WebAppManagerThread, as in fetchAppInfoTimed.
                Observable.create(new ObservableOnSubscribe<Object>() {

                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        if (responseData != null && !TextUtils.isEmpty(responseData.getAppIndex())) {
                            AppPackageInfo info = new AppPackageInfo();
                            info.setAppId(appId);
                            info.setEnv(WebAppManager.getInstance().getEnv().name());
                            info.setMD5(responseData.getMD5());
                            info.setFirstLoadUrl(responseData.getAppIndex());
                            info.setCodeVersion(responseData.getCodeVer());
                            info.setVersion(responseData.getVer());
                            info.setDownloadUrl(responseData.getFileUrl());
                            info.setChannel(responseData.getChannel());
                            info.setSize(responseData.getSize());
                            info.setTitlePbColor(responseData.getTitlePbColor());
                            info.setTitleBgColor(responseData.getTitleBgColor());
                            if (callback != null) {
                                callback.onSetupFromNet(info.getFirstLoadUrl(), info);
                            }
                            // The caller receives the start URL through onSetupFromNet, but
                            // openApp gets a null callback, so loader events from this call do not
                            // reach the caller.
                            openApp(info, null);

                            // 只有请求成功后保存
                            HybridSpItem item = TeamSettings.getHybridAppItem(appId);
                            item.version = responseData.getVer();
                            item.channel = responseData.getChannel();
                            item.titlePbColor = responseData.getTitlePbColor();
                            item.titleBgColor = responseData.getTitleBgColor();
                            TeamSettings.saveHybridAppItem(appId, item);
                        } else {
                            openLocal(appId, callback);
                        }

                        emitter.onComplete();
                    }

                })
                        .subscribeOn(AndroidSchedulers.from(mHandlerThread.getLooper()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe();
            }

            @Override
            protected void onSuccess(Object o) {
                handleResponse((GetEnableHybridAppReq.ResponseData) o);
            }
        };

        GetEnableHybridAppReq req = new GetEnableHybridAppReq(appInfoCallback);
        req.setEId(CurrentUser.get().open_eid);
        req.setAppId(appId);
        RequestManager.getInstance().executeAsync(req);
    }

    /**
     * 被调用时的策略
     */
    public void loadCachedApp(final String appId, @Nullable final HybridCallback callback, final boolean noteFetch) {


        // The whole selection, deletion and opening runs on WebAppManagerThread through
        // subscribeOn, keeping file work off the caller's thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // 所有已缓存的zip
                List<HybridZipDetail> ll = AppPathUtils.listDownloadedApps(appId, getEnv().name());
                if (ll.size() > 0) {
                    // SPF保存的最新配置的版本信息
                    HybridSpItem spItem = TeamSettings.getHybridAppItem(appId);
                    int spVersion = spItem.version;
                    int spChannel = spItem.channel;
                    HybridZipDetail latestCache = null;
                    int hit = 0;
                    int skipCount = 0;// 跳过的包数量
                    if (spVersion == -1) { // 表示第一次拉包还没成功
                        latestCache = ll.get(0);
                    } else { // 寻找与保存的版本和渠道一致的缓存包
                        for (; hit < ll.size(); hit++) {
                            // This finds the first cached zip whose version and channel both equal
                            // the saved ones.
                            if (ll.get(hit).getVersion() == spVersion && ll.get(hit).getChannel() == spChannel) {
                                latestCache = ll.get(hit);
                                break;
                            }
                        }
                        if (latestCache != null) {
                            skipCount = hit;
                            // Zips listed before the hit are deleted. For example, with five zips
                            // and a match at index 1, index 0 is deleted here, indexes 1 and 2 are
                            // kept, and 3 and 4 are deleted by the later loop.
                            for (int index = 0; index < skipCount; index++) {
                                FileUtils.deleteQuietly(new File(ll.get(index).getFilePath()));
                            }
                        } else {
                            latestCache = ll.get(0);
                        }
                    }
                    // The chosen entry's file may be gone from disk. In that case the general
                    // cache-or-network path decides, and this method returns before its own
                    // pruning.
                    if (!new File(latestCache.getFilePath()).exists()) {
                        openCachedOrFetch(appId, callback, noteFetch);
                        return;
                    }
                    AppPackageInfo info = AppPathUtils.buildHybridAppInfo(appId, latestCache);
                    // Title colors come from the saved settings item rather than from the cache
                    // detail.
                    info.setTitlePbColor(spItem.titlePbColor);
                    info.setTitleBgColor(spItem.titleBgColor);
                    openApp(info, callback);
                    if (noteFetch) {
                        // The refresh after opening passes a null callback, so it only updates the
                        // saved version data used by the next open.
                        fetchAppInfo(appId, null);
                    }
                    // 保留命中的包及其后一个，其余的包删除
                    for (int index = skipCount + 2; index < ll.size(); index++) {
                        // Starting at skipCount + 2 keeps the hit and the entry after it; with no
                        // match skipCount is 0, so indexes 0 and 1 survive.
                        FileUtils.deleteQuietly(new File(ll.get(index).getFilePath()));
                    }
                } else {
                    // No zips were listed: openCachedOrFetch lists the cache again and, if it is
                    // still empty, fetches from the network with the caller's callback.
                    openCachedOrFetch(appId, callback, noteFetch);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(AndroidSchedulers.from(mHandlerThread.getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Mirrors getLoader; the env name is also part of the RequestJsCache key and of the cache
     * listings.
     */
    public HybridLoader.EnvType getEnv() {
        switch (AppSettings.getServerType()) {
            case 0:
                return HybridLoader.EnvType.OFFICIAL;
            case 1:
                return HybridLoader.EnvType.DEV;
            case 2:
                return HybridLoader.EnvType.KDTEST;
            case 4:
                return HybridLoader.EnvType.DEVTEST;
            default:
                return HybridLoader.EnvType.OFFICIAL;
        }
    }


    /**
     * Exposes the worker thread whose looper schedules this class's background work.
     */
    public HandlerThread getWorkThread() {
        return mHandlerThread;
    }

    public HybridZipDetail getLatestCached(String appId) {
        List<HybridZipDetail> ll = AppPathUtils.listDownloadedApps(appId, getEnv().name());
        // A null or empty listing gives null; otherwise the first listed zip is returned.
        if (ll != null && ll.size() > 0) {
            return ll.get(0);
        } else {
            return null;
        }
    }


}
