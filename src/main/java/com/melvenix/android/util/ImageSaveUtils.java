/*
 * Saves a bitmap as a PNG into the app's image cache directory, then copies it into the shared
 * DCIM/Camera folder so it shows in the gallery. saveBitmapToGallery checks that external storage
 * is mounted, then runs writeBitmapToFile and copyToCameraAlbum on a new thread and toasts success
 * or failure based on the copy path. copyToCameraAlbum announces the copy through both a
 * media-scanner broadcast and MediaScannerConnection.scanFile. scanMediaFile does the same for any
 * path, using the application context.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.utils.FileUriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;


public class ImageSaveUtils {
    public static void saveBitmapToGallery(final Context context, final Bitmap bitmap, final String fileName) {
        // The literal matches Environment.MEDIA_MOUNTED; any other storage state shows the
        // gallery_view_1 toast and nothing is written.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File file = ru.truba.touchgallery.util.FileUtils2.getImageCacheDir(context);
            final String externalPath = file.getAbsolutePath();
            if (TextUtils.isEmpty(externalPath)) {
                ToastUtils.showShortToast(context, SystemUtils.getString2(R.string.gallery_view_3));
            } else {
                // Compression and copying run off the calling thread, so this method returns
                // before saving finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String copyPath = ImageSaveUtils.copyToCameraAlbum(context, ImageSaveUtils.writeBitmapToFile(bitmap, externalPath, fileName), fileName);
                        // An empty path covers both a failed write (null file) and a failed copy.
                        if (TextUtils.isEmpty(copyPath)) {
                            ToastUtils.showShortToast(context, SystemUtils.getString2(R.string.gallery_view_3));
                        } else {
                            ToastUtils.showShortToast(context, SystemUtils.getString2(R.string.gallery_view_2));
                        }
                    }
                }).start();
            }
        } else {
            ToastUtils.showShortToast(context, SystemUtils.getString2(R.string.gallery_view_1));
        }
    }

    /**
     * Compresses at quality 100 into memory first, then writes the bytes to dir/fileName; any
     * exception returns null. The bitmap is recycled in the finally block, so callers must not use
     * it afterwards.
     */
    public static File writeBitmapToFile(Bitmap bitmap, String dir, String fileName) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        File file = null;
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            file = new File(dir, fileName);
            File dirFile = file.getParentFile();
            if (!dirFile.exists()) {
                // mkdir creates only the last directory level, so the parent of dir must already
                // exist.
                dirFile.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            stream.writeTo(new FileOutputStream(file));
        } catch (Exception e2) {
            e2.printStackTrace();
            file = null;
        } finally {
            try {
                stream.flush();
                stream.close();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return file;
    }

    private static String copyToCameraAlbum(Context context, File file, String fileName) {
        // The target is <external storage>/DCIM/Camera/fileName.
        File dcimFile = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory())).append(File.separator).append("DCIM").append(File.separator).append("Camera").append(File.separator).toString(), fileName);
        // If a file with that name is already in the camera folder, its path is returned and
        // nothing is copied, even if its content differs from the new bitmap.
        if (dcimFile != null && dcimFile.exists()) {
            return dcimFile.getAbsolutePath();
        }
        // copyFile returns false for a null source, which is what writeBitmapToFile returns on
        // failure.
        if (!copyFile(dcimFile.getAbsolutePath(), file)) {
            return "";
        }
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(FileUriUtils.fromFile(dcimFile));
        context.sendBroadcast(intent);
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dcimFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String str, Uri uri) {
            }
        });
        return dcimFile.getAbsolutePath();
    }

    /**
     * Streams the source to the target in 1024-byte chunks, overwriting any existing target.
     * Returns true only after the full copy and the flush succeed; errors while closing are
     * ignored and do not change the result.
     */
    private static boolean copyFile(String targetFilePath, File sourceFile) {
        boolean copyResult = false;
        if (sourceFile == null) {
            return copyResult;
        }
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            ensureParentDir(targetFilePath);
            fileOutputStream = new FileOutputStream(targetFilePath);
            fileInputStream = new FileInputStream(sourceFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int byteRead = fileInputStream.read(buffer);
                if (byteRead == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileOutputStream.flush();
            copyResult = true;
        } catch (IOException e4) {
            e4.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e3) {
            }
        }
        return copyResult;
    }

    private static void ensureParentDir(String toPath) {
        File file = new File(toPath);
        if (file != null) {
            // Creates every missing ancestor of the target's parent directory.
            file.getParentFile().mkdirs();
        }
    }

    /**
     * Uses the application singleton instead of a caller context, so it can be called without an
     * Activity.
     */
    public static void scanMediaFile(String targetPath) {
        File target = new File(targetPath);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(FileUriUtils.fromFile(target));
        MelvenixApplication.getInstance().sendBroadcast(intent);
        MediaScannerConnection.scanFile(MelvenixApplication.getContext().getApplicationContext(), new String[]{targetPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String str, Uri uri) {
            }
        });
    }
}
