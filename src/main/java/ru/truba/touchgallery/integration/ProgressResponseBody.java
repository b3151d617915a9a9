/*
 * Response body wrapper that counts bytes as they are read. On each read it reports the running
 * total, with the wrapped body's length, to a DownloadListener2. Length and media type come from
 * the wrapped body unchanged.
 */
package ru.truba.touchgallery.integration;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import ru.truba.touchgallery.util.DownloadListener2;

public class ProgressResponseBody extends ResponseBody {
    private final HttpUrl url;
    private final ResponseBody responseBody;
    private final DownloadListener2 progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(HttpUrl url, ResponseBody responseBody, DownloadListener2 progressListener) {
        this.url = url;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing, yet the listener still gets one
                // more report with the final total.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // Called on the reading thread for every chunk, with no throttling at this
                    // level.
                    progressListener.onDownloadProgress(url, totalBytesRead, responseBody.contentLength());
                }
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Built once, so every caller reads the same counting source and the running total is
        // never restarted.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }
}
