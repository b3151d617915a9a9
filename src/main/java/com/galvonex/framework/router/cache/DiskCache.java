/*
 * Singleton store that writes entry bytes into a DiskLruCache kept in a "RouteDataDiskCache"
 * folder. The external cache directory is used when available, the internal one otherwise. If
 * opening the cache fails, diskCache stays null, and put and remove then do nothing. Each
 * successful put commits its edit and flushes the journal, and any edit left open in the end is
 * aborted.
 */
package com.galvonex.framework.router.cache;

import android.content.Context;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DiskCache implements CacheStore {
    private DiskLruCache diskCache;

    private DiskCache(Context context) {
        try {
            // Any IOException leaves diskCache null. Callers see this only as put returning false.
            File dir = getCacheDir(context, "RouteDataDiskCache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 50 MB
            diskCache = DiskLruCache.open(dir, 1, 1, 52428800L);
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    private InputStream toInputStream(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }


    private File getCacheDir(Context context, String cacheDirName) {
        String cachePath;
        // The external cache is chosen when external storage is mounted or is not removable.
        // Otherwise the app's internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + cacheDirName);
    }

    private static DiskCache instance = null;
    private static Object lock = new Object();

    /**
     * Only the first context is used; later calls return the same instance whatever context they
     * pass.
     */
    public static DiskCache getInstance(Context context) {
        if (instance == null) {
            synchronized (lock){
                instance = new DiskCache(context);
            }
        }
        return instance;
    }

    @Override
    public boolean put(String key, CacheEntry entry) {
        boolean isSuccess = false;
        // A null entry, or a cache that failed to open, returns false without touching the disk.
        if (entry == null || diskCache == null) {
            return isSuccess;
        }
        byte[] value = entry.data;
        OutputStream out = null;
        InputStream in = null;
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache returns null while another edit of the same key is open, and then
            // nothing is written.
            editor = diskCache.edit(key);
            if (null != editor) {
                // Null or empty data commits nothing. The editor stays non-null, so the finally
                // block aborts the edit and the result is false.
                if (value != null && value.length > 0) {
                    out = editor.newOutputStream(0);
                    in = toInputStream(value);
                    int len = 0;
                    while ((len = in.read()) != -1) {
                        out.write(len);
                    }
                    editor.commit();
                    // Clearing editor after commit keeps the finally block from aborting an edit
                    // that already succeeded.
                    editor = null;
                    diskCache.flush();
                    isSuccess = true;
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();

        } finally {
            {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                try {
                    if (editor != null) {
                        // Reached only when the write did not commit, such as on empty data or an
                        // IOException during the copy.
                        editor.abort();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }


        }
        return isSuccess;
    }

    @Override
    public void remove(String key) {
        if (diskCache == null) {
            return;
        }
        try {
            diskCache.remove(key);
        } catch (IOException e){
            e.printStackTrace();
        }

    }
}
