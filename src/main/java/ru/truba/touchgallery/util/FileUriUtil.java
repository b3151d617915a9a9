/*
 * Turns a File into a Uri that can be shared. On Android N and later it goes through FileProvider.
 * Older versions use a plain file URI.
 */
package ru.truba.touchgallery.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUriUtil {
    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority is the package name plus ".fileprovider", so package "pkg" gives
                // "pkg.fileprovider".
                uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (file.getAbsolutePath().startsWith("/")) {
                    uri = Uri.parse("file://" + file.getAbsolutePath());
                } else {
                    uri = Uri.parse(file.getAbsolutePath());
                }
            }
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
