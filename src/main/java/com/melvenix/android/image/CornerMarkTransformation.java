package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Draws a small text label (an app-centre corner mark such as "new") over the top-right corner of
 * the image, optionally rounding the image's corners first.
 */
public class CornerMarkTransformation extends BitmapTransformation {

    private final int radius;
    private final int markHeight;
    private final int markColor;
    private final int textColor;
    private final int textSize;
    private final String text;
    private final int marginRight;
    private final int marginTop;
    private final int markWidth;

    /**
     * radius rounds the image corners (0 for none); the mark is markWidth x markHeight px, drawn
     * marginRight px from the right edge and marginTop px from the top (negative moves it out).
     */
    public CornerMarkTransformation(Context context, int radius, int markHeight, int markColor, int textColor,
                                    int textSize, String text, int marginRight, int marginTop, int markWidth) {
        super(context);
        this.radius = radius;
        this.markHeight = markHeight;
        this.markColor = markColor;
        this.textColor = textColor;
        this.textSize = textSize;
        this.text = text;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.markWidth = markWidth;
    }

    /**
     * A red mark with white text, markHeight px high, its width fitted to the text.
     */
    public CornerMarkTransformation(Context context, String text, int markHeight, int marginTop, int marginRight) {
        this(context, 0, markHeight, Color.RED, Color.WHITE, Math.max(1, markHeight * 2 / 3), text, marginRight, marginTop, 0);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (radius > 0) {
            paint.setShader(new android.graphics.BitmapShader(toTransform, android.graphics.Shader.TileMode.CLAMP,
                    android.graphics.Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            paint.setShader(null);
        } else {
            canvas.drawBitmap(toTransform, 0, 0, paint);
        }
        if (text == null || text.length() == 0 || markHeight <= 0) {
            return result;
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text);
        float w = markWidth > 0 ? markWidth : textWidth + markHeight / 2f;
        float right = width - marginRight;
        float top = Math.max(0, marginTop);
        RectF mark = new RectF(right - w, top, right, top + markHeight);
        paint.setColor(markColor);
        canvas.drawRoundRect(mark, markHeight / 2f, markHeight / 2f, paint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = mark.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, mark.centerX() - textWidth / 2f, baseline, textPaint);
        return result;
    }

    @Override
    public String getId() {
        return "CornerMarkTransformation(" + radius + "," + markHeight + "," + markColor + "," + textColor + ","
                + textSize + "," + text + "," + marginRight + "," + marginTop + "," + markWidth + ")";
    }
}
