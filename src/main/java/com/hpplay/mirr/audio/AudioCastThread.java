/*
 * Streams audio to a remote device over one TCP socket on its own thread, using an RTSP session.
 * run connects, sends ANNOUNCE with an SDP body, then SETUP for audio and video, RECORD, and a
 * volume GET_PARAMETER and SET_PARAMETER. It then creates an AudioRecordThread aimed at the server
 * port from the audio SETUP reply. It sends OPTIONS every five seconds until stopCast sets the
 * stop flag or the peer closes. Teardown sends TEARDOWN, stops the recorder and closes the streams
 * and socket.
 */
package com.hpplay.mirr.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(16)
public class AudioCastThread extends Thread {
    private Context context;
    private String device_ip;
    private int device_port;
    private AudioRecordThread record_thread;
    /**
     * Atomic so a stopCast call from another thread is seen by the keep-alive loop in run.
     */
    private AtomicBoolean bStopped = new AtomicBoolean(false);

    /**
     * Only stores the target; nothing connects until the thread is started.
     */
    public AudioCastThread(Context context, String strIP, int iPort) {
        device_ip = strIP;
        device_port = iPort;
        this.context = context;
        Logger.info("AudioCast", "raop_device_ip=" + device_ip + ",raop_device_port=" + device_port);
    }

    /**
     * The loop in run checks the flag only once per iteration, after its five-second sleep, so the
     * session can take that long to send TEARDOWN.
     */
    public final void stopCast() {
        bStopped.set(true);
        if (record_thread != null) {
            record_thread.stopThread();
            record_thread = null;
        }
    }

