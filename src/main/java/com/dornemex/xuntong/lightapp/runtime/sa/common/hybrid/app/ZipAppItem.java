/*
 * Prepares a hybrid app shipped as a zip package. setup looks in the download directory for the
 * file named by buildZipName whose MD5 matches appInfo; otherwise it starts a download, or reports
 * ready at once if appInfo says the package is already downloaded. Waiting HybridCallbacks are
 * drained by BaseAppItem's notifyZipReady or notifyFailed. Download results are handled on
 * WebAppManager's work thread, where mHandler also polls every 3 seconds for a valid file and
 * fails after more than ten checks. setupByAppId does nothing here.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvenix.android.domain.AppPackageInfo;
import com.melvenix.android.remote.DownloadCallback;
import com.melvenix.android.remote.DownloadTaskBuilder;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.WebAppManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.AppPathUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.galvonex.util.HashUtils;
import com.galvonex.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class ZipAppItem extends BaseAppItem {

    private final int retryLimit = 0;
    /**
     * Counts the polling rounds of mHandler; downloadZip resets it to 0 whenever it starts a
     * download.
     */
    private int retryCount = 0;

    /**
     * Bound to WebAppManager's work thread, so its polling and the download-state handling in
     * downloadZip run one at a time on that thread.
     */
    private Handler mHandler = new Handler(WebAppManager.getInstance().getWorkThread().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The check comes before the increment: counts 0 through 10 check the file and
                    // count 11 fails. Starting from downloadZip, that is the 12th message, about
                    // 36 seconds of 3-second delays.
                    if (retryCount > 10) {
                        notifyFailed("下载超时");
                    } else {
                        String root = AppPathUtils.getHybridDownloadDir();
                        String zipName = buildZipName(appInfo);
                        if (isZipValid(root, zipName)) {
                            appInfo.setZipPath(root + zipName);
                            notifyZipReady();
                        } else {
                            // Removing first keeps at most one poll pending.
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    }
                    retryCount++;
                    break;
            }
        }
    };

    /**
     * Same check as isZipValid, but against the given appInfo's MD5 instead of the stored one,
     * because setup calls it before deciding whether to replace this.appInfo.
     */
    private boolean isZipPresent(AppPackageInfo appInfo) {
        final String root = AppPathUtils.getHybridDownloadDir();
        final String zipName = buildZipName(appInfo);
        File file = new File(root + zipName);
        return file.exists() && HashUtils.isSameHexValue(HashUtils.getFileMd5(file), appInfo.getMD5());
    }

    private void downloadZip() {
        final String root = AppPathUtils.getHybridDownloadDir();
        final String zipName = buildZipName(appInfo);

        // A valid file already on disk skips the download; its asset config, when it can be read,
        // overrides the server path, first URL and routes stored in appInfo.
        if (isZipValid(root, zipName)) {
            AssetConfigEntity entity = AppPathUtils.readAssetConfig(AppPathUtils.getHybridDownloadDir() + buildZipName(appInfo));
            if (entity != null) {
                appInfo.setBaseServerPath(entity.getInterceptPath());
                appInfo.setFirstLoadUrl(entity.getAppIndex());
                if (entity.getRouters() != null) {
                    // Routes are serialized back to JSON because appInfo keeps them as a string,
                    // which getRouterList parses.
                    appInfo.setRouters(ConfigUtils.getGson().toJson(entity.getRouters()));
                }
            }
            appInfo.setZipPath(root + zipName);
            notifyZipReady();
        } else {
            DownloadTaskBuilder.getInstance()
                    .setTaskKey(appInfo.getDownloadUrl())
                    .setForceDownload(true)
                    .setExtraInfo(appInfo.getMD5())
                    .setFileSize(Long.valueOf(TextUtils.isEmpty(appInfo.getSize()) ? "0" : appInfo.getSize()))
                    .setDownloadUrl(appInfo.getDownloadUrl())
                    .setLocalPath(root + zipName)
                    .addCallback(new DownloadCallback() {

                        @Override
                        public void onTaskFinished(String taskKey, int status,
                                                   int percent, long finishedSize,
                                                   long totalSize) {
                            // Progress is only logged, and a zero total is skipped to avoid
                            // dividing by zero; e.g. 512 of 2048 bytes logs "25".
                            if(totalSize >0){
                                Logger.verbose("hybrid download percent:"+String.format("%.0f", finishedSize*1.0/totalSize*100.0));
                            }
                        }

                        @Override
                        public void onTaskStateChanged(final String taskKey, final int status, int percent) {
                            Logger.info("hybrid", "downloadZip  " + taskKey + "   status=" + status);
                            // The emitter is never used; the point is to run the body on the work
                            // thread, in order with mHandler's polling.
                            Observable.create(new ObservableOnSubscribe<Object>() {
                                @Override
                                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                                    // Only status 1 leads to the MD5 check and possible readiness;
                                    // every other status fails all waiting callbacks.
                                    if (status == 1) {
                                        if (isZipValid(root, zipName)) {
                                            appInfo.setZipPath(root + zipName);
                                            notifyZipReady();
                                        } else {
                                            notifyFailed("下载失败");
                                        }
                                    } else {
                                        if (appInfo != null && !TextUtils.isEmpty(appInfo.getAppId())) {
                                            // For one specific app id, the status is also reported
                                            // through TrackUtils before failing.
                                            if (appInfo.getAppId().equalsIgnoreCase("101091520")) {
                                                TrackUtils.reportDownloadError(status);
                                            }
                                        }
                                        notifyFailed("下载失败");
                                    }
                                }
                            })
                                    .subscribeOn(AndroidSchedulers.from(WebAppManager.getInstance().getWorkThread().getLooper()))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe();
                        }

                    }).startTask();


            Logger.info("hybrid", "start download");
            // Callbacks stay queued during the download and only get a progress note here.
            for (HybridCallback callback : callbacks) {
                callback.onInfo("downloading...");
            }
            mHandler.removeMessages(0);
            // Polling restarts from zero for every new download, so each one gets its full window
            // of checks.
            retryCount = 0;
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    public static String buildZipName(AppPackageInfo appInfo) {
        StringBuilder sb = new StringBuilder();
        // The name has no extension; e.g. env "prod", app id "42", version 3 and channel 1 give
        // "prod_42_3_1", so a new version or channel gets its own file.
        return sb.append(appInfo.getEnv()).append("_")
                .append(appInfo.getAppId()).append("_")
                .append(appInfo.getVersion()).append("_")
                .append(appInfo.getChannel())
                .toString();
    }

    private boolean isZipValid(String dirPath, String zipName) {
        File file = new File(dirPath + zipName);
        // Compares against the stored appInfo's MD5, so appInfo must already be set; a partial or
        // stale file fails the comparison.
        return file.exists() && HashUtils.isSameHexValue(HashUtils.getFileMd5(file), appInfo.getMD5());
    }

    @Override
    public void setup(@NonNull Context context, @NonNull String env, @NonNull AppPackageInfo appInfo, @Nullable HybridCallback callback) {
        // Despite @NonNull, a null appInfo is ignored and the callback is never called.
        if (appInfo == null) return;

        mContext = context;
        mEnv = env;
        // A stored appInfo with a first URL is kept, so values copied into it from an earlier
        // asset config survive a repeated setup; otherwise the incoming one is stored.
        if (this.appInfo == null || TextUtils.isEmpty(this.appInfo.getFirstLoadUrl())) {
            this.appInfo = appInfo;
        }

        // The incoming appInfo is checked; on a match the stored item gets the zip path and the
        // new title colors, and the callback is answered at once without being queued.
        if (isZipPresent(appInfo)) {
            Logger.info("hybrid", "setup" + ConfigUtils.getGson().toJson(appInfo));
            this.appInfo.setZipPath(AppPathUtils.getHybridDownloadDir() + buildZipName(appInfo));
            this.appInfo.setTitleBgColor(appInfo.getTitleBgColor());
            this.appInfo.setTitlePbColor(appInfo.getTitlePbColor());
            if (callback != null) {
                callback.onAvailable(this);
            }
        } else {
            // Without a matching file, the incoming appInfo always replaces the stored one, even
            // one kept by the check above.
            this.appInfo = appInfo;
            // A package that is already downloaded (from the cache) is ready; any other is
            // downloaded.
            if (callback != null) {
                callbacks.add(callback);
            }

            // When appInfo reports the package as downloaded, the zip path is marked ready without
            // an MD5 check.
            if (!this.appInfo.isDownload()) {
                downloadZip();
            } else {
                this.appInfo.setZipPath(AppPathUtils.getHybridDownloadDir() + buildZipName(this.appInfo));
                notifyZipReady();
                if (!this.appInfo.isUnZip()) {
                    // unzipping is not handled here
                }
            }
        }
    }

    @Override
    public void setupByAppId(Context context, String env, String appId, HybridCallback callback) {
    }

    @Override
    public boolean isUnZip() {
        // Requires setup to have stored an appInfo, unlike the null-checked getters below;
        // getAppId has the same requirement.
        return appInfo.isUnZip();
    }

    @Override
    public String getZipPath() {
        return appInfo != null ? appInfo.getZipPath() : null;
    }

    @Override
    public String getTitlePbColor() {
        return appInfo != null ? appInfo.getTitlePbColor() : null;
    }

    @Override
    public String getTitleBgColor() {
        return appInfo != null ? appInfo.getTitleBgColor() : null;
    }

    @Override
    public String getAppId() {
        return appInfo.getAppId();
    }

    @Override
    public Integer getChannel() {
        // Falls back to channel 0 when no appInfo is stored.
        return appInfo != null ? appInfo.getChannel() : Integer.valueOf(0);
    }
}
