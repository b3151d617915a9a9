/*
 * Image helpers for an Android app: shrinking a bitmap into JPEG bytes under about 200KB, scaling
 * and cropping list thumbnails, saving a downscaled copy of an image picked by Uri, downloading an
 * image to a path, and choosing a file-type icon from a file name. Scaling and cropping do not
 * recycle their input bitmaps at once. They record them in a shared static list of soft
 * references, and recycleCachedBitmaps later recycles every recorded bitmap that is still
 * reachable, so it must run only after nothing draws them. A nested class creates the news, logo
 * and share cache folders when it is first touched. All methods are static, and the shared list
 * has no locking.
 */
package com.dornemex.eas.eclite.ui.image.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import com.hqy.yzj.R;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.emoji.JsonBean;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtils {
    public static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * 压缩图片大小，保证图片大小不超过200KB
     */
    public static byte[] compressBitmap(final Bitmap bgBitmap) {
        // Declared outside the try so the final toByteArray can read it; the catch returns null,
        // so it is never read unassigned.
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            // 创建ByteArrayOutputStream对象
            bgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int compr = 100;
            // Each pass clears the stream and re-encodes from the same source bitmap, lowering
            // quality by 10 from 100 down to a floor of 10. The first pass repeats quality 100, so
            // a 300KB result re-encodes once at 100 before dropping to 90. After the pass at
            // quality 10 the loop ends, even if the image is still over 200KB.
            while (baos.size() / 1024 > 200) { // 当流大于200KB的时候
                baos.reset(); // 重置baos即清空baos
                // 这里按compr%的质量压缩，把压缩后的数据存放到baos中
                bgBitmap.compress(Bitmap.CompressFormat.JPEG, compr, baos);
                if (compr > 10)
                    compr = compr - 10;
                else
                    break;
            }
            // The caller's bitmap is recycled here on success, so it must not be drawn or reused
            // after this call; when an exception is thrown earlier it is left alone and null is
            // returned.
            bgBitmap.recycle();
        } catch (Exception e) {
            Logger.error(TAG, "exception:" + e.getMessage());
            return null;
        }
        return baos.toByteArray(); // 返回计算后的字节数组
    }

    /**
     * 缓存图片的目录
     *
     */
    public static class CachePaths {

        /**
         * Each path ends with a separator so callers can append a file name directly; a cacheRoot
         * of /x gives /x/news/.
         */
        public static String newsDir;

        public static String logoDir;
        public static String shareDir;

        static {
            // Runs once, on first use of CachePaths, so the folders exist before any caller reads
            // a path.
            newsDir = AppPaths.cacheRoot + File.separator + "news" + File.separator;
            logoDir = AppPaths.cacheRoot + File.separator + "logo" + File.separator;
            shareDir = AppPaths.cacheRoot + File.separator + "share" + File.separator;
            ensureDirectories();
        }

        /**
         * Creates any missing folder together with its parents; the mkdirs result is not checked,
         * so a failure only shows up later when a file is written.
         */
        private static void ensureDirectories() {
            File cacheDir = new File(newsDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            cacheDir = new File(logoDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            cacheDir = new File(shareDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

    }

    /**
     * Same as getFileTipResIdWithFlag with the lock flag off, so lock variants are never chosen
     * from here.
     */
    public static int getFileTipResId(String fileName, boolean isPersonal) {
        return getFileTipResIdWithFlag(fileName, isPersonal, false);
    }

    /**
     * Holds the source bitmaps passed to scaleBitmap and cropBitmap, not their results. Soft
     * references let the collector drop an entry under memory pressure, and recycleCachedBitmaps
     * then skips it.
     */
    private static List<SoftReference<Bitmap>> cachedBitmaps = new ArrayList<SoftReference<Bitmap>>();

    /**
     * Null inputs add no entry.
     */
    private static void recordForRecycle(Bitmap bmp) {
        if (bmp != null)
            cachedBitmaps.add(new SoftReference<Bitmap>(bmp));
    }

    /**
     * Recycles every recorded bitmap that is still reachable and not yet recycled, then empties
     * the list, so a second call does nothing. Call it only once no view or later step still uses
     * those bitmaps, since drawing a recycled bitmap fails.
     */
    public static void recycleCachedBitmaps() {
        for (SoftReference<Bitmap> ref : cachedBitmaps) {
            if ((ref.get() != null) && (!ref.get().isRecycled())) {
                ref.get().recycle();
                ref.clear();
            }
        }
        cachedBitmaps.clear();
    }

    /**
     * Passes isGroup as false, so the group icon is never returned from here.
     */
    public static int getFileTipResIdWithFlag(String fileName, boolean isPersonal, boolean isLock) {
        return resolveFileTipResId(fileName, isPersonal, isLock, false);
    }

    /**
     * Checks run in order: the group flag wins over any name, an empty name gives the unknown
     * icon, and otherwise the name is matched by suffix. Suffixes are tested without a dot, so
     * "report.DOCX" is lowercased to "report.docx" and gets the doc icon, and a name such as
     * "abcpdf" also matches pdf.
     */
    public static int resolveFileTipResId(String fileName, boolean isPersonal, boolean isLock, boolean isGroup) {
        // Only a starting value; every branch below assigns its own drawable.
        int resId = R.drawable.file_tip_doc_big_lock;
        if (isGroup) {
            resId = R.drawable.goup_tip_groupfiles;
        } else if (StringUtils2.isEmpty(fileName)) {
            resId = R.drawable.file_icon_unknow_big;
        } else {
            // Lowercasing makes all later suffix tests case-insensitive; only the local copy
            // changes, because strings are immutable.
            fileName = fileName.toLowerCase();
            if (fileName.endsWith("docx") || fileName.endsWith("doc")) {
                if (isPersonal) {
                    if (isLock)
                        resId = R.drawable.file_tip_doc_big_lock;
                    else
                        resId = R.drawable.file_tip_doc_big;
                } else {
                    if (isLock)
                        resId = R.drawable.file_tip_doc_big_lock;
                    else
                        resId = R.drawable.file_tip_doc_big;
                }

            } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
                if (isPersonal)
                    resId = isLock ? R.drawable.file_tip_ppt_big_lock
                            : R.drawable.file_tip_ppt_big;
                else
                    resId = isLock ? R.drawable.file_tip_ppt_big_lock
                            : R.drawable.file_tip_ppt_big;
            } else if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
                if (isPersonal)
                    resId = isLock ? R.drawable.file_tip_xls_big_lock
                            : R.drawable.file_tip_xls_big;
                else
                    resId = isLock ? R.drawable.file_tip_xls_big_lock
                            : R.drawable.file_tip_xls_big;
            } else if (fileName.endsWith("zip") || fileName.endsWith("rar")
                    || fileName.equalsIgnoreCase("7z")) {
                resId = isPersonal ? R.drawable.file_tip_zip_big_zip
                        : R.drawable.file_tip_zip_big_zip;
            } else if (fileName.endsWith("pdf")) {
                if (isPersonal)
                    resId = isLock ? R.drawable.file_tip_pdf_big_lock
                            : R.drawable.file_tip_pdf_big;
                else
                    resId = isLock ? R.drawable.file_tip_pdf_big_lock
                            : R.drawable.file_tip_pdf_big;
            } else {
                // Media is checked before the image suffixes, so a name that isMediaFile accepts
                // gets the image-and-voice icon even if it also ends in an image suffix.
                if (FileShareHelper.isMediaFile(fileName)) {
                    if (isPersonal)
                        resId = isLock ? R.drawable.file_tip_img_voice_big_lock
                                : R.drawable.file_tip_img_voice_big;
                    else
                        resId = isLock ? R.drawable.file_tip_img_voice_big_lock
                                : R.drawable.file_tip_img_voice_big;

                } else if (fileName.endsWith("gif") || fileName.endsWith("png")
                        || fileName.endsWith("jpg") || fileName.endsWith("bmp")
                        || fileName.endsWith("jpeg")) {
                    resId = isPersonal ? R.drawable.file_tip_img_big
                            : R.drawable.file_tip_img_big;
                } else if (fileName.endsWith("txt")) {
                    if (isPersonal)
                        resId = isLock ? R.drawable.file_tip_text_big
                                : R.drawable.file_tip_text_big;
                    else
                        resId = isLock ? R.drawable.file_tip_text_big
                                : R.drawable.file_tip_text_big;
                } else {
                    // Names that match no suffix, including names with no extension, fall back to
                    // the unknown icon.
                    resId = R.drawable.file_icon_unknow_big;
                }
            }
        }

        return resId;
    }

    /**
     * 计算图片的缩放值
     *
     */
    public static float calculateImageScale(Context context, int width, int bmpWidth) throws Exception {
        // Returns the scale that makes a bitmap fill the screen width less width pixels: on a
        // 1080px screen with width 144 and bmpWidth 468, (1080 - 144) / 468 = 2.0. A bmpWidth of
        // zero gives infinity or NaN rather than an exception, since the division is done in
        // floats.
        int widthM = context.getResources().getDisplayMetrics().widthPixels;
        float scale = (float) (widthM - width)
                / (float) bmpWidth;
        return scale;
    }

    /**
     * 缩放图片
     *
     */
    @SuppressWarnings("deprecation")
    public static Bitmap scaleBitmap(Context context, Bitmap bmp,
                                     float scale) throws Exception {
        // Stays null when bmp is null, so callers get null back rather than an exception.
        Bitmap resizedBitmap = null;
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scale, scale);

            // recreate the new Bitmap
            resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
                    matrix, true);
            // bmp is only recorded here, so it stays usable until recycleCachedBitmaps runs.
            recordForRecycle(bmp);
        }
        return resizedBitmap;
    }

    /**
     * 裁剪缩略图片
     *
     */
    @SuppressLint("InlinedApi")
    public static Bitmap cropBitmap(Bitmap bmp, Rect rect) {
        // rect selects the source area, and its size becomes the output size; src places that area
        // at the top-left of a new ARGB_8888 bitmap, so a rect of (0,0,300,200) gives a 300x200
        // result. The input is recorded, not recycled, so it stays drawable until
        // recycleCachedBitmaps.
        int cutWidth = rect.width();
        int cutHeight = rect.height();
        Rect src = new Rect(0, 0, cutWidth, cutHeight);
        Bitmap croppedImage = Bitmap.createBitmap(cutWidth, cutHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedImage);
        canvas.drawBitmap(bmp, rect, src, null);
        recordForRecycle(bmp);
        return croppedImage;
    }

    /**
     * 按类别缩放并裁剪出缩略图，失败时返回null
     */
    public static Bitmap createThumbnail(ImageCategory category,
            Context context, Bitmap largeNewsListImage) {
        // Returns null if any step in the try fails, including a null input bitmap, since
        // Throwable is caught and only logged.
        Bitmap smallNewsListImage = null;
        try {
            float scale = 0.0f;
            // NEWS and IMAGEDATA scale to the screen width less a 48 or 64 dip2px margin, while
            // every other category scales to a fixed dip2px(73) width. If dip2px(73) gives 219, a
            // 438px-wide image gets scale 0.5.
            if (category == ImageCategory.NEWS) {
                scale = calculateImageScale(context, DensityUtils.dip2px(context, 48),
                        largeNewsListImage.getWidth());
            } else if (category == ImageCategory.IMAGEDATA) {
                scale = calculateImageScale(context, DensityUtils.dip2px(context, 64),
                        largeNewsListImage.getWidth());
            } else {
                scale = (float) DensityUtils.dip2px(context, 73)
                        / (float) largeNewsListImage.getWidth();
            }
            Bitmap scaledImage = scaleBitmap(context, largeNewsListImage,
                    scale);
            int height = scaledImage.getHeight();
            // 143 is the crop height for NEWS and IMAGEDATA, capped at the scaled height; other
            // categories use 56, capped the same way.
            int cutHeight = 143;

            int width = scaledImage.getWidth();

            if (category == ImageCategory.NEWS) {
                // cutHeight is clamped in raw pixels but then converted with dip2px when cropping,
                // so the converted height is clamped again to the scaled image's height.
                cutHeight = height > cutHeight ? cutHeight : height;
            } else if (category == ImageCategory.IMAGEDATA) {
                cutHeight = height > cutHeight ? cutHeight : height;
            } else {
                cutHeight = height > 56 ? 56 : height;
            }

            // The crop keeps the full scaled width from the top edge. Its height is dip2px of
            // cutHeight, capped once more at the scaled height so the rect never runs past the
            // bitmap. Both the caller's bitmap and the scaled copy end up in the recycle list.
            smallNewsListImage = cropBitmap(scaledImage, new Rect(0, 0,
                    width, Math.min(height, DensityUtils.dip2px(context, cutHeight))));
        } catch (Throwable e) {
            Logger.error("ImageUitls", "exception:" + e.getMessage());
        }

        return smallNewsListImage;
    }

    /**
     * Selects the thumbnail rules in createThumbnail, where only NEWS and IMAGEDATA get their own
     * margins; every other value shares the fixed-width case.
     */
    public enum ImageCategory {
        NEWS, NEWSITEM, THUMBDATA, IMAGEDATA, IMAGELOGO;
    }

    /**
     * Base for serializable image records holding a URL, an ID and a category; imageStatus reuses
     * ImageCategory as its type.
     */
    public static abstract class ImageItem extends JsonBean implements
            Serializable {

        private static final long serialVersionUID = 1L;
        public String imageUrl, imageID;
        public ImageUtils.ImageCategory imageStatus;

    }

    /**
     * Copies inputStream into outputFile in 4KB chunks and then closes both streams. Errors are
     * printed and swallowed, so the caller cannot tell a complete copy from a partial or missing
     * file.
     */
    private static void writeStreamToFile(File outputFile,
            InputStream inputStream) {
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存过大的图片，防止oom
     *
     * @param uri
     *            : 图片的uri
     * @param outputFile
     *            : 保存图片到目标文件
     * @param reqWidth
     *            : 保存的宽度
     * @param reqHeight
     *            : 图片的高度
     * @param quality
     *            : 图片的质量
     * @param onlyCopyGif
     *            : 为true时只判断是否为gif图片，不保存任何文件
     * @return 是gif图片时返回true，否则返回false
     */
    public static boolean saveScaledImage(Context context,Uri uri, File outputFile,
                                       int reqWidth, int reqHeight, int quality, boolean onlyCopyGif) {
        try {
            // A decoded Bitmap holds a single frame, so GIFs are copied byte for byte instead of
            // re-encoded. With onlyCopyGif set, the method only reports whether the Uri is a GIF
            // and writes nothing.
            if (isGifUri(context,uri)) {
                if (!onlyCopyGif) {
                    writeStreamToFile(outputFile,
                            context.getContentResolver().openInputStream(uri));
                }
                return true;

            } else {
                if (onlyCopyGif) {
                    return false;
                }
            }
            // This first pass decodes bounds only: with inJustDecodeBounds the decoder fills
            // outWidth and outHeight without allocating pixels, so bitmap is normally null here.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            InputStream is = context.getContentResolver().openInputStream(
                    uri);
            options.inJustDecodeBounds = true;
            // decoding the image
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;

            // Integer ratios of the source size to the requested size; the larger one becomes
            // inSampleSize. A 4000x3000 image with a request of 800x600 gives ratios 5 and 5. A
            // reqWidth or reqHeight of 0 throws ArithmeticException, which is caught below, and
            // nothing is saved.
            int widthRatio = bitmapWidth / reqWidth;
            int heightRatio = bitmapHeight / reqHeight;
            int scale = Math.max(widthRatio, heightRatio);
            // 实例化一个BitmapFactory.Options
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // A ratio of 0 or 1 leaves the default sample size, so images smaller than the request
            // are decoded at full size.
            if (scale > 1) {
                options2.inSampleSize = scale;
            }
            options2.inJustDecodeBounds = false;
            options2.inPurgeable = true;
            options2.inInputShareable = true;

            // Frees the result of the bounds pass if the decoder returned one.
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            is = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, options2);
            is.close();

            // A stream that cannot be decoded leaves bitmap null, so getWidth throws and the catch
            // logs it.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // The matrix uses the larger of the two ratios, so the output covers the requested box
            // rather than fitting inside it. A 1000x500 bitmap with a request of 800x600 gives 0.8
            // and 1.2, and scaling by 1.2 yields 1200x600. If both ratios are at least 1, the
            // decoded bitmap is saved unchanged.
            float scaleWidth = reqWidth * 1.0f / width;
            float scaleHeight = reqHeight * 1.0f / height;
            Bitmap bitmap2 = bitmap;
            if (scaleWidth < 1.0f || scaleHeight < 1.0f) {
                // 如果缩放的比例低于1，则进行下一步处理
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // resize the bit map
                matrix.postScale(scaleWidth < scaleHeight ? scaleHeight
                        : scaleWidth, scaleWidth < scaleHeight ? scaleHeight
                        : scaleWidth);
                // recreate the new Bitmap
                bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                        matrix, false);

            }
            // Output is always written as PNG; the stream is flushed and closed only when compress
            // reports success.
            FileOutputStream fos = new FileOutputStream(outputFile);
            if (bitmap2.compress(Bitmap.CompressFormat.PNG, quality, fos)) {
                fos.flush();
                fos.close();
            }
            // When no scaling happened, bitmap and bitmap2 are the same object, and the second
            // check then finds it already recycled.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!bitmap2.isRecycled()) {
                bitmap2.recycle();
            }
        } catch (Exception e) {
            Logger.info("GET_IMAGE", e.getMessage(), e);
        }
        // Non-GIF input always ends here, so false is returned whether or not the file was saved.
        return false;
    }
    private static boolean isGifUri(Context context,Uri uri) {
        String url = uri.toString();
        String imageName = "";
        if (url.startsWith("content://")) {
            Cursor c = context.getContentResolver().query(uri, null, null,
                    null, null);
            // A provider that returns no cursor counts as not a GIF.
            if (c == null) {
                return false;
            }
            if (c.getCount() > 0) {
                c.moveToFirst();
                // A missing column or a null value becomes an empty name, which never ends in
                // .gif.
                int dataIndex = c.getColumnIndex("_data");
                imageName = dataIndex >= 0 ? c.getString(dataIndex) : null;
                imageName = imageName == null ? "" : imageName.toLowerCase();
                if (imageName.endsWith(".gif")) {
                    c.close();
                    return true;
                }

            }

            // 关闭cursor
            if (c != null) {
                c.close();
            }
        } else if (url.startsWith("file://")) {
            if (url.toLowerCase().endsWith(".gif")) {
                return true;
            }
        }
        return false;
    }

    public static void downloadImage(final String url, final String finalPath) {
        // The download runs through RequestManager with the key finalPath plus "tmp". success and
        // fail do nothing, so callers get no result and must check for the file themselves.
        RequestManager.request(finalPath + "tmp", new RequestManager.RequestCallback<String>() {

            @Override
            public void success(String s) {

            }

            @Override
            public void run(String s) throws AbsException {
                OkHttpClient client = NetworkSender.getHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    // On success the body is written to the path passed to run, after any old file
                    // there is removed, and then renamed to finalPath. A non-success status writes
                    // nothing, and errors are only logged.
                    Response response = client.newCall(request).execute();
                    if(response.isSuccessful()) {
                        byte[] data = response.body().bytes();
                        File file = new File(s);
                        // getParentFile is null for a path with no parent folder, so mkdirs would
                        // then throw and the catch would log it.
                        file.getParentFile().mkdirs();
                        if(file.exists()){
                            file.delete();
                        }
                        org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(s), data);
                        FilePaths.renameFile(s, finalPath);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "exception:" + e.getMessage());
                }
            }

            @Override
            public void fail(String s, AbsException e) {

            }
        });
    }

    public static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * 判断文件是否是图片
     */
    @SuppressLint("DefaultLocale")
    public static boolean isImageFile(String fileName) {
        // Compares the whole lowercased argument with each entry, so it expects a bare extension:
        // "JPG" gives true, while "photo.jpg" gives false.
        boolean isImageFile = false;
        String[] imgas = { "png", "jpg", "gif", "bmp", "ico", "jpeg", "dib", "jfif", "jpe", "xtimg" };
        if (!StringUtils2.isEmpty(fileName)) {
            for (String imga : imgas) {
                if (imga.equals(fileName.toLowerCase())) {
                    isImageFile = true;
                    break;
                }
            }
        }
        return isImageFile;
    }
}
