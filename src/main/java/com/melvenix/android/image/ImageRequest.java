/*
 * Wraps a Glide request builder with chainable setters that forward each option and return this,
 * then loads the image into an ImageView. The only local state is whether a disk cache strategy
 * was chosen, which into checks before it starts the load.
 */
package com.melvenix.android.image;

import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;

public class ImageRequest implements Cloneable {
    private GenericRequestBuilder requestBuilder;

    private boolean diskCacheStrategySet = false;

    ImageRequest(GenericRequestBuilder requestBuilder) {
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
        // Recorded so that into does not overwrite the chosen strategy with its default.
        diskCacheStrategySet = true;
        // Maps the local enum to Glide's enum, and any constant without its own case also ends up
        // as SOURCE.
        switch (diskCacheStrategy) {
            case SOURCE:
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                break;
            case NONE:
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                break;
            case ALL:
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                break;
            default:
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                break;
        }
        return this;
    }

    public ImageRequest setPlaceholder(int resourceId) {
        requestBuilder.placeholder(resourceId);
        return this;
    }

    public ImageRequest transform(com.bumptech.glide.load.Transformation... transformations) {
        requestBuilder.transform(transformations);
        return this;
    }

    public void into(ImageView imageView) {
        // Applying the default here rather than in the constructor lets a strategy set at any
        // point before into take precedence.
        if (!diskCacheStrategySet) {
            requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        }
        requestBuilder.into(imageView);
    }
}
