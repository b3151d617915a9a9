package com.pelrofen.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP side of the card SDK: the service address of each kind of request and the request
 * loop.
 */
public class BaseAPI {
    /** The recognition service (type 1) and the update and report service (type 2). */
    private static final String[] APIS = {
            "https://bcr.service.example",
            "https://bcrs-cn.service.example/bcr",
            "https://bcr-update.service.example",
    };
    private static final int TIMEOUT_MS = 30000;

    /** The base address for a request of this type; -1 and unknown types use the default. */
    public String getAPI(int type) {
        return type >= 0 && type < APIS.length ? APIS[type] : APIS[0];
    }

    /**
     * Sends a request to the service of the type: ope writes it, and ope reads an answer of
     * status 200; any other status throws BaseException with that status.
     */
    protected void operation(String path, Ope ope, int type) throws BaseException {
        operation(path, ope, type, TIMEOUT_MS);
    }

    protected void operation(String path, Ope ope, int type, int timeoutMs) throws BaseException {
        HttpURLConnection conn = null;
        try {
            String url = path.startsWith("http") ? path : getAPI(type) + path;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            ope.post(conn);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new BaseException(code, "HTTP " + code);
            }
            ope.onResponseOk(conn, code);
        } catch (IOException e) {
            throw new BaseException(-100, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected void operation(String path, Ope ope) throws BaseException {
        operation(path, ope, 1);
    }

    /** The 16-character MD5 of the text: the middle of its 32-character hex digest. */
    protected String toMD516(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(8, 24);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a whole answer as UTF-8 text. */
    protected String getBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
