/*
 * Applies an asset-loaded typeface to spanned text for both drawing and measuring, and shares
 * loaded typefaces across spans through one process-wide cache.
 */
package com.melvenix.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontSpan extends MetricAffectingSpan {
    // Typefaces loaded from assets, keyed by asset path
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(5);

    private Typeface mTypeface;

    public FontSpan(Context context, String fontName) {
        // A cache hit skips reloading; on a miss the asset is loaded and stored, and with default
        // entry sizing the cache holds five typefaces, evicting the least recently used.
        mTypeface = sTypefaceCache.get(fontName);
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("%s", fontName));
            sTypefaceCache.put(fontName, mTypeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
