/*
 * Background task that writes one resource body into the pipe handed to the WebView. It first
 * tries the disk cache; on a miss it fetches the URL, stores a 2xx body in the cache, reads it
 * back and copies it into the pipe, falling back to the response data if the read-back finds
 * nothing. Non-2xx bodies are written unchanged and a failed request writes no bytes; those paths
 * close the pipe so the reader sees end of stream.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.support.annotation.NonNull;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.IOUtils;
import com.galvonex.language.LanguageManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.HttpEngine;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.OkHttpTransport;
import com.galvonex.networksdk.transport.RequestTag;
import com.galvonex.networksdk.util.UserAgentHolder;
import com.galvonex.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;

/**
 * 资源请求任务
 */
public class ResourceLoadRunnable implements Runnable {
    private final String TAG = getClass().getSimpleName();
    private String mUrl;
    private PipedOutputStream pipe;
    // 0: GET, 1: POST
    private int requestMethod = 0;

    public ResourceLoadRunnable(String url, PipedOutputStream pos, String reqMethod) {
        this.mUrl = url;
        this.pipe = pos;
        // Null and every method other than POST, compared ignoring case, load with GET.
        if (reqMethod != null && reqMethod.equalsIgnoreCase("POST")) {
            requestMethod = 1;
        }
    }

    /**
     * Closes both streams after copying, whether or not the copy succeeded, except when the entry
     * has no stream.
     */
    private void copyData(CacheEntry cacheEntry, @NonNull OutputStream out) {
        InputStream in = cacheEntry.mInputStream;
        if (in == null) {
            return;
        }

        long size = cacheEntry.size;
        if (size == 0) {// 应该从stream里统计size
            try {
                size = in.available();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 2 MiB is 2,097,152 bytes: a 500,000-byte image is read whole and written in one call,
        // while a 3,000,000-byte one is copied in 8 KiB chunks.
        if (size <= 2 * 1024 * 1024) {// 2M以内一次性写完
            try {
                byte[] data = IOUtils.toByteArray(in);
                out.write(data);
                out.flush();
            } catch (IOException e) {
                Logger.error(TAG, "copyData e:" + e.getMessage());
            } finally {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
            }
        } else {
            byte[] buffer = new byte[8192];
            int c;
            try {
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                out.flush();
            } catch (IOException e) {
                Logger.error(TAG, "copyData e:" + e.getMessage());
            } finally {
                IOUtils.closeQuietly(out);
                IOUtils.closeQuietly(in);
            }
        }
    }

    @Override
    public void run() {
        // The cache is checked before any network work; a hit skips the request entirely.
        CacheEntry cacheEntry = CacheManager.getInstance().get(mUrl);
        if (cacheEntry != null) {
            Logger.info(TAG, "ResRequestRunnable | load from cache.");
            copyData(cacheEntry, pipe);
            return;
        }

        ResourceRequest request = new ResourceRequest(requestMethod, mUrl, null);
        RequestTag requestTag = new RequestTag();
        requestTag.setRequestTag(LanguageManager.getLocaleTag());
        // A new transport is built on each run, carrying the current locale tag and the app user
        // agent.
        HttpEngine transport = new OkHttpTransport(null, null, null, UserAgentHolder.getUserAgent2(), requestTag);
        NetworkResponse response = null;
        try {
            response = transport.execute5(request);
        } catch (NetworkException e) {
            e.printStackTrace();
        }

        if (response == null) {
            try {
                // 请求无响应时写入空数据并关闭管道
                pipe.write(new byte[0]);
                pipe.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(pipe);
                Logger.info(TAG, "ResRequestRunnable | load from Network | fail");
            }
        } else if (response.getStatusCode() >= 200 &&
                response.getStatusCode() < 300
        ) {
            // Writing to the cache consumes the response stream, so the body is then read back
            // from the cache instead.
            CacheManager.getInstance().put(mUrl, response.getInputStream());

            CacheEntry cache = CacheManager.getInstance().get(mUrl);
            if (cache != null) {
                copyData(cache, pipe);
            } else {
                try {
                    // Reached only if the cache read-back found no entry.
                    pipe.write(response.getData());
                    pipe.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(pipe);
                }
            }

            Logger.info(TAG, "ResRequestRunnable | load from Network | success");
        } else {
            try {
                // Error bodies go to the WebView as they are and are never cached.
                pipe.write(response.getData());
                pipe.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(pipe);
            }

            Logger.info(TAG, "ResRequestRunnable | load from Network | fail");
        }
    }
}
