/*
 * Resumable download of one file into a .tmp file using HTTP range requests. download first checks
 * the partial file and sets the range, picks a buffer size from the task's bandwidth, then loops.
 * In each round tryDownload attempts the original address and, if that fails, any redirect address
 * the first attempt recorded; after a failed round isAllowed, fed the task's state code, decides
 * whether to try again. transferData streams the response into the temp file, advancing the task's
 * range start after every chunk so each retry resumes where the last stopped. Results are reported
 * through the task's state code rather than exceptions.
 */
package com.download.core;

import android.text.TextUtils;

import com.download.callback.DownloadEventListener;
import com.app.download.core.progress.IntIdentity;
import com.app.download.core.progress.ProgressCalculator;
import com.download.util.TimingLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * 单个文件的断点下载
 */
public class SingleDownloader extends DownloadRequest {

    /**
     * Only used to number retry log lines.
     */
    private  int retryCount = 0;

    /**
     * 下载监听{@link DownloadEventListener}
     */
    private DownloadEventListener listener;

    /**
     * 缓冲区大小等级判断
     */
    private IntIdentity bufferSizer;

    /**
     * 进度计算控制器
     */
    private ProgressCalculator progressThrottle;

    public SingleDownloader() {
        bufferSizer = new IntIdentity();
        progressThrottle = new ProgressCalculator();
    }

