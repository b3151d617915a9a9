/*
 * Caches the responses of JS-issued requests in two tiers: a map of soft references in memory and
 * one file per key under the hybrid app directory. getCache and putCache build the same key. The
 * key is the MD5 of userId, env name, open_eid and the Gson JSON of the request data, joined by
 * underscores, so equal request data under the same account and server maps to one entry. Disk
 * access for a key is guarded by a per-key read/write lock held in locks, so reads of one key can
 * overlap while a write excludes them.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.app.AppItem;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.RequestJsData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * JS 请求结果缓存（内存软引用 + 文件），按用户、环境和企业区分
 */
public class RequestJsCache {

    private static final String cacheDir = AppItem.hybridAppDir + "/jsRequestCacheDir";
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile RequestJsCache instance = null;
    private Map<String, SoftReference<String>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<String>>());

    public static RequestJsCache getInstance() {
        if (instance == null) {
            synchronized (RequestJsCache.class) {
                if (instance == null) {
                    instance = new RequestJsCache();
                }
            }
        }
        return instance;
    }

    /**
     * Holds one lock per key ever seen; the shown code never removes entries.
     */
    private Map<String, ReadWriteLock> locks = Collections.synchronizedMap(new HashMap<String, ReadWriteLock>());


    public String getCache(RequestJsData data) {
        String res = null;
        StringBuilder sb = new StringBuilder();
        sb.append(CurrentUser.get().userId);
        sb.append("_").append(WebAppManager.getInstance().getEnv().name());
        sb.append("_").append(CurrentUser.get().open_eid);
        sb.append("_").append(ConfigUtils.getGson().toJson(data));
        String key = Md5Util.md5(sb.toString());
        if (memoryCache.containsKey(key)) {
            // The soft reference may already have been cleared by the GC, which gives null and
            // falls through to the file.
            res = memoryCache.get(key).get();
        }
        if (res == null) {
            ReadWriteLock l = locks.get(key);
            if (l == null) {
                l = new ReentrantReadWriteLock(false);//非公平锁
                locks.put(key, l);
            }
            Lock readLock = l.readLock();
            readLock.lock();
            File file = new File(cacheDir, key);
            // A missing or empty file, or an IOException on read, leaves res null. A value read
            // from disk is not put back into memory.
            if (file.exists() && file.length() > 0) {
                try {
                    res = FileUtils.readFileToString(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            readLock.unlock();
        }
        return res;
    }


    public void putCache(RequestJsData data, String response) {
        StringBuilder sb = new StringBuilder();
        sb.append(CurrentUser.get().userId);
        sb.append("_").append(WebAppManager.getInstance().getEnv().name());
        sb.append("_").append(CurrentUser.get().open_eid);
        sb.append("_").append(ConfigUtils.getGson().toJson(data));
        String key = Md5Util.md5(sb.toString());
        // Memory is updated before the write lock is taken, so a concurrent getCache may return
        // the new value before the file is rewritten.
        memoryCache.put(key, new SoftReference<>(response));
        ReadWriteLock l = locks.get(key);
        if (l == null) {
            l = new ReentrantReadWriteLock(false);
            locks.put(key, l);
        }
        Lock writeLock = l.writeLock();
        writeLock.lock();
        File file = new File(cacheDir, key);
        if (file.exists()) {
            // Any old file is deleted first, so the write starts from a fresh file.
            file.delete();
            file = new File(cacheDir, key);
        }
        try {
            FileUtils.write(file, response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeLock.unlock();
    }


}
