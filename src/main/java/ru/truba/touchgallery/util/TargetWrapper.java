package ru.truba.touchgallery.util;

import android.graphics.drawable.Drawable;

/**
 * Forwards every target callback to the wrapped delegate. Subclasses override only the calls they
 * need to change.
 */
public class TargetWrapper<Z> implements com.bumptech.glide.f.b.j<Z> {

    protected final com.bumptech.glide.f.b.j<Z> delegate;

    public TargetWrapper(com.bumptech.glide.f.b.j<Z> _delegate) {
        delegate = _delegate;
    }

    @Override
    public void a(com.bumptech.glide.f.b.h cb) {
        delegate.a(cb);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        delegate.a(e, errorDrawable);
    }

    @Override
    public void a(Z resource, com.bumptech.glide.f.a.c<? super Z> glideAnimation) {
        delegate.a(resource, glideAnimation);
    }

    @Override
    public void b(Drawable placeholder) {
        delegate.b(placeholder);
    }

    @Override
    public void c(Drawable placeholder) {
        delegate.c(placeholder);
    }

    @Override
    public void f(com.bumptech.glide.f.c request) {
        delegate.f(request);
    }

    @Override
    public com.bumptech.glide.f.c hw() {
        return delegate.hw();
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