    private boolean transferData(DownloadTask task, HttpURLConnection conn) throws IOException {
        InputStream is = null;
        boolean isSuccess = false;
        // The buffer is sized once per call from the task, so chooseBufferSize must run before the
        // first transfer.
        byte[] buffer = new byte[task.getBufferSize()];
        int len = -1;
        long start = task.getRangeStart();
        long end = task.getRangeEnd();

        // Opened in rwd mode so content writes go synchronously to storage; seeking to the range
        // start makes writing resume after the bytes already saved.
        RandomAccessFile temp = new RandomAccessFile(task.getFilePath() + ".tmp", "rwd");
        temp.seek(start);
        if (!task.isCanceled()) {
            try {
                is = conn.getInputStream();
                while (true) {
                    try {
                        // A read failure ends the loop with state 34 and a false result, leaving
                        // the task's range start at the last fully written offset.
                        len = is.read(buffer, 0, task.getBufferSize());
                    } catch (IOException ex) {
                        task.setState(34);
                        break;
                    }
                    // 取消
                    if (task.isCanceled()) {
                        task.setState(2);
                        isSuccess = true;
                        break;
                    }
                    // 读到流末尾，未读满时视为未完成
                    if (len <= -1) {
                        isSuccess = true;
                        if (start < end) {
                            task.setState(35);
                            isSuccess = false;
                        }
                        task.setState(1);
                        break;
                    }
                    temp.write(buffer, 0, len);
                    //跟断点的偏移量
                    start = start + len;
                    // 取消
                    if (task.isCanceled()) {
                        task.setState(2);
                        isSuccess = true;
                        break;
                    }
                    // 超出请求范围
                    if (!isWithinRange(start, end)) {
                        task.setState(41);
                        break;
                    }

                    if (listener != null) {
                        // The calculator decides whether this step is worth a notification, so not
                        // every chunk produces a progress callback.
                        if (progressThrottle.updateProgress(start, end)) {
                            listener.notifySingleProgress(task, task.getListener(), start, end);
                        }
                    }

                    // Saving the offset on the task after each chunk is what lets the next round
                    // of the retry loop in download send a Range starting after the saved bytes.
                    task.setRangeStart(start);

                    if (task.isCanceled()) {
                        task.setState(2);
                        isSuccess = true;
                        break;
                    }
                }
            } catch (SSLHandshakeException ex) {
                task.setState(35);
            } catch (Exception ex) {
                task.setState(31);
            } finally {
                // Both the file and the stream are closed whether the loop ended normally or by
                // exception.
                if (temp != null) {
                    temp.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        } else {
            // Already canceled: the file is closed unused and the call counts as finished, so no
            // retry happens.
            temp.close();
            task.setState(2);
            isSuccess = true;
        }
        return isSuccess;
    }

    private boolean isWithinRange(long start, long end) {
        return start <= end;
    }

    /**
     * Reads the size of saveDir/fileName.tmp and, when it is shorter than the task's positive
     * total length, sets the range to fetch from that size up to the total; e.g. 4000 bytes on
     * disk with a total of 10000 gives range 4000 to 10000. A missing file, an unknown total or an
     * already full file returns false, and download then skips the task.
     */
    private boolean prepareFile(DownloadTask request) {
        boolean isSuccess = false;

        if (request != null) {
            isSuccess = true;
            RandomAccessFile temp = null;
            String tmp = request.getSaveDir() + File.separator + request.getFileName() + ".tmp";
            try {
                File tmpFile = new File(tmp);
                if (!tmpFile.exists()) {
                    temp = null;
                    isSuccess = false;
                } else {
                    temp = new RandomAccessFile(tmpFile, "rwd");
                    long fLen = fileLength(tmp);
                    long length = request.getTotalLength();
                    if (length > 0 && fLen < length) {
                        // 设置下载长度
                        request.setRangeStart(fLen);
                        request.setRangeEnd(length);
                    } else {
                        isSuccess = false;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The file is opened read-write before its size is read and is closed here on
                // every path, including a failed open.
                closeQuietly(temp);
            }
        }
        return isSuccess;
    }

    /**
     * Maps the identifier's level for the task's bandwidth to a buffer: level 1 gives 20480 bytes,
     * level 2 gives 256, level 3 and any other value give 2048.
     */
    private void chooseBufferSize(DownloadTask request) {
        int level = bufferSizer.identity(request.getBandwidth());
        int size = DownloadTask.bufferDefault;

        switch (level) {
            case 1:
                size = DownloadTask.bufferLarge;
                break;
            case 3:
                size = DownloadTask.bufferDefault;
                break;
            case 2:
                size = DownloadTask.bufferSmall;
                break;
            default:
                size = DownloadTask.bufferDefault;
                break;
        }

        request.setBufferSize(size);
    }

    /**
     * 尝试下载
     * <p>先使用原始地址下载</p>
     * <p>原始地址下载失败时使用重定向地址下载</p>
     * @param request {@link DownloadTask}
     * @return true表示下载完成，具体结果通过{@link DownloadTask#getState()}获取
     * <p>false 可尝试下载</p>
     */
    private boolean tryDownload(DownloadTask request) {
        // The redirect address is tried only when the source attempt did not finish, and
        // downloadFromSource clears and possibly refills it first, so the redirect used is always
        // the one found in this round.
        boolean isCompledt = false;
        if (request != null) {
            if (downloadFromSource(request)) {
                isCompledt = true;
            } else if (downloadFromRedirect(request)) {
                isCompledt = true;
            }
        }
        return isCompledt;
    }

    /**
     * 通过重定向链接下载
     *
     * @param request 请求
     * @return 下载完成或已取消时返回true
     */
    private boolean downloadFromRedirect(DownloadTask request) {
        boolean isConnected = false;

        // No Location was recorded this round, so state 40 replaces whatever the source attempt
        // set and the round fails.
        if (TextUtils.isEmpty(request.getRedirectUrl())) {
            request.setState(40);
            return false;
        }

        URL redirectUrl = parseUrl(request.getRedirectUrl());
        if (redirectUrl == null) {
            request.setState(33);
            return false;
        }

        if (request.isCanceled()) {
            request.setState(2);
            return true;
        }

        long start = request.getRangeStart();
        long end = request.getRangeEnd();
        // Connects only while start does not exceed end; otherwise nothing is sent, the earlier
        // state is kept and the round fails.
        if (isWithinRange(start, end)) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) redirectUrl.openConnection();
                //setting the timeout
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Asks for bytes from the saved offset to the total length, e.g. bytes=4000-10000.
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);

                //添加head信息
                if (request.getHeaders() != null) {
                    Object[] attrs = request.getHeaders().entrySet().toArray();
                    Map.Entry<String, String> entry = null;
                    for (Object ob : attrs) {
                        if (ob instanceof Map.Entry) {
                            entry = (Map.Entry<String, String>) ob;
                            conn.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                }
                boolean isSuccess = false;
                switch (conn.getResponseCode()) {
                    case 200:
                        // 200 carries the whole body, so writing restarts at offset 0.
                        request.setRangeStart(0);
                    // transferData seeks to the range start, so 206 resumes at the saved offset
                    // while a fallen-through 200 rewrites from the beginning.
                    case 206: {
                        isSuccess = transferData(request, conn);
                    }
                    break;

                    // From the redirect address a further 3xx is not followed; it ends the round
                    // with state 39.
                    case 301:
                    case 302:
                    case 303:
                        isConnected = false;
                        request.setState(39);
                        break;

                    case 307:
                        isConnected = false;
                        request.setState(31);
                        break;

                    case 404:
                        isConnected = false;
                        request.setState(38);
                        break;

                    case 416:
                        isConnected = false;
                        request.setState(36);
                        break;

                    case 500:
                    case 503:
                        isConnected = false;
                        request.setState(37);
                        break;

                    case 504:
                        isConnected = false;
                        request.setState(32);
                        break;

                    default:
                        isConnected = false;
                        request.setState(31);
                        break;
                }
                // A 200 or 206 response counts as connected only when transferData returned true.
                if (isSuccess) {
                    isConnected = true;
                }
            } catch (Exception ex) {
                // Any connection or response error, including a failed cast to HttpURLConnection,
                // is reported as state 31.
                request.setState(31);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return isConnected;
    }

    /**
     * 通过初始地址开始下载
     * @param request 下载请求
     * @return 下载完成或已取消时返回true
     */
    private boolean downloadFromSource(DownloadTask request) {
        // Emptying the redirect field before connecting means only a 3xx answer in this round can
        // leave an address for downloadFromRedirect.
        boolean isConnected = false;

        // 建立初始地址
        clearRedirectUrl(request);
        URL downloadUrl = toDownloadUrl(request);
        if (downloadUrl == null) {
            request.setState(33);
            return false;
        }

        if (request.isCanceled()) {
            request.setState(2);
            return true;
        }

        long start = request.getRangeStart();
        long end = request.getRangeEnd();
        if (isWithinRange(start, end)) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) downloadUrl.openConnection();
                //设置超时
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                //添加head信息
                if (request.getHeaders() != null) {
                    Object[] attrs = request.getHeaders().entrySet().toArray();
                    Map.Entry<String, String> entry = null;
                    for (Object ob : attrs) {
                        if (ob instanceof Map.Entry) {
                            entry = (Map.Entry<String, String>) ob;
                            conn.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                }
                boolean isSuccess = false;
                switch (conn.getResponseCode()) {
                    case 200:
                        // 200 carries the whole body, so writing restarts at offset 0.
                        request.setRangeStart(0);
                    case 206: {
                        isSuccess = transferData(request, conn);
                    }
                    break;

                    case 301:
                    case 302:
                    case 303:
                        isConnected = false;
                        // The Location header is only stored, with no state change; tryDownload
                        // then requests the same range from it through downloadFromRedirect.
                        request.setRedirectUrl(conn.getHeaderField("Location"));
                        break;

                    case 307:
                        isConnected = false;
                        request.setState(31);
                        break;

                    case 404:
                        isConnected = false;
                        request.setState(38);
                        break;

                    case 416:
                        isConnected = false;
                        request.setState(36);
                        break;

                    case 500:
                    case 503:
                        isConnected = false;
                        request.setState(37);
                        break;

                    case 504:
                        isConnected = false;
                        request.setState(32);
                        break;

                    default:
                        isConnected = false;
                        request.setState(31);
                        break;
                }
                if (isSuccess) {
                    isConnected = true;
                }
            } catch (Exception ex) {
                request.setState(31);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return isConnected;
    }

    private void clearRedirectUrl(DownloadTask request) {
        request.setRedirectUrl("");

    }

    /**
     * 设置{@link DownloadEventListener}
     *
     * @param listener  {@link DownloadEventListener}
     */
    public void setListener(DownloadEventListener listener) {
        this.listener = listener;
    }

    /**
     * 执行下载
     * <p>先检查下载文件，配置缓存区大小，后尝试下载（先用原始地址，再用重定向地址）</p>
     * <p>下载失败时根据返回状态判断是否重试，重试次数受限。</p>
     *
     * @param task 下载任务{@link DownloadTask}
     * @return 下载文件准备成功时返回true
     */
    public boolean download(DownloadTask task) {
        // 准备下载文件
        if (prepareFile(task)) {
            // 选择缓存区大小
            chooseBufferSize(task);
            // 尝试下载
            while (!tryDownload(task)) {
                // 重试
                if (isAllowed(task.getState())) {
                    // The loop runs until a round finishes or isAllowed refuses the current state;
                    // because this downloader's counters persist across rounds, states outside the
                    // special cases get at most five extra rounds and state 35 at most one.
                    TimingLogger.log("SignleDownload 重试下载：" + retryCount++);
                    continue;
                }
                break;
            }
            // true means only that the partial file was ready; the download's outcome is read from
            // the task's state.
            return true;
        }
        // Returned when prepareFile rejects the task, before any connection is made.
        return false;
    }
}
