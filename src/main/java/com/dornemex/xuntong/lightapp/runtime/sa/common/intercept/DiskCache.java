/*
 * Stores image bodies in a DiskLruCache under the app cache directory, keyed by
 * FileUtils2.getStringMd5Key of the request URL. Each entry holds three values: a length string,
 * the raw bytes and an expiry time. put writes with expiry 0, meaning never expires; get converts
 * the URL to the same key and readCache turns the snapshot into a CacheEntry, dropping expired
 * entries. If opening fails, journal stays null and every public method returns false or null.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welrirex.imagechoose.util.StorageUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.FileUtils2;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片资源磁盘缓存实现
 */
public class DiskCache {
    private final String TAG = getClass().getSimpleName();
    private DiskLruCache journal;
    /**
     * Value indexes inside one entry; they must stay below the value count of 3 passed to
     * DiskLruCache.open.
     */
    private final int indexLength = 0;
    private final int indexData = 1;
    private final int indexExpiry = 2;// 缓存过期时间索引

    public DiskCache() {
        String cacheDirName = StorageUtils.getCacheDirPath(MelvenixApplication.getContext()) + File.separator + "WebViewImageCache";
        File cacheDir = new File(cacheDirName);
        try {
            // App version 2, three values per entry and a 500 MiB limit (524,288,000 bytes),
            // beyond which least recently used entries are evicted; changing the version or value
            // count makes DiskLruCache discard the existing cache on open.
            journal = DiskLruCache.open(cacheDir, 2, 3, 500 * 1024 * 1024);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Expects an already converted key. The snapshot's data stream is handed out unread, so the
     * bytes are read later by whoever consumes the CacheEntry.
     */
    private CacheEntry readCache(@NonNull String cacheKey) {
        DiskLruCache.Snapshot journalSnapshot;

        try {
            journalSnapshot = journal.get(cacheKey);
            if (journalSnapshot == null) {
                return null;
            }

            String sizeString = journalSnapshot.getString(indexLength);
            long size = 0;
            if (!TextUtils.isEmpty(sizeString)) {
                size = Long.parseLong(sizeString);
            }

            InputStream in = journalSnapshot.getInputStream(indexData);
            if (in == null) {
                return null;
            }

            String expiryString = journalSnapshot.getString(indexExpiry);
            long expiry = 0L;
            if (!TextUtils.isEmpty(expiryString)) {
                expiry = Long.parseLong(expiryString);
            }

            // Expiry 0 never expires; an entry with expiry 1,000 read once the clock is past 1,000
            // ms is removed and reported as a miss.
            if (expiry > 0 && expiry < System.currentTimeMillis()) {// 缓存过期
                remove(cacheKey);
                return null;
            }

            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.size = size;
            cacheEntry.mInputStream = in;
            cacheEntry.expiry = expiry;
            return cacheEntry;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean writeCache(String cacheKey, InputStream content, long expiry) {
        if (TextUtils.isEmpty(cacheKey) || journal == null) {
            return false;
        }
        // Same key conversion as get, so a later get for this URL finds the entry.
        String key = FileUtils2.getStringMd5Key(cacheKey);
        remove(key);
        DiskLruCache.Editor journalEditor = null;
        OutputStream out = null;
        try {
            // DiskLruCache returns null while another edit of the same key is still open, and the
            // write is then skipped.
            journalEditor = journal.edit(key);
            if (journalEditor == null) {
                return false;
            }
            // Records what content.available() reports before copying, not the count of bytes
            // copied afterwards.
            journalEditor.set(indexLength, String.valueOf(content.available()));
            out = journalEditor.newOutputStream(indexData);
            byte[] buffer = new byte[8192];
            int c;
            while ((c = content.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            // All three indexes get a value before commit; DiskLruCache rejects committing a new
            // entry that lacks any of them.
            journalEditor.set(indexExpiry, String.valueOf(expiry));
            out.flush();
            journalEditor.commit();
            // 已提交，finally中不再重复提交
            journalEditor = null;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                journal.remove(key);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        } finally {
            // The editor is still set only when an exception skipped commit; aborting releases the
            // key for later edits.
            if (journalEditor != null) {
                try {
                    journalEditor.abort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                journal.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean put(String cacheKey, InputStream content) {
        // Expiry 0 means readCache never treats the entry as expired.
        return writeCache(cacheKey, content, 0);
    }

    public CacheEntry get(String cacheKey) {
        if (TextUtils.isEmpty(cacheKey) || journal == null) {
            return null;
        }

        String key = FileUtils2.getStringMd5Key(cacheKey);
        return readCache(key);
    }

    /**
     * Takes an already converted key, not a URL.
     */
    public boolean remove(String key) {
        if (TextUtils.isEmpty(key) || journal == null) {
            return false;
        }
        try {
            return journal.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
