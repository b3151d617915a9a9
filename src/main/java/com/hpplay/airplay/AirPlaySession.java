/*
 * Controls playback on a remote device over one TCP socket carrying HTTP-style requests, and uses
 * state broadcasts to drive a one-second progress poll. The constructor creates a random session
 * ID, starts a local SimpleWebServer and registers a StateReceiver; that receiver starts or
 * resumes polling on "playing" and stops the reverse channel on stop, error or end. Polling runs
 * on a ProgressThread: each message 222 calls queryProgress, which sends a scrub request, parses
 * duration and position from the reply and rebroadcasts them. The socket, its descriptor and its
 * streams are shared by all requests and rebuilt by connect when missing. release unregisters the
 * receiver, stops playback and closes the connection.
 */
package com.hpplay.airplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import fi.iki.elonen.SimpleWebServer;
import com.hpplay.link.LinkManager;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AirPlaySession {
    /**
     * Media length in milliseconds as last parsed by queryProgress; reset to 0 on stop or when a
     * value fails to parse.
     */
    public int duration = 0;
    /**
     * Registered in the constructor and unregistered by release; null whenever nothing is
     * registered.
     */
    protected BroadcastReceiver stateReceiver = null;
    /**
     * Bound to the ProgressThread's looper; replaced each time startProgressThread runs.
     */
    Handler progressHandler;

    /**
     * One connection to the device's stream port. The descriptor and both streams wrap this
     * socket, so connect creates them together and disconnect clears them together.
     */
    private Socket socket = null;
    private ParcelFileDescriptor socketPfd;
    private FileDescriptor socketFd;
    private ParcelFileDescriptor.AutoCloseInputStream socketIn;
    private FileOutputStream socketOut;
    /**
     * Playback position in milliseconds from the last scrub reply.
     */
    private int position = 0;
    private int pendingCount = 0;
    /**
     * Random UUID sent in the session-ID header of every request; initialSessionId keeps the value
     * assigned at construction.
     */
    private String sessionId = "";
    private String initialSessionId = "";
    private DeviceInfo2 deviceInfo;
    /**
     * When true, the poll stops rescheduling itself. Pause and stop set it, and the playing
     * broadcast clears it.
     */
    boolean progressPaused = false;
    /**
     * Set by StateReceiver when the reverse-channel handshake broadcast arrives.
     */
    boolean reverseOk = false;
    ProgressThread progressThread = null;
    private ReverseChannelThread reverseThread = null;
    private int airplayType;
    private int state = -1;

    private String lastMessage = null;

    private boolean active = false;

    public AirPlaySession(DeviceInfo2 info) {
        this.deviceInfo = info;
        this.sessionId = UUID.randomUUID().toString();
        this.initialSessionId = this.sessionId;
        startHttpServer();

        // Clears the shared pending name so a new session starts without one; sendStop clears it
        // as well.
        SystemUtil.pendingName = null;

        try {
            if (stateReceiver != null) {
                LinkManager.getInstance().getContext().unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stateReceiver = new StateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hpplaysdk.happycast.airplayreverseok");
        filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
        filter.addAction("com.hpplaysdk.happycast.airplaystopped");
        filter.addAction("com.hpplaysdk.happycast.airplayerror");
        filter.addAction("com.hpplaysdk.happycast.airplayended");
        filter.addAction("com.hpplaysdk.happycast.airplayplaying");
        filter.addAction("com.hpplaysdk.happycast.airplaypaused");
        // With no context, no receiver is registered, so state broadcasts never reach this
        // session.
        Context context = LinkManager.getInstance().getContext();
        if (context != null) {
            // From TIRAMISU on, the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(stateReceiver, filter);
            }
        }
    }

    /**
     * Serves the absolute form of the working directory on port 8080. A null hostname makes the
     * server listen on every address. A start failure is only printed.
     */
    private void startHttpServer() {
        String hostname = null;
        int port = 8080;
        List<File> wwwroot = new ArrayList<File>();
        boolean quiet = false;
        if (wwwroot.isEmpty()) {
            wwwroot.add(new File(".").getAbsoluteFile());
        }
        SimpleWebServer server = new SimpleWebServer(hostname, port, wwwroot, quiet, null);
        try {
            server.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("photocast", "--Server started---");

    }

    /**
     * Lazily opens the socket and the poll thread; synchronized so concurrent callers don't create
     * two of either.
     */
    private synchronized void ensureConnected() {
        if (this.socket == null)
            connect();
        if (this.progressThread == null)
            startProgressThread();
    }

    /**
     * The thread is started before getLooper is called, because HandlerThread.getLooper waits
     * until the looper exists, so the handler is bound to a live queue.
     */
    final synchronized void startProgressThread() {
        if (this.progressThread == null) {
            this.progressThread = new ProgressThread("Progressthread");
            this.progressThread.start();
        }
        this.progressHandler = new Handler(progressThread.getLooper(), progressThread);
    }

    /**
     * Always tears down the current connection first, then connects to the device host and stream
     * port with a 5-second timeout. Reads go through an auto-closing stream on a
     * ParcelFileDescriptor made from the socket; writes go through a FileOutputStream on the same
     * descriptor. Any failure is printed and leaves socketOut null, which callers test to decide
     * whether to reconnect.
     */
    private void connect() {
        disconnect();
        if (deviceInfo != null)
            try {
                this.socket = new Socket();
                Logger.debug("photocast", "connect: " + deviceInfo.getHost() + "-------------" + deviceInfo.getStreamPort());
                this.socket.connect(new InetSocketAddress(deviceInfo.getHost(), deviceInfo.getStreamPort()), 5000);
                // 从套接字创建 ParcelFileDescriptor
                this.socketPfd = ParcelFileDescriptor.fromSocket(this.socket);
                this.socketIn = new ParcelFileDescriptor.AutoCloseInputStream(this.socketPfd);
                this.socketFd = this.socketPfd.getFileDescriptor();
                this.socketOut = new FileOutputStream(this.socketFd);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns true only when every step completes. An IOException from closing the socket or the
     * output stream is printed and returns false, and the fields after the failing step keep their
     * values.
     */
    private boolean disconnect() {
        Logger.debug("photocast", "---------disconnect-----------");
        boolean back = false;
        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.socketIn != null) {
                this.socketIn = null;
            }
            if (this.socketPfd != null) {
                this.socketPfd = null;
            }
            if (this.socketFd != null) {
                this.socketFd = null;
            }
            if (this.socketOut != null) {
                this.socketOut.close();
                this.socketOut = null;
            }
            back = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return back;
    }


    /**
     * Unregister errors, such as a receiver already removed or a null context, are caught, so
     * playback is still stopped and the result comes only from disconnect.
     */
    public boolean release() {
        try {
            if (stateReceiver != null) {
                LinkManager.getInstance().getContext().unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopPlayback();
        return disconnect();

    }

    /**
     * A HandlerThread that also serves as the Callback for progressHandler, so message 222 runs
     * queryProgress on this thread rather than the sender's. Creating one clears progressPaused so
     * the first poll is not skipped.
     */
    public class ProgressThread extends HandlerThread implements Handler.Callback {
        public ProgressThread(String name) {
            super(name);
            progressPaused = false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // periodic progress poll, repeated every second while not paused
                case 222:
                    // When paused, the message is dropped without being rescheduled, which ends
                    // the loop until a playing broadcast posts 222 again.
                    if (!progressPaused) {
                        queryProgress();
                        progressHandler.sendEmptyMessageDelayed(222, 1000);
                    }
                    break;
            }
            return true;
        }

    }

    /**
     * Sends a scrub request and does one read of up to 2048 bytes, so a reply split across reads
     * is parsed only from its first part. In a line holding both "duration:" and "position:",
     * position comes after the last colon and duration from the text before "position". Each value
     * is cast to whole seconds before multiplying: "duration: 120.5 position: 30.9" gives position
     * 30000 and duration 120000. Every line, matched or not, is parsed for duration, so the value
     * kept comes from the last line of the reply.
     */
    public void queryProgress() {
        // If reconnecting fails, socketOut stays null and nothing is sent.
        if (this.socketOut == null) {
            connect();
        }

        byte[] lReadBuf = new byte[2048];
        int len;
        String command = "GET /scrub" + " HTTP/1.1" + "\r\n" +
                "Content-Type: text/x-LeLink-plist+xml" + "\r\n" +
                "Content-Length: 0" + "\r\n" +
                "DeviceType: Android" + "\r\n" +
                "User-Agent: MediaControl/1.0" + "\r\n" +
                "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";

        try {
            if (socketOut != null) {
                socketOut.write(command.getBytes());
                socketOut.flush();

                len = socketIn.read(lReadBuf);
                if (len != -1) {
                    String content = new String(lReadBuf, 0, len);
                    String[] slist = content.split("\r\n");
                    for (int i = 0; i < slist.length; i++) {
                        String s = slist[i];
                        if ((s.contains("duration:")) && (s.contains("position:"))) {
                            s = s.substring(s.lastIndexOf(":") + 1).trim();
                            try {
                                position = ((int) Float.parseFloat(s)) * 1000;
                            } catch (Exception e) {
                                position = 0;
                            }
                            s = slist[i].substring(0, slist[i].lastIndexOf("position"));
                        }
                        s = s.substring(s.lastIndexOf(":") + 1).trim();
                        try {
                            duration = ((int) Float.parseFloat(s)) * 1000;
                        } catch (Exception e) {
                            duration = 0;
                        }
                    }

                    // Both values are broadcast in milliseconds, with position carried in the
                    // option extra.
                    Intent intent = new Intent("com.hpplaysdk.happycast.airplaysrub");

                    intent.putExtra("com.hpplaysdk.happycast.airplaytype", airplayType);
                    intent.putExtra("com.hpplaysdk.happycast.duration", duration);
                    intent.putExtra("com.hpplaysdk.happycast.option", position);
                    if (LinkManager.getInstance().getContext() != null)
                        LinkManager.getInstance().getContext().sendBroadcast(intent);

                    Logger.info("photocast", "type=" + airplayType + ",postion=" + position + ",duraction=" + duration);
                }
            }
        } catch (Exception e) {
            // Any write, read or parse failure drops the connection, so the next poll reconnects
            // through the null socketOut check.
            disconnect();
            e.printStackTrace();
        }
    }

    /**
     * Writes a stop request, reads no reply, and waits 100 ms after flushing. Returns true only if
     * the write and the wait complete. A null socketOut raises an exception that is caught, giving
     * false. Duration, position and the pending name are reset either way.
     */
    public boolean sendStop() {

        ensureConnected();
        // ensureConnected skips connect whenever a socket object exists, so this check covers a
        // socket whose streams were never created.
        if (this.socketOut == null)
            connect();

        String command = "POST /stop HTTP/1.1\r\n" +
                "Content-Length: 0" + "\r\n" +
                "DeviceType: Android" + "\r\n" +
                "User-Agent: MediaControl/1.0" + "\r\n" +
                "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";

        boolean back = false;
        try {
            socketOut.write(command.getBytes());
            socketOut.flush();
            Thread.sleep(100L);
            Logger.info("photocast", "airplayStop");
            back = true;
        } catch (Exception e) {
            // failure is reported through the return value
        }
        SystemUtil.pendingName = null;
        this.duration = 0;
        this.position = 0;
        return back;
    }


    /**
     * Sets the pause flag first so a poll already running won't reschedule, then quits the poll
     * thread. progressThread keeps its reference after quitting.
     */
    public void stopPlayback() {
        this.progressPaused = true;
        if (this.progressThread != null) {
            this.duration = 0;
            this.position = 0;
            this.progressThread.quit();
        }
        stopReverse();
    }

    /**
     * The reverse thread ends at its next loop check. The field is nulled, so repeated calls do
     * nothing.
     */
    public void stopReverse() {
        this.progressPaused = true;
        if (this.reverseThread != null) {
            this.reverseThread.requestStop();
            this.reverseThread = null;
        }
    }
}
