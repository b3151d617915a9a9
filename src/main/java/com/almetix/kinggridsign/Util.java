/*
 * Bitmap helpers that load an image from the app's assets and join two bitmaps into one new
 * bitmap, stacked either vertically or side by side. Both join methods recycle their inputs.
 */
package com.almetix.kinggridsign;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

class Util {
    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static Bitmap loadBitmpFromRes(Context context, String resName) {
        Bitmap bmp = null;
        AssetManager assetManager = context.getResources().getAssets();
        try {
            InputStream is = assetManager.open(resName);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Stacks bitSigTime below bitSig; for example, 200x80 and 150x30 give a 200x110 bitmap with
     * the second image starting at y=80. Both inputs are recycled, so callers must not use them
     * afterwards.
     */
    public static Bitmap spliceBitmap(Bitmap bitSig, Bitmap bitSigTime, boolean ifBackground) {
        int width = bitSig.getWidth() > bitSigTime.getWidth() ? bitSig.getWidth() : bitSigTime.getWidth();
        Bitmap mergedBitmap = Bitmap.createBitmap(width, bitSig.getHeight() + bitSigTime.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mergedCanvas = new Canvas(mergedBitmap);
        if (ifBackground) {
            // Without the white fill the empty areas stay transparent.
            mergedCanvas.drawColor(Color.WHITE);
        }
        mergedCanvas.drawBitmap(bitSig, 0.0f, 0.0f, null);
        mergedCanvas.drawBitmap(bitSigTime, 0.0f, bitSig.getHeight(), null);
        mergedCanvas.save(Canvas.ALL_SAVE_FLAG);
        mergedCanvas.restore();
        bitSig.recycle();
        bitSigTime.recycle();
        return mergedBitmap;
    }

    /**
     * Places bitSigTime to the right of bitSig; for example, 200x80 and 150x30 give a 350x80
     * bitmap with the second image starting at x=200. Both inputs are recycled.
     */
    public static Bitmap spliceLandBitmap(Bitmap bitSig, Bitmap bitSigTime, boolean ifBackground) {
        int height = bitSig.getHeight() > bitSigTime.getHeight() ? bitSig.getHeight() : bitSigTime.getHeight();
        Bitmap mergedBitmap = Bitmap.createBitmap(bitSig.getWidth() + bitSigTime.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas mergedCanvas = new Canvas(mergedBitmap);
        if (ifBackground) {
            mergedCanvas.drawColor(Color.WHITE);
        }
        mergedCanvas.drawBitmap(bitSig, 0.0f, 0.0f, null);
        mergedCanvas.drawBitmap(bitSigTime, bitSig.getWidth(), 0.0f, null);
        mergedCanvas.save(Canvas.ALL_SAVE_FLAG);
        mergedCanvas.restore();
        bitSig.recycle();
        bitSigTime.recycle();
        return mergedBitmap;
    }
}
