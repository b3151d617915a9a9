package com.melvenix.android.image;

import com.bumptech.glide.d_2;

public class BitmapThumbnailRequest extends BitmapImageRequest {
    private d_2 bitmapTypeRequest;

    public BitmapThumbnailRequest(d_2 bitmapRequest) {
        super(bitmapRequest);
        this.bitmapTypeRequest = bitmapRequest;
    }

    /**
     * Builds a new drawable request from the same builder; options set on this request before the
     * call are not copied by this code.
     */
    public ThumbnailDrawableRequest asDrawable() {
        return new ThumbnailDrawableRequest(bitmapTypeRequest.ex());
    }

}
