package com.galvonex.im.chat.adapter.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Chat pictures cut to the shape of a message bubble.
 */
public class BubbleImage {

    /**
     * Scales the picture into a width x height box and keeps only what lies inside the bubble
     * drawable (maskRes) stretched over that box. Direction 0 is a left-side bubble, 1 a right-side
     * one; it only tells cached results apart, since the drawable already points the right way.
     */
    public static class BubbleTransformation extends BitmapTransformation {

        private final Context context;
        private final int maskRes;
        private int width;
        private int height;
        private int direction;

        public BubbleTransformation(Context context, int maskRes) {
            super(context);
            this.context = context.getApplicationContext();
            this.maskRes = maskRes;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int w = width > 0 ? width : toTransform.getWidth();
            int h = height > 0 ? height : toTransform.getHeight();
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Drawable mask = context.getResources().getDrawable(maskRes);
            mask.setBounds(0, 0, w, h);
            mask.draw(canvas);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(toTransform, null, new Rect(0, 0, w, h), paint);
            return result;
        }

        @Override
        public String getId() {
            return "BubbleTransformation(" + maskRes + "," + width + "," + height + "," + direction + ")";
        }
    }
}
