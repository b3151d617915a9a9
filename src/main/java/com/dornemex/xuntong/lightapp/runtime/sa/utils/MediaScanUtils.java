/*
 * Asks Android to index an image or video file so it shows up in the system gallery.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.galvonex.utils.FileUriUtils;

import java.io.File;

public class MediaScanUtils {

    /**
     * 扫描图片或者视频到系统相册
     *
     * @param context
     * @param filePath
     */

    public static void scanMediaFile(final Context context, String filePath) {
        // From KitKat the file is scanned through MediaScannerConnection; older versions instead
        // broadcast a media-mounted event for the file's URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // No MIME type is passed, so the scanner infers it from the file extension.
            MediaScannerConnection.scanFile(context, new String[] { filePath },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Scan completed
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            // The URI comes from the finished scan, and this follow-up scan-file
                            // broadcast carries it to other receivers.
                            intent.setData(uri);
                            context.sendBroadcast(intent);
                        }
                    });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, FileUriUtils.fromFile(new File(filePath))));
        }
    }
}
