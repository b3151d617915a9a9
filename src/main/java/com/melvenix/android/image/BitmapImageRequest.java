/*
 * Narrows ImageRequest to a Glide bitmap builder, so chained calls keep returning
 * BitmapImageRequest and can still reach transformBitmap. The overridden setters hand off to apply
 * methods, which reach the base logic through super.
 */
package com.melvenix.android.image;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;

public class BitmapImageRequest extends ImageRequest {
    private BitmapRequestBuilder bitmapRequest;

    BitmapImageRequest(BitmapRequestBuilder bitmapRequest) {
        super(bitmapRequest);
        this.bitmapRequest = bitmapRequest;
    }

    @Override
    public ImageRequest setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return applyDiskCacheStrategy(diskCacheStrategy);
    }

    public BitmapImageRequest applyDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // The explicit super call is needed here, because a plain call to setDiskCacheStrategy
        // would dispatch back to the override above and recurse forever.
        super.setDiskCacheStrategy(diskCacheStrategy);
        return this;
    }

    @Override
    public ImageRequest setPlaceholder(int resourceId) {
        return applyPlaceholder(resourceId);
    }

    public BitmapImageRequest applyPlaceholder(int resourceId) {
        super.setPlaceholder(resourceId);
        return this;
    }

    public BitmapImageRequest transformBitmap(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        bitmapRequest.transform(transformations);
        return this;
    }

}
