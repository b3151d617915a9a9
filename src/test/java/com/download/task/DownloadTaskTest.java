package com.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.download.callback.ResultCodes;
import com.download.lib.core.FingerprintCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A file served on 127.0.0.1 goes through prepare, download and finalize, and ends as the saved
 * file with the served bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static final byte[] CONTENT = "resumable download content 0123456789".getBytes();

    private ServerSocket server;
    private Thread serverThread;
    private FingerprintCallback worker;

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        serve(socket);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        serverThread.start();
        new File(System.getProperty("java.io.tmpdir"), "download/file.bin").delete();
        new File(System.getProperty("java.io.tmpdir"), "download/file.bin.tmp").delete();
    }

    /** Answers a GET with the content, or with the asked range (206) when there is a Range header. */
    private static void serve(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String line;
        long start = -1;
        long end = CONTENT.length - 1;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            Matcher m = Pattern.compile("(?i)^Range: bytes=(\\d+)-(\\d*)").matcher(line);
            if (m.find()) {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
        }
        OutputStream out = socket.getOutputStream();
        int from = start < 0 ? 0 : (int) start;
        int to = (int) end;
        String head = start < 0
                ? "HTTP/1.1 200 OK\r\nContent-Length: " + CONTENT.length + "\r\n"
                : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + CONTENT.length
                + "\r\nContent-Length: " + (to - from + 1) + "\r\n";
        out.write((head + "Connection: close\r\n\r\n").getBytes());
        out.write(CONTENT, from, to - from + 1);
        out.flush();
    }

    @After
    public void tearDown() throws Exception {
        if (worker != null) {
            worker.quit();
        }
        server.close();
        serverThread.join(2000);
    }

    @Test
    public void downloadsFileThroughAllStages() throws Exception {
        final AtomicInteger completed = new AtomicInteger(-1);
        final AtomicReference<Integer> error = new AtomicReference<>();
        worker = DownloadConfig.createWorker();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin";
        DownloadTask.create().setUrl(url).setListener(new DownloadListener2() {
            @Override
            public void onStatusChanged(String url, int state, long downloadSize, long length) {
            }

            @Override
            public void onError(String url, int errorCode) {
                error.set(errorCode);
            }

            @Override
            public void onComplete(String url, int state) {
                completed.set(state);
            }
        }).start(worker);

        long deadline = System.currentTimeMillis() + 15000;
        while (completed.get() < 0 && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(null, error.get());
        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/file.bin");
        assertTrue(saved.exists());
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
    }
}
