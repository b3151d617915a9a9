/*
 * Glide target wrapper that turns download progress into callbacks for subclasses. onLoadStarted
 * registers this object under toKey(model) and signals unknown progress. Finished, failed or
 * cleared loads unregister it and set it paused, so late progress events are ignored. onProgress
 * dispatches to onUnknownProgress, onProgressComplete or onProgress2.
 */
package ru.truba.touchgallery.integration;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

import ru.truba.touchgallery.util.ProgressCallback;
import ru.truba.touchgallery.util.TargetWrapper;

public abstract class ProgressTarget<T, Z> extends TargetWrapper<Z> implements ProgressCallback {

    /**
     * Starts true, so no progress is handled before a load starts.
     */
    private boolean paused = true;
    private T model;

    public ProgressTarget(Target<Z> rawCallback) {
        this(null, rawCallback);
    }

    public ProgressTarget(T model, Target<Z> rawCallback) {
        super(rawCallback);
        this.model = model;
    }

    private void cleanup() {
        paused = true;
        // The model is read before it is nulled, so the key that start registered is the one
        // removed.
        T model = this.model;
        onCleared();
        GlideConfiguration.unregisterProgressListener(toKey(model));
        this.model = null;
    }

    private void start() {
        GlideConfiguration.registerProgressListener(toKey(model), this);
        paused = false;
        // Long.MAX_VALUE as the total routes this first call to onUnknownProgress.
        onProgress(0, Long.MAX_VALUE);
    }

    protected abstract void onUnknownProgress();

    @Override
    public float getScale() {
        return 1.0f;
    }

    protected abstract void onProgressComplete();

    /**
     * Called when the model is cleared.
     */
    protected abstract void onCleared();

    /**
     * 当加载失败时，会调用此函数
     */
    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        cleanup();
        super.onLoadFailed(e, errorDrawable);
    }

    /**
     * 当资源正常加载时，会调用此函数
     */
    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> transition) {
        cleanup();
        super.onResourceReady(resource, transition);
    }

    public final void setModel(T model) {
        // Clears any request on this target first, so the old key is unregistered before the new
        // model is set.
        Glide.clear(this);
        this.model = model;
    }


    protected String toKey(T model) {
        // Must match the URL string that ProgressDispatcher looks up, or no progress arrives.
        return String.valueOf(model);
    }


    @Override
    public void onLoadCleared(Drawable placeholder) {
        cleanup();
        super.onLoadCleared(placeholder);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        start();
    }

    protected abstract void onProgress2(long current, long total);

    @Override
    public void onProgress(long current, long total) {
        if (paused) {
            return;
        }
        // For example, (500, 500) calls onProgressComplete and (200, 500) calls onProgress2.
        if (total == Long.MAX_VALUE) {
            onUnknownProgress();
        } else if (current == total) {
            onProgressComplete();
        } else {
            onProgress2(current, total);
        }
    }
}
