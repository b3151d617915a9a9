/*
 * Static bitmap helpers that serialise, scale, capture, merge and crop bitmaps. Most of them pass
 * their arguments straight to the shared instance returned by RevisionBitmapUtil.getInstance(), so
 * they all use that one object. getBitmapString and scaleBitmap do their own work with the Android
 * Bitmap, Base64 and Matrix APIs.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class iAppRevisionUtil {

    public static boolean isDownSort = true;

    public static Bitmap getBitmapFromFile(File file) {
        return RevisionBitmapUtil.getInstance().loadBitmapFromFile(file);
    }

    public static void saveBitmap2File(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean isNeedRecycle) {
        RevisionBitmapUtil.getInstance().saveBitmap(path, bitmap, format, isNeedRecycle);
    }

    public static Bitmap getViewBitmap(View view) {
        // 打开图像缓存
        view.setDrawingCacheEnabled(true);
        return RevisionBitmapUtil.getInstance().captureView(view);
    }

    public static Bitmap spliceBitmap(Bitmap spliceTopBitmap,
                               Bitmap spliceBottomBitmap, boolean isDeleteTop) {
        return RevisionBitmapUtil.getInstance().mergeVertical(spliceTopBitmap, spliceBottomBitmap, isDeleteTop);
    }

    public static Bitmap groupBitmap(Bitmap topBitmap,
                                            Bitmap bottomBitmap, boolean isDeleteTop) {
        // Both offset pairs are zero, so the merge runs with no shift on either bitmap.
        float[] offsetFrom = {0, 0};
        float[] offsetTo = {0, 0};
        return RevisionBitmapUtil.getInstance().mergeWithOffsets(topBitmap, bottomBitmap, isDeleteTop, offsetFrom, offsetTo);
    }

    public static Bitmap overlapBitmapToFile(String bitmapPath, Bitmap bitmap) {
        return RevisionBitmapUtil.getInstance().mergeIntoFile(bitmapPath, bitmap);
    }

    public static String getBitmapString(Bitmap bitmap) {
        // The buffer stays empty if compress or close throws IOException, so in that case the
        // method returns an empty string rather than null.
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Quality 100 is ignored for PNG, which is lossless. NO_WRAP makes the Base64 text a
            // single line with no line breaks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    baos);
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            sb.append(android.util.Base64.encodeToString(bitmapBytes,
                    Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleValue) {
        // 根据缩放比率计算出缩放后的宽高
        Matrix matrix = new Matrix();
        matrix.postScale(scaleValue, scaleValue);
        // The matrix scales both axes by the same factor, and the filter flag smooths the result.
        // For example, 0.5 turns a 200x100 bitmap into 100x50. The parameter is reassigned, so the
        // caller's reference still points to the source bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    public static Bitmap cutImage(Bitmap bitmap, boolean isWhiteBg) {
        return RevisionBitmapUtil.getInstance().cropToContent(bitmap, isWhiteBg);
    }

}
