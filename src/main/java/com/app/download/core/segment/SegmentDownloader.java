/*
 * Downloads one segment's byte range into a .tmp file with an HTTP Range request. download checks
 * the temp file and sets the range, requestSegment opens the connection and maps the response code
 * to a state, and transferSegment copies the body into the file at the segment's position while
 * reporting progress to the dispatcher. Requests repeat for as long as isAllowed accepts the
 * failure state.
 */
package com.app.download.core.segment;

import com.download.core.DownloadRequest;
import com.download.callback.DownloadEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class SegmentDownloader extends DownloadRequest {

    private DownloadEventListener dispatcher;

    /**
     * Returns true for a complete copy or a cancellation. A read error, a body that ends early or
     * any other exception returns false with state 34, 35 or 31.
     */
    private boolean transferSegment(SegmentTask task, HttpURLConnection conn) throws IOException {
        boolean bOk = false;
        InputStream inputStream = null;
        byte[] buffer = new byte[task.getBufferSize()];
        long position = task.getPosition();
        long limit = task.getLimit();
        // With rwd mode each content write goes to the device synchronously, and seeking to
        // position puts this segment's bytes at its own offset in the file.
        RandomAccessFile raf = new RandomAccessFile(task.getFilePath() + ".tmp", "rwd");
        raf.seek(position);

        // A task canceled before reading counts as a success with state 2, so download does not
        // retry it.
        if (task.isCanceled()) {
            task.setState(2);
            closeQuietly(raf);
            bOk = true;
        } else {
            try {
                inputStream = conn.getInputStream();
                for (; ; ) {

                    int bytesRead;
                    try {
                        bytesRead = inputStream.read(buffer, 0, task.getBufferSize());
                    } catch (IOException e) {
                        task.setState(34);
                        return bOk;
                    }

                    if (task.isCanceled()) {
                        task.setState(2);
                        bOk = true;
                        break;
                    }

                    if (bytesRead > -1) {
                        position += bytesRead;
                        // the Range asked ends at limit inclusive: the byte at limit is the segment's last
                        if (position > limit + 1) {
                            // This trims the overshoot. With limit 999, position 900 and 224 bytes
                            // read, position becomes 1124, so 124 bytes are cut, 100 are written
                            // and position ends at 1000.
                            bytesRead -= (int) position - (int) limit - 1;
                            position -= position - limit - 1;
                        }
                        raf.write(buffer, 0, bytesRead);
                        if (task.isCanceled()) {
                            task.setState(2);
                            bOk = true;
                            break;
                        }
                        if (dispatcher != null) {
                            dispatcher.notifyTransferProgress(task, task.getListener(),task.index,position,limit);
                        }
                        // position is the Range start a retry sends, so a retried request resumes
                        // after the bytes already written.
                        task.setPosition(position);
                        task.setStartPos(position);
                        if(task.isCanceled()){
                            task.setState(2);
                            bOk = true;
                            break;
                        }
                    } else {
                        // At end of stream the copy is complete only if position reached limit; an
                        // earlier end sets state 35.
                        if (position >= limit) {
                            bOk = true;
                        } else {
                            task.setState(35);
                        }
                        break;
                    }
                }
            } catch (SSLHandshakeException e) {
                task.setState(35);
            } catch (Exception ex) {
                task.setState(31);
            } finally {
                if (raf != null) {
                    raf.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return bOk;
    }

    /**
     * Returns true only when the temp file already exists and the segment has bytes left (position
     * below a positive endPos); in that case endPos becomes the inclusive limit. Otherwise the
     * segment is not downloaded, because this method never creates the file.
     */
    private boolean prepareTempFile(SegmentTask task) {
        boolean hasTempFile = false;
        if (task != null) {
            RandomAccessFile temp = null;
            String tempFilePath = task.getSaveDir() + File.separator + task.getFileName() + ".tmp";

            try {
                File tempFile = new File(tempFilePath);
                if (tempFile.exists()) {
                    hasTempFile = true;
                    temp = new RandomAccessFile(tempFile, "rwd");
                    long pos = task.getPosition();
                    long limit = task.getEndPos();
                    if (limit > 0 && pos < limit) {
                        task.setPosition(pos);
                        task.setLimit(limit);
                    } else {
                        hasTempFile = false;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(temp);
            }
        }
        return hasTempFile;
    }

    private boolean requestSegment(SegmentTask task) {
        boolean bOk = false;
        if (task != null) {
            URL url = toDownloadUrl(task);
            if (url == null) {
                task.setState(33);
            } else {
                if (task.isCanceled()) {
                    task.setState(2);
                    bOk = true;
                } else {
                    HttpURLConnection conn = null;
                    try {
                        long position = task.getPosition();
                        long limit = task.getLimit();
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        // The Range end is inclusive; limit is the segment's endPos, copied there
                        // by prepareTempFile.
                        conn.setRequestProperty("Range", "bytes=" + position + "-" + (limit));
                        if (task.getHeaders() != null) {
                            for (Map.Entry<String, String> item : task.getHeaders().entrySet()) {
                                conn.addRequestProperty(item.getKey(), item.getValue());
                            }
                        }
                        int responseCode = conn.getResponseCode();
                        switch (responseCode) {
                            // A 200 response ignores the Range, so it is accepted only for a
                            // request starting at byte 0, and then falls through to the 206 copy.
                            case 200:
                                if (position > 0) {
                                    task.setState(31);
                                    break;
                                }
                            case 206:
                                bOk = transferSegment(task, conn);
                                break;
                            case 301:
                            case 302:
                            case 303:
                            case 307:
                                task.setState(31);
                                break;
                            case 404:
                                task.setState(38);
                                break;
                            case 416:
                                task.setState(36);
                                break;
                            case 504:
                                task.setState(32);
                                break;
                            case 500:
                            case 503:
                                task.setState(37);
                                break;
                            default:
                                task.setState(31);
                                break;
                        }
                    } catch (Exception ex) {
                        // Any failure to connect or to read the status, such as a 5 second
                        // timeout, becomes state 31.
                        task.setState(31);
                    } finally {
                        if (conn != null) conn.disconnect();
                    }
                }
            }
        }
        return bOk;
    }

    public void setDispatcher(DownloadEventListener dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns false only when prepareTempFile rejects the segment. Otherwise it returns true even
     * if every attempt failed, leaving the last failure in the task's state for the worker to
     * report. Retries follow at once with no delay.
     */
    public boolean download(SegmentTask task) {

        if (prepareTempFile(task)) {

            boolean bSuccess = requestSegment(task);
            while (!bSuccess && isAllowed(task.getState())) {
                bSuccess = requestSegment(task);
            }
            return true;
        }
        return false;
    }
}
