/*
 * Downloads one file from a configured URL into a temporary file beside a target path, resuming
 * from whatever the temporary file already holds, then checks its size and optional MD5 and
 * renames it to the target path. A caller configures the single shared instance through the
 * chained setters and then calls startDownload. That call checks the network and path, prepares
 * the directory and temporary file, and hands off to a background thread that calls doDownload
 * until it succeeds or the retry budget is spent. Progress and outcomes reach the listener as
 * integer status codes through notifyStatus, mostly from that background thread, and the instance
 * fields are shared between the caller's thread and it.
 */
package com.galvonex.download;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galvonex.util.IntentLauncher;
import com.galvonex.common.util.NetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadManager {
    /**
     * Held volatile so the double-checked locking in getInstance does not hand out a partly
     * constructed instance.
     */
    private static volatile DownloadManager instance = null;
    /**
     * Set true when doDownload starts and false in its finally block; startDownload and
     * resumeDownload read it to answer with status 7 instead of starting again.
     */
    private boolean downloading;
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Number of doDownload attempts before the browser fallback; zero or less means the retry
     * thread keeps trying without end.
     */
    private int retryCount = 0;
    private String mFilePath = "";
    /**
     * 下载临时文件路径
     */
    private String tempFilePath = "";

    /**
     * 可期望的文件md5值
     */
    private String expectedMd5 = "";
    private String url = "";    // 下载地址
    /**
     * Server-reported length from the latest doDownload; -1 when unknown, which makes isFileValid
     * skip the size check.
     */
    private long remoteLength = -1;
    /**
     * 监听下载状态
     */
    private DownloadListener2 listener = null;

    // 单例，禁止外部构造
    private DownloadManager() {
        this.downloading = false;
    }

    /**
     * 校验文件
     */
    private boolean isFileValid(File file) {
        boolean result = false;

        do {
            // The size is compared only when the server gave a length.
            if (remoteLength != -1 && file.length() != remoteLength) {    // 下载的文件大小与远程文件不相等
                break;
            }

            // With no expected MD5, passing the size check is enough.
            if (expectedMd5.equals("")) {    // 无md5校验码
                result = true;
                break;
            }

            String md5_result = computeMd5(file.getAbsolutePath());
            // computeMd5 yields uppercase hex, so case is ignored here; a null digest from a read
            // failure counts as invalid.
            if (md5_result != null && expectedMd5.equalsIgnoreCase(md5_result)) {
                result = true;
                break;
            }
        } while (false);

        return result;
    }

    /**
     * 准备下载前的赛选工作
     *
     */
    private void prepareFile() {
        do {
            if (!NetworkUtils.isConnected()) {
                notifyStatus("", 4);
                break;
            }

            if (TextUtils.isEmpty(mFilePath)) {
                notifyStatus("", 3);
                break;
            }

            // The expected MD5 becomes a suffix, e.g. target /data/app/a.apk with MD5 abc gives
            // /data/app/a.apk.abc.
            tempFilePath = mFilePath + "." + expectedMd5;

            // Keeps everything up to and including the last separator, e.g. /data/app/ for
            // /data/app/a.apk.
            String filedir = mFilePath.substring(0, mFilePath.lastIndexOf(File.separator) + 1);
            try {
                File file = new File(filedir);

                // A newly made directory holds no partial data, so the temporary file is created
                // empty and the download starts from byte zero.
                if (!file.exists()) {
                    file.mkdirs();

                    File tempfile = new File(tempFilePath);
                    if (!tempfile.exists()) {
                        tempfile.createNewFile();
                    }

                    startRetryThread();
                } else {
                    // 删除目录下除临时文件外的其他文件
                    File[] fileList = file.listFiles();
                    // Every plain file in the directory except the temporary file is deleted,
                    // including an earlier finished download and partial files under a different
                    // MD5 suffix; the temporary file is kept so doDownload can resume from its
                    // length.
                    for (File localFile : fileList) {
                        if (!localFile.isDirectory() && localFile.exists()) {
                            String localFileName = localFile.getAbsolutePath();
                            if (!tempFilePath.equalsIgnoreCase(localFileName)) {
                                localFile.delete();
                            }
                        }
                    }

                    File tempfile = new File(tempFilePath);
                    if (!tempfile.exists()) {
                        tempfile.createNewFile();
                    }

                    notifyStatus("", 0);
                    startRetryThread();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
    }


    /**
     * Creates and returns the singleton of DownloadManager.
     */
    public static DownloadManager getInstance() {
        // The unlocked check avoids synchronizing on every call; the second check inside the lock
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 启动重试线程
     */
    private void startRetryThread() {
        // Status 0 is sent here too, so the existing-directory path in prepareFile reports it
        // twice.
        notifyStatus("", 0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Attempts run on a new thread so the caller does not block on network I/O; each
                // call reads the url field afresh.
                boolean result = doDownload(url);
                int i = 0;

                while (!result) {
                    i++;
                    // 重试次数不大于0时一直重试；否则重试次数用完仍失败就打开浏览器
                    if (retryCount <= 0 || i < retryCount) {
                        result = doDownload(url);
                        continue;
                    }
                    // The fallback hands the download URL to whatever app can view it; the
                    // launcher's boolean result is ignored.
                    final Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    viewIntent.setData(Uri.parse(url));
                    IntentLauncher.startIntentSafely(viewIntent);
                    break;
                }
            }
        }).start();
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing
     * if 'closeable' is null.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * 计算文件MD5
     */
    private String computeMd5(String fileName) {
        // Feeds the file through an MD5 digest 1 KB at a time and returns uppercase hex, or null
        // when any exception is thrown.
        byte[] buffer = new byte[1024];
        int len;
        String result = null;

        do {
            InputStream is = null;

            try {
                is = new FileInputStream(fileName);
                MessageDigest msg = MessageDigest.getInstance("MD5");

                while ((len = is.read(buffer)) > 0) {
                    msg.update(buffer, 0, len);
                }

                is.close();
                byte[] result_bytes = msg.digest();

                result = toHexString(result_bytes);
            } catch (Exception e) {
                // ignore
            }
        } while (false);

        return result;
    }

    /**
     * 初始化
     */
    private void init() {
        downloading = false;
    }

    /**
     * 转为16进制字符串
     */
    private String toHexString(byte[] data) {
        // Each byte becomes two characters, high nibble first; masking before the shift keeps
        // negative bytes in range, e.g. byte 0xAB (-85) gives 0xA0 >>> 4 = 10 → 'A', then 0x0B →
        // 'B'.
        StringBuilder resultString = new StringBuilder(data.length * 2);

        for (int i = 0; i < data.length; ++i) {
            resultString.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
            resultString.append(HEX_DIGITS[data[i] & 0x0f]);
        }

        return resultString.toString();
    }

    /**
     * 通知下载状态
     */
    public void notifyStatus(String msg, int status) {
        // Runs on whichever thread calls it, including the download thread.
        if (listener != null) {
            listener.onStatus(msg, status);
        }
    }

    /**
     * Sets the listener to receive download status callback from this download task.
     * @param listener listener to receive download status.
     * @return this updated download manager for method chaining. Never <code>null</code>.
     */
    public DownloadManager setListener(DownloadListener2 listener) {
        this.listener = listener;
        // getInstance returns this same singleton, so the setters chain.
        return getInstance();
    }

    public String formatSize(long filesize) {
        String sizestr;
        do {
            // Zero and negative sizes both show as 0.00M.
            if (filesize <= 0L) {
                sizestr = "0.00M";
                break;
            }

            // Bytes become megabytes and the text is cut two digits after the point without
            // rounding, e.g. 1000000 bytes is 0.95367431640625, shown as 0.95M.
            String filesizestr = String.valueOf(filesize * 1.0 / (1024 * 1024));
            String temp = filesizestr.substring(0, filesizestr.lastIndexOf(".") + 3);
            sizestr = temp + "M";
        } while (false);

        return sizestr;
    }

    public void startDownload() {
        // Only a running doDownload sets downloading, so a repeat call during one gets status 7
        // instead of a second transfer.
        if (downloading) {
            notifyStatus("", 7);
        } else {
            init();
            prepareFile();
        }
    }

    /**
     * Same steps as startDownload; any resuming comes from the temporary file's length inside
     * doDownload.
     */
    public void resumeDownload() {
        if (downloading) {
            notifyStatus("", 7);
        } else {
            init();
            prepareFile();
        }
    }

    /**
     * Length of the temporary file, which doDownload uses as the resume offset; 0 when the file is
     * missing.
     */
    public synchronized long getLocalFileLength() {
        long result = -1;

        File tmpFile = new File(tempFilePath);
        if (!tmpFile.exists()) {
            result = 0;    // 文件不存在
        } else {
            result = tmpFile.length();
        }

        return result;
    }

    /**
     * Opens a separate connection only to read Content-Length; returns -1 when the server sends
     * none or any step throws.
     */
    public synchronized long fetchRemoteLength(String fileUrl) {
        long fileLength = -1;

        URL url;
        HttpURLConnection conn = null;
        do {
            try {
                url = new URL(fileUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestProperty("User-Agent", "PacificHttpClient");
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(20 * 1000);

                fileLength = conn.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
                fileLength = -1;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }

                break;
            }
        } while (false);

        return fileLength;
    }

    /**
     * Zero or negative makes the retry thread never give up.
     */
    public DownloadManager setRetryCount(int count) {
        this.retryCount = count;
        return getInstance();
    }

    /**
     * 设置下载文件目标路径
     * @param filePath 文件目标路径的完整路径
     *
     */
    public DownloadManager setFilePath(String filePath) {
        mFilePath = filePath;
        return getInstance();
    }

    public DownloadManager setUrl(String url) {
        this.url = url;
        return getInstance();
    }

    /**
     * An empty string turns off the MD5 check in isFileValid and makes the temporary name end in a
     * bare dot.
     */
    public DownloadManager setMd5(String md5) {
        this.expectedMd5 = md5;
        return getInstance();
    }

    /**
     * One attempt: resume into the temporary file, report progress, then validate and rename. It
     * returns false only when the transfer throws or validation fails, and only that false makes
     * the retry thread try again.
     */
    public boolean doDownload(String fileUrl) {
        downloading = true;

        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile outS = null;

        boolean result = true;
        do {
            try {
                File tmpFile = new File(tempFilePath);
                if (!tmpFile.exists()) {
                    tmpFile.createNewFile();
                }

                // Mode rwd writes each chunk's content through to storage, so bytes already
                // written remain and count toward the next resume offset.
                outS = new RandomAccessFile(tmpFile, "rwd");

                long localfileLength = getLocalFileLength();
                // Kept in the field so isFileValid can compare against it after the transfer.
                remoteLength = fetchRemoteLength(fileUrl);

                if (remoteLength == -1) {
                    notifyStatus("", 3);

                    break;
                }

                url = new URL(fileUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestProperty("User-Agent", "PacificHttpClient");

                // A temporary file shorter than the remote one resumes: the write position moves
                // to its end and the request asks the server for the remaining bytes.
                if (localfileLength > 0 && localfileLength < remoteLength) {
                    outS.seek(localfileLength);
                    conn.setRequestProperty("RANGE", "bytes=" + localfileLength + "-" + remoteLength);
                }

                // Already complete or longer: status 2 is sent and the method leaves through
                // finally, skipping validation and rename.
                if (localfileLength >= remoteLength) {
                    notifyStatus("", 2);
                    break;
                }

                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(20 * 1000);

                // Any response code outside 200 to 300 goes to the catch as a failed attempt.
                if (conn.getResponseCode() < 200 || conn.getResponseCode() > 300) {
                    throw new Exception("fail!");
                }
                is = conn.getInputStream();

                int len = 0;
                byte[] buf = new byte[2 * 1024];
                int perPer = 0;
                long totalLenDownLoad = 0;

                // Progress starts from the resumed offset, e.g. 300 of 1000 bytes gives perPer 30
                // and one immediate report.
                if (localfileLength > 0) {
                    totalLenDownLoad = localfileLength;
                    perPer = (int) (100 * totalLenDownLoad / remoteLength);

                    notifyStatus(formatSize(localfileLength) + "/" + formatSize(remoteLength), 1);
                }

                while (-1 != (len = is.read(buf))) {
                    outS.write(buf, 0, len);
                    totalLenDownLoad += len;
                    int tempPer = (int) (100 * totalLenDownLoad / remoteLength);
                    // Reports only on a new even percentage, e.g. continuing from 30%, a total of
                    // 310 bytes (31%) is skipped and 320 bytes (32%) is sent.
                    if (tempPer > perPer && tempPer % 2 == 0) {
                        perPer = tempPer;
                        notifyStatus(formatSize(totalLenDownLoad) + "/" + formatSize(remoteLength), 1);
                    }
                }

                notifyStatus("", 6);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
                notifyStatus("", 3);
            } finally {
                // Clears the flag and closes the connection and both streams before the file is
                // checked or renamed, so those steps act on a closed file.
                downloading = false;

                if (conn != null) {
                    conn.disconnect();
                }

                closeQuietly(is);
                closeQuietly(outS);
            }

            File file = new File(tempFilePath);

            // Skipped after a failed transfer so the partial file stays for resuming; a mismatch
            // deletes it, so the next attempt starts from zero.
            if (result && file.exists() && !isFileValid(file)) {
                notifyStatus("", 5);
                file.delete();
                result = false;
            }

            if (result) {
                File completeFile = new File(mFilePath);
                // Moves the verified temporary file to the target path.
                file.renameTo(completeFile);
            }

            // Status 2 follows every attempt that gets this far, whether it succeeded or failed.
            notifyStatus("", 2);
        } while (false);

        return result;
    }

}
