/*
 * Singleton that keeps one TCP link to the chosen cast device and sends it raw HTTP-style
 * requests. connectDevice drops any earlier link, stores the device and listener, and starts
 * background work. The socket itself is opened by initSocket, which sendRequest calls when no
 * stream exists or a send fails. Task classes such as PlayVideoTask and ServerInfoTask run on
 * ThreadPoolManager, build request text and pass it to sendRequest, reading the shared device,
 * session and sessionId fields. close tears the socket down but keeps the device, while release
 * also drops the singleton.
 */
package com.hpplay.link;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.hpplay.listener.ConnectListener;
import com.hpplay.listener.ResultCallback;
import com.hpplay.listener.TaskCallback;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.ThreadPoolManager;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.json.JSONObject;

public class LinkConnectControl {
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	DeviceInfo2 device;
	boolean connected = false;
	/**
	 * ReverseControl session that initSocket binds to the device; tasks create it on demand while
	 * it is still null.
	 */
	ReverseControl session;
	private static LinkConnectControl instance;
	private ResultCallback pendingListener;
	private ConnectListener connectCallback;
	private int lastState = -1;
	private int lastCode = -1;
	/**
	 * A new random UUID for every socket that initSocket opens; ServerInfoTask sends it in its
	 * session header.
	 */
	String sessionId;

    Context context;
    
