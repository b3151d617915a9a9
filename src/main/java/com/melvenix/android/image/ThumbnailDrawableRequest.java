/*
 * Drawable request produced by BitmapThumbnailRequest.asDrawable, with no behavior beyond
 * DrawableImageRequest.
 */
package com.melvenix.android.image;

public class ThumbnailDrawableRequest extends DrawableImageRequest {
    ThumbnailDrawableRequest(com.bumptech.glide.DrawableRequestBuilder drawableRequestBuilder) {
        super(drawableRequestBuilder);
    }
}
