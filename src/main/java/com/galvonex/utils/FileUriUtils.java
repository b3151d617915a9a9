/*
 * Turns a File into a Uri for sharing. On Android N and later it asks the app's FileProvider,
 * under the configured authority, and falls back to a raw path Uri if the provider rejects the
 * file. Older releases get a plain file Uri.
 */
package com.galvonex.utils;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;

import java.io.File;

public class FileUriUtils {

    public static Uri fromFile(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(MelvenixApplication.getContext(), ServerConfig.fileProviderAuthority, file);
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
