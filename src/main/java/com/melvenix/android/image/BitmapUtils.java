package com.melvenix.android.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.os.Environment;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.view.View;

import com.dornemex.eas.eclite.media.ImageSizes;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.UrlHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: compress a picked photo before upload, turn and save bitmaps, capture a view,
 * and the thumbnail/avatar size of a photo URL.
 */
public class BitmapUtils {

    /** Longest side, in pixels, of a photo compressed for upload. */
    private static final int MAX_SIDE = 1280;

    public static String getThumbUrl(String photoUrl) {
        return ImageLoader.appendSpec(photoUrl, 180);
    }

    public static String toAvatarUrl(String photoUrl) {
        return ImageLoader.appendSpec(photoUrl, 180);
    }

    /**
     * Draws the view as it is laid out now; null when it has no size yet.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getRotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static int readImageDegree(String path) {
        return getRotateDegree(path);
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes path with its longest side at most maxSide pixels.
     */
    public static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmap(Context context, String path) {
        return decodeFile(path, MAX_SIDE);
    }

    public static Bitmap decodeSampledBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / sample > reqWidth || options.outHeight / sample > reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * JPEG bytes of bitmap, the quality lowered step by step until they fit in maxKb.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * Writes bitmap as JPEG to path; returns the file's path, or null when it cannot be written.
     */
    public static String saveBitmap(String path, int quality, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return null;
        }
        // A bare name (the QR code and emotion screens) is saved as <name>.jpg in the camera folder.
        if (!path.contains(File.separator)) {
            path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + path + ".jpg";
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String saveBitmapToFile(String path, int quality, Bitmap bitmap) {
        return saveBitmap(path, quality, bitmap);
    }

    /**
     * Scales the photo at path to at most MAX_SIDE pixels, turned upright, and saves it as JPEG in
     * the images folder; returns the new path, or path itself when it cannot be decoded.
     */
    public static String compressImage(String path) {
        Bitmap bitmap = decodeFile(path, MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        bitmap = rotateBitmap(getRotateDegree(path), bitmap);
        String target = FileUtils2.imagesDir + "compress_" + new File(path).getName();
        String saved = saveBitmap(target, 80, bitmap);
        return saved != null ? saved : path;
    }

    public static String getCompressedPath(String path) {
        return compressImage(path);
    }

    public static Bitmap createVideoThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    /**
     * The photo itself rather than a sized copy: the url without its "spec" parameter.
     */
    public static String toOriginalUrl(String photoUrl) {
        if (TextUtils.isEmpty(photoUrl)) {
            return photoUrl;
        }
        return photoUrl.replaceAll("[?&]spec=\\d+$", "").replaceAll("([?&])spec=\\d+&", "$1");
    }

    /**
     * URL of a chat picture. fromServer 1: a file of the file service (id is its file id), else
     * the picture of message id (of public account publicId when set). A GIF (isGif 1) or a
     * size of 0 asks for the original; otherwise the picture is fitted into width x height.
     */
    public static String getImageUrl(int fromServer, int isGif, String publicId, String id, int width, int height) {
        boolean original = isGif == 1 || width <= 0 || height <= 0;
        if (fromServer == 1) {
            return ImageLoader.buildFileUrl(id, original ? "original" : "w" + width);
        }
        StringBuilder url = new StringBuilder(UrlHelper.buildUrl(TextUtils.isEmpty(publicId)
                ? "xuntong/ecLite/convers/getImage" : "xuntong/ecLite/convers/public/getImage"));
        url.append("?msgId=").append(id == null ? "" : Uri.encode(id));
        if (!TextUtils.isEmpty(publicId)) {
            url.append("&publicId=").append(Uri.encode(publicId));
        }
        if (!original) {
            url.append("&width=").append(width).append("&height=").append(height);
        }
        return url.toString();
    }

    public static String buildImageUrl(ImageSizes.ImageInfo info) {
        return getImageUrl(info.from, info.isGif, null, info.msgId, info.width, info.height);
    }

    /**
     * Whether the original of the chat picture is already in the image cache.
     */
    public static boolean isOriginalCached(String publicId, String id, int fromServer, int isGif) {
        return ImageLoader.isCached(getImageUrl(fromServer, 1, publicId, id, 0, 0));
    }

    /**
     * A file of that name in the images folder (not created).
     */
    public static File getTempFile(String name) {
        File dir = new File(FileUtils2.imagesDir);
        dir.mkdirs();
        return new File(dir, name);
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Tells the media scanner about file so that the gallery shows it.
     */
    public static void notifyMediaScanner(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Turns the picture at path by degree and writes it back to path.
     */
    public static void saveRotatedImage(String path, int degree) {
        if (degree % 360 == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        saveBitmap(path, 90, rotateBitmap(degree, bitmap));
    }

    /**
     * The local file behind a thumb url ("file://" or a plain path), or null when there is none.
     */
    public static String resolveThumbPath(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return null;
        }
        String path = thumbUrl.startsWith("file://") ? thumbUrl.substring("file://".length()) : thumbUrl;
        return new File(path).exists() ? path : null;
    }

    /**
     * Drops what the image cache holds for url (its disk file and the memory cache), so that a
     * picture rewritten under the same path or URL is loaded again. cache is not used (the image
     * loader keeps one cache). Call on the main thread.
     */
    public static void clearCache(String url, Object cache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File cached = ImageLoader.getCachedFile(url);
        if (cached != null && cached.exists()) {
            cached.delete();
        }
        ImageLoader.clearMemoryCache();
    }
}
