/*
 * Singleton holding one TCP link to a cast receiver and the callbacks fed by its events.
 * setCastDevice and setCastCallback store their values and, when no stream is open or state is not
 * 1, queue a task that closes the old socket and calls connect(). connect() opens a socket to the
 * device host on the port given by getProtocol(), sends an upgrade request and reads one reply,
 * then hands a scrub request to ReverseEventReader, which writes it and keeps reading events on
 * its own thread. State 1 means open and -1 means closed.
 */
package com.hpplay.link;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.listener.ConnectListener;
import com.hpplay.listener.ResultCallback;
import com.hpplay.listener.SimpleCallback;
import com.hpplay.thread.ThreadPoolManager;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseControl {
    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance builds a fresh
     * object with default fields.
     */
    private static ReverseControl instance;
    private Socket socket;
    InputStream inputStream;
    OutputStream outputStream;
    /**
     * ReverseEventReader passes the parsed dict body of each accepted /event message to this
     * callback.
     */
    ResultCallback castCallback;
    /**
     * ReverseEventReader passes the body after the header block of TransportData messages to this
     * listener.
     */
    SimpleCallback transportListener;
    /**
     * Told of connect, failure, disconnect and timeout; when it is null, connect and disconnect
     * are announced by broadcast instead.
     */
    ConnectListener deviceListener;
    private DeviceInfo2 castDevice;
    /**
     * Static so ReverseEventReader can match it: /event messages that carry urlID are passed on
     * only when they contain this value.
     */
    static String playSession;
    /**
     * Sent as the session header on the upgrade request, the scrub request and every heartbeat
     * reply.
     */
    String sessionId;
    /**
     * Set to 1 while the link is in use and to -1 by closeConnection; the event loop keeps running
     * only while it is above 0.
     */
    int state = -1;
    /**
     * Becomes true once the event reader has written its request; closeConnection sets it back to
     * false.
     */
    boolean connected;

    /**
     * Builds the scrub request body from fixed values: source "7", para "ReturnCode", para_type
     * "int" and para_value "0", all stored as strings.
     */
    private String buildReturnCodeJson(String source, String para, String paraType, String paraValue) {
        JSONObject json = new JSONObject();

        try {
            json.put("source", "7");
            json.put("para", "ReturnCode");
            json.put("para_type", "int");
            json.put("para_value", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Does one write and then at most one read into a fixed 2048-byte buffer. A longer reply stays
     * in the stream, and unfilled bytes stay zero. On IOException it closes the connection and
     * throws an unchecked exception so the calling connect() handles the failure.
     */
    private byte[] sendAndReceive(byte[] data) {
        byte[] response = new byte[2048];

        try {
            if (this.outputStream != null) {
                this.outputStream.write(data);
            }

            if (this.inputStream != null) {
                this.inputStream.read(response);
            }
        } catch (IOException e) {
            Logger.warn("HpplayLinkReversedControl", "----sendData---IOException---");
            this.closeConnection();
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        return response;
    }

    /**
     * Reading runs on a pool thread so connect() can return while events keep coming; the reader,
     * not this method, writes the request.
     */
    private void startEventLoop(StringBuffer request) {
        ThreadPoolManager.execute(new ReverseEventReader(this, null, 0, request));
    }

    //处理happycast push连接请求
    final synchronized void connect() {
        try {
            // A socket is opened only when there is a device, its getProtocol() value (used as the
            // port) is at least 1 and no stream is open, so calling this on a live link does
            // nothing.
            if (castDevice != null && castDevice.getProtocol() >= 1 && this.outputStream == null) {
                Logger.debug("HpplayLinkReversedControl", "" + castDevice.getProtocol() + "~~~~~~initSocket~~~~~~~" + (this.outputStream == null));
                Logger.debug("HpplayLinkReversedControl", "~~~~~~initSocket~~~~~~111~" + castDevice.getProtocol());
                this.socket = new Socket();
                // Connecting waits at most 5000 ms; a timeout or refusal goes to the single retry
                // in the catch block.
                this.socket.connect(new InetSocketAddress(this.castDevice.getHost(), this.castDevice.getProtocol()), 5000);
                this.socket.setReuseAddress(true);
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                Logger.debug("HpplayLinkReversedControl", "~~~~~~initSocket~~~~~~222~" + castDevice.getProtocol());
                // The upgrade is written and one reply is read on this thread before the scrub
                // request is queued for the event reader.
                this.sendReverseUpgrade();
                this.sendScrubRequest();
                // onConnected fires as soon as the reader is queued, not after the reader has
                // written its request.
                if (this.deviceListener != null) {
                    this.deviceListener.onConnected();
                } else {
                    SystemUtil.sendBroadcast2("com.hpplay.happycast.connect");
                }
            }

        } catch (Exception e) {
            // Partly opened streams and the socket are closed and state is set to -1 before the
            // retry.
            this.closeConnection();
            // one retry after the first connection attempt failed
            try {
                Logger.debug("HpplayLinkReversedControl", "~~~~~~initSocket~ IOException~~~~~~");
                if (this.castDevice == null || this.castDevice.getProtocol() < 1) {
                    return;
                }

                this.socket = new Socket();
                this.socket.connect(new InetSocketAddress(this.castDevice.getHost(), this.castDevice.getProtocol()), 5000);
                this.socket.setReuseAddress(true);
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                // Unlike the first attempt, the retry sets state 1 itself and reports neither
                // onConnected nor a broadcast on success.
                this.state = 1;
                this.sendReverseUpgrade();
                this.sendScrubRequest();
            } catch (Exception retryError) {
                // Only a failed retry reports onConnectFailed; with no listener, the failure is
                // only printed.
                if (this.deviceListener != null) {
                    this.deviceListener.onConnectFailed();
                }
                retryError.printStackTrace();
            }

            e.printStackTrace();
        }
    }

    private void sendScrubRequest() {
        StringBuffer buffer = new StringBuffer();
        String body = this.buildReturnCodeJson(null, null, null, null);
        buffer.append("GET /app_scrub HTTP/1.1\r\n");
        buffer.append("User-Agent: HappyCast3,1\r\n");
        buffer.append("X-LeLink-Session-ID: " + this.sessionId + "\r\n");
        buffer.append("Content-Length: " + body.length() + "\r\n");
        buffer.append("\r\n");
        buffer.append(body);
        Logger.debug("HpplayLinkReversedControl", buffer.toString());
        this.startEventLoop(buffer);
    }

    /**
     * Synchronized, so two threads calling this at once cannot each create their own instance.
     */
    public synchronized static ReverseControl getInstance() {
        return instance == null ? (instance = new ReverseControl()) : instance;
    }

    /**
     * Sends the upgrade request with an empty body and returns the raw 2048-byte reply, which
     * connect() does not inspect.
     */
    private byte[] sendReverseUpgrade() {
        StringBuffer request = new StringBuffer();
        request.append("POST /reverse HTTP/1.1\r\n").append("Upgrade: PTTH/1.0\r\n").append("Connection: Upgrade\r\n").append("X-LeLink-Purpose: event\r\n").append("Content-Length: 0\r\n").append("User-Agent: HappyCast3,1\r\n");
        // A null sessionId is appended as the text "null".
        request.append("X-LeLink-Session-ID: ").append(this.sessionId).append("\r\n");
        request.append("\r\n");
        return this.sendAndReceive(request.toString().getBytes());
    }

    //投屏线程，接受大屏回调
    public void setCastDevice(DeviceInfo2 device, String sessionId, ConnectListener listener) {
        // Stores the device, session and listener, then queues a reconnect when no stream is open
        // or state is not 1; with an open stream and state 1, only these values change and the
        // current socket is kept.
        this.sessionId = sessionId;
        this.castDevice = device;
        deviceListener = null;
        this.deviceListener = listener;
        if (this.outputStream == null) {
            Logger.debug("HpplayLinkReversedControl~~~~~~~~setCastDevice~~~~~", "~~~~~~111111111~~~~~~~");
            ThreadPoolManager.execute(new ReconnectTask(this, null, 0));
        } else if(state != 1){
            Logger.debug("HpplayLinkReversedControl~~~~~~~~setCastDevice~~~~~", "~~~~~~111111111~~~~~~~");
            ThreadPoolManager.execute(new ReconnectTask(this, null, 0));
        }
    }

    //设置连接回调监听
    public void setCastCallback(ResultCallback callback) {
        // Uses the same reconnect rule as setCastDevice, but queues DeviceConnectTask, which
        // closes and reconnects the same way.
        Logger.debug("HpplayLinkReversedControl", (this.outputStream != null) + "~~~~~~initSocket~~~~~~~" + this.state);
        this.castCallback = callback;
        if (this.outputStream == null) {
            Logger.debug("HpplayLinkReversedControl~~~~~~~~castDeviceCallback~~~~~", "~~~~~~111111111~~~~~~~");
            ThreadPoolManager.execute(new DeviceConnectTask(this, null, 0));
        } else if(state != 1){
            Logger.debug("HpplayLinkReversedControl~~~~~~~~castDeviceCallback~~~~~", "~~~~~~111111111~~~~~~~");
            ThreadPoolManager.execute(new DeviceConnectTask(this, null, 0));
        }
    }

    public void setPlaySession(String session) {
        playSession = session;
        Logger.warn("HpplayLinkReversedControl", "playSession----" + session);
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void closeConnection() {
        try {
            // State and connected are cleared first, so the event loop, which checks state > 0,
            // stops on its next pass.
            this.state = -1;
            this.connected = false;
            Logger.debug("HpplayLinkReversedControl", "~~~~~~colseLeReversed~~~~~~~");
            if (this.outputStream != null) {
                Logger.debug("HpplayLinkReversedControl", "~~~~~~colseLeReversed~~~111~~~~");

                try {
                    this.outputStream.close();
                    // connect() and both setters check outputStream == null to decide whether a
                    // new socket is needed.
                    this.outputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (this.socket != null) {
                try {
                    this.socket.close();
                    this.socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Closes the link, drops the callbacks and clears the singleton; the static playSession is
        // left as it is.
        Logger.debug("HpplayLinkReversedControl", "~~~~~~releaseLeReversed~~~~~~~");
        this.closeConnection();
        this.castCallback = null;
        this.deviceListener = null;
        instance = null;
    }
}
