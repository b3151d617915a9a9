/*
 * Starts a request as a bitmap load but keeps the untyped request, so asDrawable can switch to a
 * drawable load instead.
 */
package com.melvenix.android.image;

import com.bumptech.glide.DrawableTypeRequest;

public class BitmapThumbnailRequest extends BitmapImageRequest {
    private DrawableTypeRequest bitmapTypeRequest;

    public BitmapThumbnailRequest(DrawableTypeRequest bitmapRequest) {
        super(bitmapRequest.asBitmap());
        this.bitmapTypeRequest = bitmapRequest;
    }

    public ThumbnailDrawableRequest asDrawable() {
        return new ThumbnailDrawableRequest(bitmapTypeRequest);
    }

}
