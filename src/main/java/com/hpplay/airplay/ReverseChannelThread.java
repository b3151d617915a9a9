/*
 * A thread that runs the event side of a session: it sends one upgrade request on its connection,
 * then reads event requests the device pushes and turns their state keywords into app broadcasts.
 * run sends the handshake, then passes each chunk it reads to processReverse until a stop is
 * requested, the stream ends or an I/O error occurs. It then closes the input, the output and the
 * socket. processReverse rebuilds an event whose body spans several reads by comparing the
 * gathered body length with Content-Length. It answers each complete event with 200 OK and maps
 * the first keyword found to a broadcast carrying notifyFlag.
 */
package com.hpplay.airplay;

import android.os.ParcelFileDescriptor;

import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReverseChannelThread extends Thread {
    private ParcelFileDescriptor.AutoCloseInputStream reverseIn;
    private FileOutputStream reverseOut;
    private Socket reverseSocket;
    /**
     * Checked only before each read, so a thread blocked in read leaves after the next chunk
     * arrives or the stream ends.
     */
    private boolean stopRequested;
    /**
     * Reassembly state for one event: its headers, the body gathered so far, the declared
     * Content-Length, and whether it is complete. All four are reset once an event completes.
     */
    private String pendingEvent;
    private String pendingBody;
    private int expectedLength;
    private boolean eventComplete;
    private String sessionId;
    /**
     * Passed as the extra of every state broadcast.
     */
    private int notifyFlag;

    /**
     * A chunk starting with "POST /event" begins a new event: the head is split off at the first
     * blank line, and Content-Length is read from the first header line starting with that name.
     * Later chunks are appended until the body length matches exactly; for example, Content-Length
     * 300 with 200 characters in the first chunk completes on a following 100-character chunk.
     * Keywords are matched on every call, against the full body once the event is complete and
     * against the raw chunk otherwise.
     */
    private void processReverse(String content) {
        Logger.debug("~~~~~~~~~~~~~~~~~", "----------processReverse---------------" + content);
        String scontent = content;
        if (!("").equals(content) && !eventComplete) {
            if (content.startsWith("POST /event")) {
                int npos = content.indexOf("\r\n\r\n");
                // With no blank line, or one at index 0, the chunk is ignored entirely, including
                // keyword matching.
                if (npos <= 0)
                    return;
                pendingEvent = content.substring(0, npos);
                pendingBody = content.substring(npos + 4);
                expectedLength = 0;
                String[] sevent = pendingEvent.split("\r\n");
                for (int i = 0; i < sevent.length; i++) {
                    String s = sevent[i];
                    Logger.info("ReverseAirPlayThread", i + ":" + s);
                    if (s.startsWith("Content-Length")) {
                        s = s.substring(s.indexOf(":") + 1);
                        // A non-numeric value throws NumberFormatException outside this method's
                        // try, and run's general catch lets the loop go on to the next read.
                        expectedLength = Integer.parseInt(s.trim());
                        break;
                    }
                }
                if (expectedLength == pendingBody.length()) {
                    eventComplete = true;
                    sendReplyOk();
                    scontent = pendingBody;
                }
            } else {
                // A continuation chunk is appended to the body gathered since the last "POST
                // /event".
                String spendingBody = pendingBody + content;
                pendingBody = spendingBody;
                if (spendingBody.length() == expectedLength) {
                    eventComplete = true;
                    sendReplyOk();
                    scontent = spendingBody;
                }
            }
        }
        scontent.length();
        Logger.info("ReverseAirPlayThread", "scontent=" + scontent);
        try {
            String sstate = "";
            // The order sets priority: a body containing both "playing" and "paused" is reported
            // as playing, and "error" is checked last.
            if (scontent.contains("playing"))
                sstate = "playing";
            else if (scontent.contains("loading"))
                sstate = "loading";
            else if (scontent.contains("stopped"))
                sstate = "stopped";
            else if (scontent.contains("paused"))
                sstate = "paused";
            else if (scontent.contains("itemPlayedToEnd"))
                sstate = "ended";
            else if (scontent.contains("error"))
                sstate = "error";
            if (!"".equalsIgnoreCase(sstate)) {
                Logger.info("ReverseAirPlayThread", "sstate=" + sstate);
                if (sstate.equalsIgnoreCase("stopped"))
                    SystemUtil.sendBroadcastWithExtra("com.hpplaysdk.happycast.airplaystopped", this.notifyFlag);
                else if (sstate.equalsIgnoreCase("loading"))
                    SystemUtil.sendBroadcastWithExtra("com.hpplaysdk.happycast.airplayloading", this.notifyFlag);
                else if (sstate.equalsIgnoreCase("playing"))
                    SystemUtil.sendBroadcastWithExtra("com.hpplaysdk.happycast.airplayplaying", this.notifyFlag);
                else if (sstate.equalsIgnoreCase("paused"))
                    SystemUtil.sendBroadcastWithExtra("com.hpplaysdk.happycast.airplaypaused", this.notifyFlag);
                else if (sstate.equalsIgnoreCase("ended"))
                    SystemUtil.sendBroadcastWithExtra("com.hpplaysdk.happycast.airplayended", this.notifyFlag);
                else if (sstate.equalsIgnoreCase("error"))
                    SystemUtil.sendBroadcastWithExtra("com.hpplaysdk.happycast.airplayerror", this.notifyFlag);
            }
            // Reset only after a complete event; while eventComplete is true, reassembly is
            // skipped, so this returns the parser to its starting state for the next event.
            if (eventComplete) {
                pendingEvent = "";
                pendingBody = "";
                expectedLength = 0;
                eventComplete = false;
            }
        } catch (Exception e) {
            Logger.warn("ReverseAirPlayThread", e.toString());
        }
    }

    /**
     * Sends the upgrade request that turns this connection into a channel the device pushes events
     * on, then does one read of up to 2048 bytes. Any reply triggers the reverse-ok broadcast,
     * which StateReceiver turns into reverseOk = true. End of stream returns without broadcasting.
     */
    private void sendReverse() {
        byte[] buffer = new byte[2048];

        String reverse = "POST /reverse" + " HTTP/1.1" + "\r\n" +
                "Upgrade: PTTH/1.0" + "\r\n" +
                "Connection: Upgrade" + "\r\n" +
                "X-LeLink-Purpose: event" + "\r\n" +
                "Content-Length: 0" + "\r\n" +
                "User-Agent: MediaControl/1.0" + "\r\n" +
                "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";

        Logger.debug("ReverseAirPlayThread", "----------sendReverse---------------" + reverse);

        try {
            this.reverseOut.write(reverse.getBytes());
            this.reverseOut.flush();
            int n = this.reverseIn.read(buffer);
            if (n < 0) {
                return;
            }
            String reply = new String(buffer, 0, n);
            if (reply != null) {
                SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.airplayreverseok");
            }
            Logger.debug("ReverseAirPlayThread", sessionId + "----------sendReverse----------111-----" + reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges a complete event with an empty 200 OK. Locale.US keeps the day and month names
     * in the Date header in English whatever the device language.
     */
    private void sendReplyOk() {
        String resp = "HTTP/1.1 200 OK\r\n" +
                "Date: " + new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).format(new Date()) + "\r\n" +
                "Content-Length: 0" + "\r\n\r\n";
        try {
            this.reverseOut.write(resp.getBytes());
            this.reverseOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets flags; run closes the streams and socket after its loop ends. Clearing sessionId
     * affects only requests built later.
     */
    public void requestStop() {
        this.stopRequested = true;
        this.sessionId = null;
    }

    @Override
    public void run() {
        sendReverse();
        byte[] buffer = new byte[4096];
        Logger.debug("ReverseAirPlayThread", this.stopRequested + "----------sendReverse---------------" + (this.reverseIn == null));
        while (true) {
            try {
                if (this.stopRequested) {
                    break;
                }
                if (this.reverseIn != null) {
                    int n = this.reverseIn.read( buffer);
                    // A negative count means the device closed the channel.
                    if (n < 0)
                        break;
                    if (n > 0)
                        processReverse(new String(buffer, 0, n));
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after every exit from the loop, closing input, output and socket in that order,
        // each in its own try.
        if(this.reverseIn !=null){
            try {
                this.reverseIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(this.reverseOut !=null){
            try {
                this.reverseOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(this.reverseSocket != null){
            try {
                this.reverseSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
