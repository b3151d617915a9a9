/*
 * Streams a file from a KdFile's download URL into a temporary path, reporting progress, success
 * or error to a DownloadListener2, while other threads can pause, resume or stop the copy.
 * parseNetworkResponse drives the work: it may first refresh the file's name and length from the
 * response headers, then open the temp file and copy the body in chunks. The copy loop checks
 * mStop before each read and blocks on mPauseLock while mPause is set; resumeDownload and
 * stopDownload wake it. The KdFile length is the divisor for progress, so it must be known before
 * the copy starts.
 */
package com.galvonex.request;

import android.util.Log;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.util.FileNameUtils;
import com.galvonex.networksdk.transport.NetworkResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.exception.NetworkException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class DownloadFileRequest extends ApiRequest<String> {
    private static final String TAG = DownloadFileRequest.class.getSimpleName();
    /**
     * Each loop pass reads at most 20 KB, which bounds how much is written between stop and pause
     * checks.
     */
    private static int BUFFER_SIZE = 20 * 1024;

    /**
     * This is the monitor that judgeNeedPause waits on and that resumeDownload notifies.
     */
    private final Object mPauseLock = new Object();

    private boolean mPause = false;
    private boolean mStop = false;

    private KdFile mDownloadFileInfo;
    private DownloadListener2 mCallback;


    /**
     * @param callback     回调回来的进度 ，有可能出现大于100.（注意）
     */
    public DownloadFileRequest(KdFile downloadFile, DownloadListener2 callback) {
        // The base gets no request callback. This class reports outcomes through mCallback and the
        // returned NetworkResponse2 instead.
        super(0, downloadFile.getDownloadUrl(), null);
        this.mCallback = callback;
        this.mDownloadFileInfo = downloadFile;
    }

    /**
     * Missing parent directories are created, and any existing file at the path is deleted and
     * recreated, so each download starts from an empty file instead of appending.
     */
    private FileOutputStream getFileOutputStream(final String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        if (f.exists()) {
            f.delete();
        }
        boolean result = new File(path).createNewFile();
        Log.d(TAG, "getFileOutputStream: " + result);
        return new FileOutputStream(path);
    }

    @Override
    protected String parse(String se) throws JsonParseException2 {
        return null;
    }

    /**
     * 判断是否需要暂停，通过wait()让线程等待
     */
    private void judgeNeedPause() {
        // The while loop rechecks mPause after every wakeup. An interrupt is only printed and the
        // wait resumes, so interruption alone never unpauses the copy.
        synchronized (mPauseLock) {
            while (mPause) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The Content-Disposition value is URL-decoded as UTF-8 before the name and extension are
     * taken from it, and both are replaced only when a non-empty name results. A "filesize" header
     * wins over Content-Length. A non-numeric value makes Long.parseLong throw, and the caller's
     * catch turns that into a failed download.
     */
    private void refreshFileInfo(KdFile fileInfo, Map<String, String> headers) throws Exception {
        if (headers != null) {
            if (headers.get("Content-Disposition") != null) {
                String contentDisposition = URLDecoder.decode(headers.get("Content-Disposition"), "UTF-8");
                String fileName = FileNameUtils.parseFileName(contentDisposition);
                String fileExt = FileNameUtils.getFileExt(contentDisposition);
                if (!StringUtils2.isEmpty(fileName)) {
                    fileInfo.setFileName(fileName);
                    fileInfo.setFileExt(fileExt);
                }
            }
            if (headers.get("filesize") != null) {
                long fileLength = Long.parseLong(headers.get("filesize"));
                fileInfo.setFileLength(fileLength);
            } else if (headers.get("Content-Length") != null) {
                long fileLength = Long.parseLong(headers.get("Content-Length"));
                fileInfo.setFileLength(fileLength);
            }
        }
    }

    private void writeFileStream(InputStream inputStream, FileOutputStream output, long mSize) throws Exception {
        long total = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int n = 0;
        int progress = 0;
        // Stop is checked before each read, so stopping ends the loop without an error. A chunk
        // that was already read when a pause began is still written once the pause ends, even if
        // the pause ended through stopDownload.
        while (!mStop && (n = inputStream.read(buffer)) != -1) {
            judgeNeedPause();
            output.write(buffer, 0, n);
            total += n;
            if (null != mCallback && mSize > 0) {
                // Multiplying by 100 before the integer division keeps precision, and total is a
                // long so the product cannot overflow. For example, 20480 bytes of 1,000,000 gives
                // 100*20480/1000000 = 2. No progress is reported when mSize is 0 or negative.
                progress = (int) (100 * total / mSize);
                mCallback.onProgress((progress));
            }
        }
    }

    @Override
    public NetworkResponse2<String> parseNetworkResponse(NetworkResponse response) {
        // When the response is null, this stays null and is returned as is, neither success nor
        // error.
        NetworkResponse2<String> resultMessage = null;
        if (response != null) {
            FileOutputStream fos = null;
            InputStream inputStream = null;
            try {
                // Headers are applied before the copy, so the length used for progress can come
                // from this response.
                if (mDownloadFileInfo.isBelongKingdeeFile()) {
                    refreshFileInfo(mDownloadFileInfo, response.getHeaders());
                }
                inputStream = response.getInputStream();
                fos = getFileOutputStream(FilePaths.getTempPath(mDownloadFileInfo));
                writeFileStream(inputStream, fos, mDownloadFileInfo.getFileLength());
                // After a stop, onSuccess2 is skipped, but a success response is still returned
                // below.
                if (null != mCallback && !mStop) {
                    mCallback.onSuccess2();
                }
                resultMessage = NetworkResponse2.success(null);
            } catch (Exception e) {
                e.printStackTrace();
                if (null != mCallback) {
                    mCallback.onError();
                }
                NetworkException initResultMessage = new NetworkException(e);
                resultMessage = NetworkResponse2.error(initResultMessage);
            } finally {
                // closeQuietly skips null streams and ignores errors on close, so cleanup works
                // whatever step failed.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(fos);
            }
        }
        return resultMessage;
    }


    /**
     * 在下载任务的过程中，可以暂停
     */
    public void pauseDownLoad() {
        // Only the flag is set; the copy thread blocks at its next chunk, after its current read
        // returns.
        mPause = true;
    }

    /**
     * 在下载任务暂停之后，可以恢复
     */
    public void resumeDownload() {
        // The flag is cleared before notifyAll, so woken threads see false and leave the wait
        // loop.
        mPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    /**
     * 在下载任务过程中，可以终止，终止后下载的任务将会停止，且不能再继续下载
     */
    public void stopDownload() {
        // mStop is set before resuming, so a paused loop wakes into a stop instead of continuing;
        // the temp file is then deleted.
        mStop = true;
        resumeDownload();
        File file = new File(FilePaths.getTempPath(mDownloadFileInfo));
        file.delete();
    }


    /**
     * 下载状态回调
     */
    public interface DownloadListener2 {
        /**
         * 下载进度回调
         */
        void onProgress(int progress);

        /**
         * 下载成功回调
         */
        void onSuccess2();

        /**
         * 下载错误回调
         */
        void onError();
    }
}
