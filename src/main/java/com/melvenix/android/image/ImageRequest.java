package com.melvenix.android.image;

import android.widget.ImageView;

import com.bumptech.glide.e_2;

public class ImageRequest implements Cloneable {
    private e_2 requestBuilder;

    /**
     * Records whether a caller chose a strategy, so into() only applies the default when none was
     * set.
     */
    private boolean diskCacheStrategySet = false;

    ImageRequest(e_2 requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    /**
     * Sets the disk cache strategy of this request; if none is set,
     * {@link #into(ImageView)} falls back to {@link DiskCacheStrategy#SOURCE}.
     *
     * @param diskCacheStrategy the strategy to apply
     * @return this request
     */
    public ImageRequest setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        diskCacheStrategySet = true;
        // Unknown strategies fall back to SOURCE, the same as the unset default.
        switch (diskCacheStrategy) {
            case SOURCE:
                requestBuilder.b(com.bumptech.glide.load.b.b_2.SOURCE);
                break;
            case NONE:
                requestBuilder.b(com.bumptech.glide.load.b.b_2.NONE);
                break;
            case ALL:
                requestBuilder.b(com.bumptech.glide.load.b.b_2.ALL);
                break;
            default:
                requestBuilder.b(com.bumptech.glide.load.b.b_2.SOURCE);
                break;
        }
        return this;
    }

    public ImageRequest setPlaceholder(int resourceId) {
        requestBuilder.G(resourceId);
        return this;
    }

    public ImageRequest transform(com.bumptech.glide.load.g... transformations) {
        requestBuilder.b(transformations);
        return this;
    }

    /**
     * Ends the chain: starts the load into the view. Builder calls made after this are not applied
     * to this load.
     */
    public void into(ImageView imageView) {
        // SOURCE is applied only here, just before loading, so it never overrides an explicit
        // choice made earlier.
        if (!diskCacheStrategySet) {
            requestBuilder.b(com.bumptech.glide.load.b.b_2.SOURCE);
        }
        requestBuilder.c(imageView);
    }
}
