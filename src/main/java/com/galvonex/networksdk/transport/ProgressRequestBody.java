/*
 * Wraps an OkHttp RequestBody and reports upload progress as a whole percentage. Each writeTo
 * routes the delegate's bytes through a counting sink that calls the listener after every chunk it
 * writes.
 */
package com.galvonex.networksdk.transport;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private RequestBody body;
    private ProgressListener progressListener;
    private ProgressSink progressSink;

    public ProgressRequestBody(RequestBody body, ProgressListener progressListener) {
        this.body = body;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        long len;
        try {
            len = body.contentLength();
        } catch (Exception e) {
            // If the delegate fails, this falls back to RequestBody's default, which is -1
            // (unknown length).
            len = super.contentLength();
        }
        return len;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink is created on each write, so a retried upload starts counting from zero.
        progressSink = new ProgressSink(sink);
        BufferedSink buffer = Okio.buffer(progressSink);
        body.writeTo(buffer);
        // The flush pushes the last buffered bytes through the counting sink before returning, so
        // the final progress report is sent.
        buffer.flush();
    }

    private class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            if (progressListener != null) {
                // Bytes are counted only while a listener exists.
                bytesWritten += byteCount;
                // Writing 512 of 2048 bytes gives 25. An unknown length of -1 gives a negative
                // value, and a length of 0 gives Integer.MAX_VALUE; both are reported as 0.
                int progress = (int) ((float) bytesWritten / (float) contentLength() * 100);
                if (progress < 0 || progress > 100) {
                    progress = 0;
                }
                progressListener.onProgress(progress);
            }

        }
    }
}
