package com.download.lib.core.prepare;

import com.download.callback.DownloadCallbacks;
import com.download.callback.ResultCodes;
import com.download.util.TimingLogger;
import com.sdk.common.download.Request;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The first stage of a download: asks the server for the length and whether it serves ranges,
 * picks the file name and folder when the request has none, and makes the temporary file the
 * download writes into (kept for a resumed download).
 */
public class PrepareTask extends Request {
    /** Files from this size on are downloaded in segments when the server serves ranges. */
    public static final long SEGMENTED_MIN_SIZE = 1024 * 1024 * 10;
    private static final int SEGMENT_THREADS = 3;
    private static final int TIMEOUT_MS = 15000;

    private DownloadCallbacks.PrepareCallback listener;
    public int mState = 1;

    public PrepareTask(Request request) {
        super(request);
    }

    public void setListener(DownloadCallbacks.PrepareCallback listener) {
        this.listener = listener;
    }

    public DownloadCallbacks.PrepareCallback getListener() {
        return listener;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void setState(int state) {
        TimingLogger.log("request(Prepare) 设置状态: " + ResultCodes.describeResult(state));
        mState = state;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    /**
     * Runs the stage; the outcome is in the state (ResultCodes.RESULT_SUCCESS when the download
     * can start).
     */
    public boolean prepare() {
        HttpURLConnection conn = null;
        long total = -1;
        boolean ranges = false;
        String disposition = null;
        try {
            conn = (HttpURLConnection) new URL(getDownloadUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            conn.setRequestProperty("Range", "bytes=0-");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                ranges = true;
                String contentRange = conn.getHeaderField("Content-Range");
                int slash = contentRange == null ? -1 : contentRange.lastIndexOf('/');
                if (slash >= 0 && !"*".equals(contentRange.substring(slash + 1).trim())) {
                    total = Long.parseLong(contentRange.substring(slash + 1).trim());
                }
            } else if (code == HttpURLConnection.HTTP_OK) {
                String length = conn.getHeaderField("Content-Length");
                total = length == null ? -1 : Long.parseLong(length.trim());
            }
            disposition = conn.getHeaderField("Content-Disposition");
        } catch (Exception e) {
            TimingLogger.log("Prepare 获取大小失败：" + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (total <= 0) {
            setState(ResultCodes.RESULT_FAILED_PREPARE_GETSIZE);
            return false;
        }
        setFileSize(total);
        setTotalLength(total);
        setThreadCount(ranges && total >= SEGMENTED_MIN_SIZE ? SEGMENT_THREADS : 1);
        if (isEmpty(getFileName())) {
            setFileName(fileNameOf(getDownloadUrl(), disposition));
        }
        if (isEmpty(getSaveDir())) {
            setSaveDir(System.getProperty("java.io.tmpdir") + File.separator + "download");
        }
        File dir = new File(getSaveDir());
        File temp = new File(dir, getFileName() + ".tmp");
        if (!isResume() && temp.exists() && !temp.delete()) {
            setState(ResultCodes.RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL);
            return false;
        }
        try {
            if (!dir.exists() && !dir.mkdirs() || !temp.exists() && !temp.createNewFile()) {
                setState(ResultCodes.RESULT_FAILED_PREPARE_CANOT_CREATE_FILE);
                return false;
            }
        } catch (IOException e) {
            setState(ResultCodes.RESULT_FAILED_PREPARE_CANOT_CREATE_FILE);
            return false;
        }
        setState(ResultCodes.RESULT_SUCCESS);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    /** The name from Content-Disposition (URL-decoded), else the URL's last path segment, else the URL's MD5. */
    static String fileNameOf(String url, String disposition) {
        if (disposition != null) {
            int index = disposition.toLowerCase().indexOf("filename=");
            if (index >= 0) {
                String name = disposition.substring(index + "filename=".length()).replace("\"", "").trim();
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end).trim();
                }
                try {
                    name = baseName(URLDecoder.decode(name, "UTF-8"));
                } catch (Exception e) {
                    name = baseName(name);
                }
                if (name.length() > 0) {
                    return name;
                }
            }
        }
        try {
            String path = new URL(url).getPath();
            String name = baseName(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
            if (name.length() > 0) {
                return name;
            }
        } catch (Exception ignored) {
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