    /**
     * Synchronized, so only one request and its reply use the socket at a time. The reply is a
     * single read of at most 1024 bytes. The unused buffer bytes stay zero and are removed by
     * trim(), so a read that returns nothing yields an empty string.
     */
    final synchronized String sendRequest(byte[] request) {
        String responseStr;
        byte[] buffer = new byte[1024];
        if (outputStream == null) {
            close();
            initSocket();
        }
        try {

            if (outputStream != null) {
                outputStream.write(request);
            }
            if (inputStream != null) {
                inputStream.read(buffer);
            }
            Logger.warn("HpplayLinkConnectControl", (outputStream == null) + "~~~read~~222~~~" + (inputStream == null));
        } catch (Exception e) {
            close();
            initSocket();
            try {

                if (outputStream != null) {
                    outputStream.write(request);
                }
                Logger.warn("HpplayLinkConnectControl", (outputStream == null) + "~~~read~~~~~Exception~~~~~~~~" + (inputStream == null));
                if (inputStream != null) {
                    inputStream.read(buffer);
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();

        }
        responseStr = new String(buffer).trim();
        // For this package name only, a reply that echoes the request text exactly is treated as
        // success.
        if ("com.hpplay.lebo".equals(StatisticUploader.packageName)) {
            if (new String(request).trim().equals(responseStr)) {
                return "200 OK";
            }

        }
        return responseStr;

    }

    private void queryServerInfo(TaskCallback callback, int id) {

        ThreadPoolManager.execute(new ServerInfoTask(this, callback, id));
    }

    private void initSocket() {
        try {
            // Nothing is opened unless there is a device whose port, taken from getProtocol(), is
            // positive.
            if (device != null && device.getProtocol() > 0) {
                sessionId = UUID.randomUUID().toString();
                Logger.warn("HpplayLinkConnectControl", "~~~~initSocket~~~~" + device.getProtocol());
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(device.getHost(), device.getProtocol());
                socket.connect(socketAddress, 5000);
                socket.setReuseAddress(true);
                socket.setSoTimeout(5 * 1000);
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                // Queues the server-info handshake on another thread; if initSocket was called
                // from sendRequest, that thread waits for this lock.
                queryServerInfo(null, 0);
                // An existing session has its old connection closed before it is bound to the new
                // device and session ID.
                if (session == null) {
                    session = ReverseControl.getInstance();
                } else {
                    session.closeConnection();
                }
                session.setCastDevice(device, sessionId, connectCallback);
                if (pendingListener != null) {
                    session.setCastCallback(pendingListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the JSON for the Mobile-Devices-Info header. The display fields need the context that
     * connectDevice stores: a 1080x1920 screen gives "1080*1920" for both size and resolution. If
     * a put fails, the fields added before it are kept.
     */
    final String buildDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("mac", SystemUtil.getMacAddress());
            object.put("ip", SystemUtil.getWifiIpAddress());
            object.put("device", android.os.Build.MODEL);
            object.put("product", android.os.Build.PRODUCT);

            object.put("linux", SystemUtil.getKernelVersion());
            object.put("bord", android.os.Build.BOARD);
            object.put("api", Build.VERSION.SDK_INT);
            object.put("build", android.os.Build.VERSION.RELEASE);
            if (context != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                object.put("size", dm.widthPixels + "*" + dm.heightPixels);
                object.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
                object.put("density", dm.densityDpi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Creates the shared instance lazily; after release() clears it, the next call builds a fresh
     * one.
     */
    public static synchronized LinkConnectControl getInstance() {
        if (instance == null) {
            instance = new LinkConnectControl();
        }
        return instance;
    }

    ConnectListener getConnectCallback() {
        return connectCallback;
    }

    public void connectDevice(Context context, final DeviceInfo2 device, ConnectListener listener) {
        Logger.warn("HpplayLinkConnectControl", "~~~~castConnectDevice~~~~");
        if (device != null) {
            connectCallback = null;
            // close() runs before this.context is updated, so its ReleaseTask reports only with a
            // context left by an earlier connect.
            close();
            connectCallback = listener;
            this.device = device;
            Logger.warn("HpplayLinkConnectControl", (this.device == null) + "~~~~castConnectDevice~~~~" + this.device.getProtocol());
            InitTask task = new InitTask(this, null, 0, context);
            ThreadPoolManager.execute(task);
            if (context != null) {
                this.context = context.getApplicationContext();
                // Devices on a non-APK channel below version 50 have their app list loaded.
                // Otherwise, for the matching host package, the handshake is queued now, which
                // opens the socket early.
                if (device.getChannel() != null && !device.getChannel().equals("APK") && device.getVersion() < 50) {
                    AppManager.getInstance().loadApkListAsync(this.context, this.device);
                } else if (SystemUtil.isHappyCastPackage(this.context)) {
                    queryServerInfo(null, 0);
                }
            }
        }
    }

    public void playVideo(TaskCallback callback, int id, String url, int position) {
        PlayVideoTask task = new PlayVideoTask(this, callback, id, url, position, callback, id);
        ThreadPoolManager.execute(task);
    }

    public void playMusic(TaskCallback callback, int id, String url, int position) {
        PlayMusicTask task = new PlayMusicTask(this, callback, id, url, position, callback, id);
        ThreadPoolManager.execute(task);
    }

    public boolean hasMusicPush() {
        if (device != null) {
            // True when the timestamp's low 32 bits need more than 7 binary digits. For example,
            // 200 gives "11001000" (8 digits, true), 100 gives "1100100" (7 digits, false), and
            // any negative value gives 32 digits.
            String times = Integer.toBinaryString((int) device.getTimestamp());
            Logger.warn("HpplayLinkConnectControl", "---isHasMusicPush---" + times);
            if (times != null && times.length() > 7) {
                return true;
            }
        }
        return false;
    }

    public void stopVideo(TaskCallback callback, int id) {
        StopVideoTask task = new StopVideoTask(this, callback, id);
        ThreadPoolManager.execute(task);
    }

    /**
     * Clears the pending listener, reports the session when a context is known, and closes the
     * socket, the streams and the session connection. The fields keep their objects, so the device
     * survives for a reconnect.
     */
    public void close() {
        pendingListener = null;
        Logger.debug("HpplayLinkConnectControl", "------closeHpplayLink------");
        if (context != null) {
            ReleaseTask task = new ReleaseTask(this, null, 0);
            ThreadPoolManager.execute(task);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (session != null) {
            session.closeConnection();
        }
    }

    /**
     * Full teardown: after closing, it drops the session, the device, both listeners and the
     * singleton itself.
     */
    public void release() {
        Logger.debug("HpplayLinkConnectControl", "------releaseLeReversed------");
        close();
        if (session != null) {
            session.release();
            session = null;
        }
        device = null;
        pendingListener = null;
        connectCallback = null;
        instance = null;
        cachedKey = null;

    }

    private String cachedKey;
}
