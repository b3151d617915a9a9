/*
 * Shared decision and wiring for both WebView kernels. intercept filters a system-typed request by
 * its Accept header and URL, then calls the subclass's createResponse, which filters by image
 * extension and calls pipeResponse. pipeResponse gives the response the read end of a pipe and
 * submits a ResourceLoadRunnable holding the write end, so the WebView reads the body while a pool
 * thread writes it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;

import com.galvonex.utils.Logger;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * 资源拦截共同父类
 */
public abstract class ResourceInterceptor2<ResResponse> {

    protected final String TAG = getClass().getSimpleName();

    private ExecutorService executor;

    public ResourceInterceptor2(ExecutorService executor) {
        this.executor = executor;
    }


    /**
     * 拦截请求
     *
     * @param request 请求
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    public ResResponse intercept(@NonNull WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        if (request.getRequestHeaders() == null || !request.getRequestHeaders().containsKey("Accept")) {
            return null;
        }
        String reqAccept = request.getRequestHeaders().get("Accept");
        if (reqAccept == null || !reqAccept.startsWith("image/webp")) {
            return null;
        }
        if (request.getUrl() == null || TextUtils.isEmpty(request.getUrl().toString())) {
            return null;
        }
        // The method string is passed on; ResourceLoadRunnable maps POST to a POST load and
        // anything else to GET.
        return createResponse(request.getUrl().toString(), request.getMethod());
    }

    public abstract ResResponse createResponse(@NonNull String url, @Nullable String requestMethod);

    /**
     * Gives the response the read end of a pipe and starts a background task that writes the body
     * into it. Returns true once the task is handed off, before any data arrives; false if the
     * pipe cannot be created or the executor rejects the task.
     */
    protected boolean pipeResponse(ResponseWrapper response, String url, String requestMethod) {
        try {
            //noinspection resource
            PipedOutputStream pos = new PipedOutputStream();
            // The write end must be used from a thread other than the reader's, since a single
            // thread writing past the pipe's buffer with nobody reading would block; the executor
            // task supplies that thread.
            PipedInputStream pis = new PipedInputStream(pos);
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extension);
            response.setMimeType(mimeType);
            response.setEncoding("UTF-8");
            response.setData(pis);

            Map<String, String> headers = new HashMap<>(16);
            headers.put("Access-Control-Allow-Origin", "*");
            // The system wrapper's header setter needs API 21, so headers are only set from
            // Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response.setResponseHeaders(headers);
            }

            ResourceLoadRunnable requestRunnable = new ResourceLoadRunnable(url, pos, requestMethod);
            try {
                executor.execute(requestRunnable);
            } catch (RejectedExecutionException e) {
                Logger.error(TAG, "process | url:" + url + " | errorMsg:" + e.getMessage());
                // The write end is closed here because no task will ever write to it.
                pos.close();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "process | url:" + url + " | errorMsg:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 是否是图片url
     */
    protected boolean isImageUrl(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // getFileExtensionFromUrl drops query and fragment, so a.png?x=1#y gives png; the match is
        // exact, so upper-case JPG is not accepted.
        return (TextUtils.equals(extension, "jpg")
                || TextUtils.equals(extension, "jpeg")
                || TextUtils.equals(extension, "png")
                || TextUtils.equals(extension, "webp")
                || TextUtils.equals(extension, "gif"));
    }
}
