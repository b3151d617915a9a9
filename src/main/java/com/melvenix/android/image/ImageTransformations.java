package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide bitmap transformations of the image loader.
 */
public class ImageTransformations {

    /**
     * Scales the image to maxWidth px wide, keeping its aspect ratio. A narrower image is enlarged
     * only when enlarge is true.
     */
    public static class FitWidthTransformation extends BitmapTransformation {
        private final int maxWidth;
        private final boolean enlarge;

        public FitWidthTransformation(Context context, int maxWidth, boolean enlarge) {
            super(context);
            this.maxWidth = maxWidth;
            this.enlarge = enlarge;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            if (maxWidth <= 0 || width <= 0 || width == maxWidth || (width < maxWidth && !enlarge)) {
                return toTransform;
            }
            int newHeight = Math.max(1, Math.round(height * (maxWidth / (float) width)));
            return Bitmap.createScaledBitmap(toTransform, maxWidth, newHeight, true);
        }

        @Override
        public String getId() {
            return "FitWidthTransformation(" + maxWidth + "," + enlarge + ")";
        }
    }
}
