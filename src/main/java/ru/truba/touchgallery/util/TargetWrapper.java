/*
 * Wraps a Glide Target and passes every call of the Target interface straight to the delegate,
 * unchanged. Loading, sizing, request storage and lifecycle therefore behave exactly as the
 * wrapped target does. The delegate is protected, so a subclass can override chosen methods and
 * still reach the target.
 */
package ru.truba.touchgallery.util;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public class TargetWrapper<Z> implements Target<Z> {

    /**
     * Set once in the constructor. The constructor does not check it, so a null delegate fails
     * only when the first call is forwarded.
     */
    protected final Target<Z> delegate;

    public TargetWrapper(Target<Z> _delegate) {
        delegate = _delegate;
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // The delegate decides the size, so Glide loads at the wrapped target's dimensions.
        delegate.getSize(cb);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        delegate.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        delegate.onResourceReady(resource, glideAnimation);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        delegate.onLoadCleared(placeholder);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        delegate.onLoadStarted(placeholder);
    }

    @Override
    public void setRequest(Request request) {
        // The request is kept in the delegate, so getRequest returns whatever the delegate holds.
        delegate.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return delegate.getRequest();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }
}
