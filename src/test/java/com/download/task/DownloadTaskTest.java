package com.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.download.callback.ResultCodes;
import com.download.lib.core.FingerprintCallback;
import com.dornemex.eas.eclite.ui.FilesSession;
import com.galvonex.networksdk.SdkConfig;
import com.melvenix.android.config.ServerConfig;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * A file served on 127.0.0.1 goes through prepare, download and finalize, and ends as the saved
 * file with the served bytes; a broken or paused download goes on from where it stopped; a large
 * file from the stand-in comes in segments by range.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private static final byte[] CONTENT = "resumable download content 0123456789".getBytes();

    /** The range start of each request the server answered (-1 without a Range header). */
    private static final List<Long> asked = new CopyOnWriteArrayList<>();
    /** Answers from this request on (counted from 1) send half the body and drop the connection. */
    private static volatile int breakFrom = Integer.MAX_VALUE;
    private static volatile int breakUntil = Integer.MAX_VALUE;
    /** The server answers every request with the whole content (200), as one without ranges does. */
    private static volatile boolean ignoreRange;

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
        asked.clear();
        breakFrom = Integer.MAX_VALUE;
        breakUntil = Integer.MAX_VALUE;
        ignoreRange = false;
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
        if (ignoreRange) {
            start = -1;
        }
        asked.add(start);
        int n = asked.size();
        boolean cut = n >= breakFrom && n <= breakUntil;
        OutputStream out = socket.getOutputStream();
        int from = start < 0 ? 0 : (int) start;
        int to = (int) end;
        String head = start < 0
                ? "HTTP/1.1 200 OK\r\nContent-Length: " + CONTENT.length + "\r\n"
                : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + CONTENT.length
                + "\r\nContent-Length: " + (to - from + 1) + "\r\n";
        out.write((head + "Connection: close\r\n\r\n").getBytes());
        out.write(CONTENT, from, cut ? (to - from + 1) / 2 : to - from + 1);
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

    private final AtomicInteger completed = new AtomicInteger(-1);
    private final AtomicReference<Integer> error = new AtomicReference<>();

    /** Starts the download of the url on a new worker; the result lands in completed or error. */
    private void download(String url, Map<String, String> headers) {
        download(url, headers, false);
    }

    private void download(String url, Map<String, String> headers, boolean resume) {
        worker = DownloadConfig.createWorker();
        DownloadTask.create().setUrl(url).setHeaders(headers).setResume(resume).setListener(new DownloadListener2() {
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
    }

    private void awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (completed.get() < 0 && error.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsFileThroughAllStages() throws Exception {
        download("http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin", null);
        awaitResult();

        assertEquals(null, error.get());
        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/file.bin");
        assertTrue(saved.exists());
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadsUnderALocaleWithADecimalComma() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            download("http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin", null);
            awaitResult();
        } finally {
            Locale.setDefault(before);
        }

        assertEquals(null, error.get());
        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
    }

    @Test
    public void aBrokenConnectionIsResumedFromWhereItStopped() throws Exception {
        // the first download answer (after the prepare request) breaks off half way
        breakFrom = 2;
        breakUntil = 2;
        download("http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin", null);
        awaitResult();

        assertEquals(null, error.get());
        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        assertEquals(Arrays.asList(0L, 0L, (long) CONTENT.length / 2), asked);
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/file.bin");
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPausedDownloadResumesFromItsTemporaryFile() throws Exception {
        // what a download cancelled half way leaves behind
        File temp = new File(System.getProperty("java.io.tmpdir"), "download/file.bin.tmp");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), Arrays.copyOf(CONTENT, CONTENT.length / 2));
        download("http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin", null, true);
        awaitResult();

        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        assertEquals(Arrays.asList(0L, (long) CONTENT.length / 2), asked);
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/file.bin");
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aPausedDownloadFromAServerWithoutRangesStartsOver() throws Exception {
        ignoreRange = true;
        File temp = new File(System.getProperty("java.io.tmpdir"), "download/file.bin.tmp");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), Arrays.copyOf(CONTENT, CONTENT.length / 2));
        download("http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin", null, true);
        awaitResult();

        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/file.bin");
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aConnectionThatKeepsBreakingFailsWithTheLibrarysError() throws Exception {
        breakFrom = 2;
        download("http://127.0.0.1:" + server.getLocalPort() + "/files/file.bin", null);
        awaitResult();

        assertEquals(-1, completed.get());
        // each cut answer is retried from where it stopped until the retries run out
        assertEquals(Integer.valueOf(ResultCodes.RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL), error.get());
        assertTrue(!new File(System.getProperty("java.io.tmpdir"), "download/file.bin").exists());
    }

    @Test
    public void aFileWithoutASavePathTakesTheServersDecodedName() throws Exception {
        StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/Budget 2027.xlsx");
        saved.delete();
        new File(saved.getPath() + ".tmp").delete();
        Map<String, String> headers = new HashMap<>();
        headers.put("openToken", SdkConfig.getInstance().getOpenToken());
        download(ServerConfig.host + "/docrest/doc/user/downloadfile?fileId=f4&networkId=10109", headers);
        awaitResult();

        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        assertArrayEquals("item,amount\nrent,1200\n".getBytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aLargeFileFromTheStandInComesInSegmentsJoinedIntoItsBytes() throws Exception {
        StubServer stub = StubServer.startFresh();
        FilesSession.logInAs("13800000001", "alice123");
        File saved = new File(System.getProperty("java.io.tmpdir"), "download/Site-survey.mp4");
        saved.delete();
        new File(saved.getPath() + ".tmp").delete();
        Map<String, String> headers = new HashMap<>();
        headers.put("openToken", SdkConfig.getInstance().getOpenToken());
        download(ServerConfig.host + "/docrest/doc/user/downloadfile?fileId=f3&networkId=10109", headers);
        awaitResult();

        assertEquals(null, error.get());
        assertEquals(ResultCodes.RESULT_SUCCESS, completed.get());
        byte[] expected = new byte[10485800];
        new Random(23).nextBytes(expected);
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
        int segments = 0;
        synchronized (stub.log) {
            for (String line : stub.log) {
                if (line.startsWith("range /docrest/doc/user/downloadfile f3 bytes=") && !line.endsWith("bytes=0-")) {
                    segments++;
                }
            }
        }
        assertTrue("segment requests: " + segments, segments > 1);
    }
}
