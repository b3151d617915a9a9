/*
 * Receives byte counts from ProgressResponseBody and hands them, throttled, to the
 * ProgressCallback registered for the request URL. The listener and last-percent maps are static
 * and synchronized, so all instances share the registrations made through GlideConfiguration. Each
 * callback is posted to the main thread.
 */
package ru.truba.touchgallery.integration;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import ru.truba.touchgallery.util.DownloadListener2;
import ru.truba.touchgallery.util.ProgressCallback;

public class ProgressDispatcher implements DownloadListener2 {
    private final static Map<String, ProgressCallback> listeners = Collections.synchronizedMap(new HashMap<String, ProgressCallback>());
    private final static Map<String, Long> lastPercents = Collections.synchronizedMap(new HashMap<String, Long>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    static void addListener(String url, ProgressCallback listener) {
        listeners.put(url, listener);
    }

    /**
     * Returns true for the first and final reads and when scale is 0; otherwise only when the
     * scaled percent changes. With scale 1 and 2000 bytes in total, 30 bytes gives 1 and 35 bytes
     * still gives 1, so the second read is skipped; a scale of 0.5 doubles the number of steps.
     */
    private boolean shouldNotify(String key, long bytesRead, long contentLength, float scale) {

        if (scale == 0 || bytesRead == 0 || contentLength == bytesRead) {
            return true;
        }

        final long currentProgress = (long) (100f * bytesRead / contentLength / scale);
        final Long lastProgress = lastPercents.get(key);
        if (lastProgress != null && currentProgress == lastProgress) {
            return false;
        } else {
            lastPercents.put(key, currentProgress);
            return true;
        }

    }

    static void removeListener(String url) {
        listeners.remove(url);
        lastPercents.remove(url);
    }

    @Override
    public void onDownloadProgress(HttpUrl url, long bytesRead, long contentLength) {
        String key = url.toString();
        ProgressCallback listener = listeners.get(key);
        // fall back to the key with the other scheme
        if (null == listener) {
            if (key.toLowerCase().startsWith("http:")) {
                key = key.toLowerCase().replace("http:", "https:");
                listener = listeners.get(key);
            } else if (key.toLowerCase().startsWith("https:")) {
                key = key.toLowerCase().replace("https:", "http:");
                listener = listeners.get(key);
            }

            if (null == listener) {
                return;
            }
        }

        final ProgressCallback finalListener = listener;
        // Once bytesRead reaches contentLength, or contentLength is -1 because it is unknown, the
        // registration and its last percent are dropped, so later reads for this key find no
        // listener.
        if (contentLength <= bytesRead) {
            removeListener(key);
        }

        if (shouldNotify(key, bytesRead, contentLength, finalListener.getScale())) {
            // Posted to the main looper so callbacks run on the UI thread while reading goes on in
            // the calling thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finalListener.onProgress(bytesRead, contentLength);
                }
            });
        }
    }
}
