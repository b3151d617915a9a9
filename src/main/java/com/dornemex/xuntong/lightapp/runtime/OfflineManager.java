/*
 * Maps local-resource URLs to files on disk and wraps them as responses for either the platform
 * WebView or X5. The URL's id query parameter names the file. It is first looked for under
 * FileUtils2.localFileDir and, if that gives nothing, as a path on its own. Every candidate must
 * exist and pass isAllowedFile, which compares canonical paths so that segments such as .. are
 * resolved before the check.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.FileUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MimeTypeUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OfflineManager {

    private static volatile OfflineManager instance = null;

    public static OfflineManager getInstance() {
        OfflineManager result = instance;
        if (result == null) {
            synchronized (OfflineManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new OfflineManager();
                }
            }
        }
        return result;
    }

    /**
     * Allows a file whose canonical path lies under localFileDir or anywhere outside the app's
     * data directory. Anything else in the data directory is refused, as is any path that cannot
     * be canonicalized. The trailing separator keeps a sibling such as files2 from matching a base
     * of files.
     */
    private static boolean isAllowedFile(File file) {
        try {
            String path = file.getCanonicalPath() + File.separator;
            String base = new File(FileUtils2.localFileDir).getCanonicalPath() + File.separator;
            String dataDir = new File(MelvenixApplication.getContext().getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return path.startsWith(base) || !path.startsWith(dataDir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the file is missing or not allowed, when opening it fails, or below
     * Honeycomb; the MIME type comes from the combined path.
     */
    private WebResourceResponse readLocalFile(String prefix, String path) {
        InputStream bis = null;
        WebResourceResponse resourceResponse = null;
        File file = new File(prefix + path);
        if (file.exists() && isAllowedFile(file)) {
            try {
                bis = new FileInputStream(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    String mimeType = MimeTypeUtils.getMimeType(prefix + path);
                    resourceResponse = new WebResourceResponse(mimeType, "utf-8", bis);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resourceResponse;
    }

    /**
     * Same checks and fallbacks as readLocalFile, but builds the platform WebView response.
     */
    private android.webkit.WebResourceResponse readLocalFileWebkit(String prefix, String path) {
        InputStream bis = null;
        android.webkit.WebResourceResponse resourceResponse = null;
        File file = new File(prefix + path);
        if (file.exists() && isAllowedFile(file)) {
            try {
                bis = new FileInputStream(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    String mimeType = MimeTypeUtils.getMimeType(prefix + path);
                    resourceResponse = new android.webkit.WebResourceResponse(mimeType, "utf-8", bis);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resourceResponse;
    }

    public android.webkit.WebResourceResponse loadLocalResource(String url) {
        android.webkit.WebResourceResponse result = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            String data = uri.getQueryParameter("id");
            // Both branches do the same thing: for an id of a.png it tries localFileDir followed
            // by a.png, then a.png alone.
            switch (authority) {
                case "img":
                    result = readLocalFileWebkit(FileUtils2.localFileDir, data);
                    if (result == null) {
                        result = readLocalFileWebkit("", data);
                    }
                    break;
                default:
                    result = readLocalFileWebkit(FileUtils2.localFileDir, data);
                    if (result == null) {
                        result = readLocalFileWebkit("", data);
                    }
                    break;
            }
        }
        return result;
    }

    public boolean isLocalResourceUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // Case-sensitive prefix test accepting only the all-lowercase and the mixed-case
            // spelling; YZJLOCALRESOURCE: is not matched.
            if (url.startsWith("yzjLocalResource:".toLowerCase())
                    || url.startsWith("yzjLocalResource:")) {
                return true;
            }
        }
        return result;
    }

    /**
     * Builds a path only for the img authority, without checking that the file exists; any other
     * authority gives null.
     */
    public String resolveLocalPath(@NonNull String resourceUrl) {
        String path = null;
        if (!TextUtils.isEmpty(resourceUrl)) {
            Uri uri = Uri.parse(resourceUrl);
            String authority = uri.getAuthority();
            String data = uri.getQueryParameter("id");
            switch (authority) {
                case "img":
                    path = FileUtils2.localFileDir + data;
                    break;
            }
        }
        return path;
    }

    public WebResourceResponse loadLocalResourceX5(String url) {
        WebResourceResponse result = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            String data = uri.getQueryParameter("id");
            // Same two-step lookup as loadLocalResource, returning the X5 response type.
            switch (authority) {
                case "img":
                    result = readLocalFile(FileUtils2.localFileDir, data);
                    if (result == null) {
                        result = readLocalFile("", data);
                    }
                    break;
                default:
                    result = readLocalFile(FileUtils2.localFileDir, data);
                    if (result == null) {
                        result = readLocalFile("", data);
                    }
                    break;
            }
        }
        return result;
    }
}