    @Override
    public void run() {
        // No connection info means no Wi-Fi session, so the cast aborts before opening a socket.
        WifiInfo wifiInfo = ((WifiManager) this.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wifiInfo == null) {
            Logger.info("AudioCast", "Invalid Network State,Abort!!!");
            return;
        }
        Socket socket = new Socket();
        try {
            // A missing address or a non-positive port ends the thread before any connect attempt.
            if (device_ip == null || device_port <= 0) {
                return;
            }
            // Connect waits at most 5000 ms; a failure or timeout logs and ends the thread.
            socket.connect(new InetSocketAddress(device_ip, device_port), 5000);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.warn("AudioCast", "Connect RAOP Server Failed,Abort!!!");
            return;
        }
        String strMacStr = wifiInfo.getMacAddress().replace(":", "");
        String strLocalIP = SystemUtil.getWifiIpAddress();
        // Both streams wrap the same socket descriptor, so reads and writes share one connection.
        ParcelFileDescriptor socket2fd = ParcelFileDescriptor.fromSocket(socket);
        ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(socket2fd);
        FileOutputStream outputStream = new FileOutputStream(socket2fd.getFileDescriptor());
        // SDP body: RTP payload type 96 carries AAC at 44100 Hz with 2 channels; its length goes
        // into the ANNOUNCE Content-Length header.
        String strMsg = "v=0\r\n" +
                "o=AirTunes 41 0 IN IP4 " + strLocalIP + "\r\n" +
                "s=AirTunes\r\n" +
                "i=" + Build.MODEL + "\r\n" +
                "c=IN IP4 " + strLocalIP + "\r\n" +
                "t=0 0\r\n" +
                "m=audio 0 RTP/AVP 96\r\n" +
                "a=rtpmap:96 mpeg4-generic/44100/2\r\n" +
                "a=fmtp:96 mode=AAC-eld; constantDuration=480\r\n" +
                "a=min-latency:3750\r\n" +
                "a=max-latency:3750\r\n";
        // ANNOUNCE carries CSeq 0, and each later request uses the next sequence number.
        String strMsg2 = "ANNOUNCE rtsp://" + strLocalIP + "/11634020164747084845 RTSP/1.0\r\n" +
                "X-LeLink-Client-Name: " + Build.MODEL + "\r\n" +
                "CSeq: 0\r\n" +
                "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                "DACP-ID: 8A3D47D2C13675B8\r\n" +
                "Active-Remote: 2317505163\r\n" +
                "Content-Type: application/sdp\r\n" +
                "Content-Length: " + strMsg.length() + "\r\n" +
                "User-Agent: AirPlay/150.33\r\n" +
                "\r\n" +
                strMsg;
        try {
            outputStream.write(strMsg2.getBytes());
            byte[] bArr = new byte[4096];
            // One read of up to 4096 bytes is taken as the whole reply.
            inputStream.read(bArr);
            strMsg2 = new String(bArr);
            // A busy reply is broadcast as connectoccupy, which MessageReceiver answers by
            // stopping mirroring; the return still runs the finally cleanup.
            if (strMsg2.contains("Enough Bandwidth")) {
                SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.connectoccupy");
                return;
            }
            strMsg2 = "SETUP rtsp://" + strLocalIP + "/41/audio RTSP/1.0\r\n" +
                    "Transport: RTP/AVP/UDP;unicast;mode=screen;timing_port=49944;x-events;control_port=56986;redundant=2\r\n" +
                    "CSeq: 1\r\n" +
                    "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Content-Length: 0\r\n" +
                    "Active-Remote: 2317505163\r\n";
            // The audio SETUP is finished by appending User-Agent and the blank line that ends the
            // headers.
            strMsg = strMsg2 + "User-Agent: AirPlay/150.33\r\n" +
                    "\r\n";
            Logger.info("AudioCast", strMsg);
            outputStream.write(strMsg.getBytes());
            int read_count = inputStream.read(bArr);
            // A read of -1 means the peer closed, so the session ends here.
            if (read_count < 0) {
                socket.close();
                outputStream.close();
                inputStream.close();
                return;
            }
            strMsg2 = "";
            // A read of 0 leaves the reply empty; the header search below then finds no end and
            // substring throws, which the outer catch handles.
            if (read_count > 0) {
                strMsg2 = new String(bArr, 0, read_count);
                Logger.info("AudioCast", "SETUP audio = \r\n" + strMsg2);
            }
            // Keeps only the header block, up to the first blank line.
            strMsg = strMsg2.substring(0, strMsg2.indexOf("\r\n\r\n"));
            RtspResponse rtspResponse = new RtspResponse();
            int iServerPort;
            rtspResponse.parse(strMsg, null, strMsg.length());
            rtspResponse.getHeader("Transport");
            Pattern port_pattern = Pattern.compile(";control_port=(\\d+)");
            port_pattern.matcher(strMsg);
            Pattern timing_pattern = Pattern.compile(";timing_port=(\\d+)");
            iServerPort = 0;
            // A Transport header containing ";server_port=7000" gives iServerPort 7000; with no
            // match it stays 0.
            Matcher matcher = Pattern.compile(";server_port=(\\d+)").matcher(strMsg);
            if (matcher.find()) {
                iServerPort = Integer.valueOf(matcher.group(1)).intValue();
            }
            Pattern mode_pattern = Pattern.compile(";mode=(\\w+)");
            // Second SETUP, CSeq 2, for the video stream over TCP in record mode.
            strMsg2 = "SETUP rtsp://" + strLocalIP + "/41/video RTSP/1.0\r\n" +
                    "Transport: RTP/AVP/TCP;unicast;mode=record\r\n" +
                    "CSeq: 2\r\n" +
                    "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Content-Length: 0\r\n" +
                    "Active-Remote: 2317505163\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" +
                    "\r\n";
            outputStream.write(strMsg2.getBytes());
            read_count = inputStream.read(bArr);
            if (read_count < 0) {
                socket.close();
                outputStream.close();
                inputStream.close();
                return;
            }
            // RECORD, CSeq 3, starts playback from position 0.
            strMsg2 = "RECORD rtsp://" + strLocalIP + "/41 RTSP/1.0\r\n" +
                    "Range: npt=0-\r\n" +
                    "RTP-Info: seq=1920;rtptime=0\r\n" +
                    "CSeq: 3\r\n" +
                    "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                    "Content-Length: 0\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Active-Remote: 2317505163\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" +
                    "\r\n";
            outputStream.write(strMsg2.getBytes());
            read_count = inputStream.read(bArr);
            if (read_count < 0) {
                socket.close();
                outputStream.close();
                inputStream.close();
                return;
            }
            // The body "volume\r\n" is 8 bytes, matching its Content-Length.
            strMsg2 = "GET_PARAMETER rtsp://" + strLocalIP + "/41 RTSP/1.0\r\n" +
                    "CSeq: 4\r\n" +
                    "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Active-Remote: 2317505163\r\n" +
                    "Content-Type: text/parameters\r\n" +
                    "Content-Length: 8\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" +
                    "\r\n" +
                    "volume\r\n";
            outputStream.write(strMsg2.getBytes());
            int read_count2 = inputStream.read(bArr);
            Logger.info("AudioCast", "GET_PARAMETER = " + new String(bArr, 0, read_count2));
            // Sequence numbers continue from 5 here and rise by one for each keep-alive and the
            // final TEARDOWN.
            int cseq_count = 5;
            // The body "volume: -3.000000\r\n" is 19 bytes, matching its Content-Length.
            strMsg2 = "SET_PARAMETER rtsp://" + strLocalIP + "/41 RTSP/1.0\r\n" +
                    "CSeq: " + cseq_count + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Active-Remote: 2317505163\r\n" +
                    "Content-Type: text/parameters\r\n" +
                    "Content-Length: 19\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" +
                    "\r\n" +
                    "volume: -3.000000\r\n";
            outputStream.write(strMsg2.getBytes());
            if (read_count2 < 0) {
                socket.close();
                outputStream.close();
                inputStream.close();
                return;
            }
            inputStream.read(bArr);
            // The recorder sends to the server port parsed from the audio SETUP reply.
            record_thread = new AudioRecordThread(iServerPort, device_ip);/*初始化录音线程*/
            Logger.info("AudioCast", "new AudioRecordThread");
            // Keep-alive loop: every five seconds it sends OPTIONS and waits for a reply, e.g.
            // CSeq 6, then 7, and so on.
            while (true) {
                if (bStopped.get()) {
                    break;
                }
                cseq_count++;
                strMsg2 = "OPTIONS * RTSP/1.0\r\n" +
                        "CSeq: " + cseq_count + "\r\n" +
                        "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                        "DACP-ID: 428478D9B51725D0\r\n" +
                        "Active-Remote: 1587471110\r\n" +
                        "Content-Length: 0\r\n" +
                        "User-Agent: AirPlay/150.33\r\n" +
                        "\r\n";
                outputStream.write(strMsg2.getBytes());
                // End of stream from the peer ends the session without waiting for stopCast.
                if (inputStream.read(bArr) == -1) {
                    Logger.info("AudioCast", "Session End");
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            cseq_count++;
            // TEARDOWN is sent whether the loop ended by stopCast, peer close or interrupt.
            strMsg2 = "TEARDOWN rtsp://" + strLocalIP + "/41 RTSP/1.0\r\n" +
                    "CSeq: " + cseq_count + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + strMacStr + "\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" +
                    "\r\n";
            outputStream.write(strMsg2.getBytes());
            inputStream.read(bArr);
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            // The field is cleared before the recorder is stopped, so a later stopCast finds null
            // and does not stop it again.
            AudioRecordThread recordThread = record_thread;
            if (recordThread != null) {
                record_thread = null;
                recordThread.stopThread();
            }
            // Each close is tried separately and its error only logged, so one failure does not
            // keep the others open.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    Logger.debug("AudioCast", e4.toString());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e5) {
                    Logger.debug("AudioCast", e5.toString());
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e6) {
                    Logger.debug("AudioCast", e6.toString());
                }
            }
        }
    }
}
