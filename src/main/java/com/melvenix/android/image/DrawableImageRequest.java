/*
 * Mirrors BitmapImageRequest for Glide drawable builders: the setter overrides forward to apply
 * methods that return DrawableImageRequest, so chains keep the subclass type.
 */
package com.melvenix.android.image;

public class DrawableImageRequest extends ImageRequest {
    private com.bumptech.glide.DrawableRequestBuilder drawableRequest;

    DrawableImageRequest(com.bumptech.glide.DrawableRequestBuilder drawableRequest) {
        super(drawableRequest);
        this.drawableRequest = drawableRequest;
    }

    @Override
    public ImageRequest setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return applyDiskCacheStrategy(diskCacheStrategy);
    }

    public DrawableImageRequest applyDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // The super call is required, since a plain call would dispatch to the override above and
        // loop.
        super.setDiskCacheStrategy(diskCacheStrategy);
        return this;
    }

    @Override
    public ImageRequest setPlaceholder(int resourceId) {
        return applyPlaceholder(resourceId);
    }

    public DrawableImageRequest applyPlaceholder(int resourceId) {
        super.setPlaceholder(resourceId);
        return this;
    }

}
