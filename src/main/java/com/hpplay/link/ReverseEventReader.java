/*
 * Pool-thread task that owns the read side of a ReverseControl connection. It writes the request
 * it was given, marks the control connected with state 1, then loops while state is above 0. Each
 * pass reads one message, reading further while an opened dict is not yet closed, and handles it
 * by its content: a heartbeat reply, the cast callback, an occupy disconnect or the transport
 * listener. It then sleeps for one second. However the loop ends, the task reports a lost link if
 * one was established and closes the connection.
 */
package com.hpplay.link;

import com.hpplay.listener.TaskCallback;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.CallbackTask;
import com.hpplay.util.Logger;
import com.hpplay.util.PlayInfoParser;
import com.hpplay.util.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

class ReverseEventReader extends CallbackTask {
    final ReverseControl reverseControl;
    /**
     * The scrub request built by ReverseControl; it is written once when the task starts.
     */
    final StringBuffer requestBuffer;


    ReverseEventReader(ReverseControl control, TaskCallback listener, int i, StringBuffer request) {
        super(listener, i);
        this.reverseControl = control;
        this.requestBuffer = request;
    }

    @Override
    public Object doWork() {
        Logger.debug("HpplayLinkReversedControl", "" + (this.reverseControl.inputStream == null) + "-------~~~");
        byte[] readBuffer = new byte[2048];

        try {
            if (this.reverseControl.outputStream != null) {
                this.reverseControl.outputStream.write(this.requestBuffer.toString().getBytes());
            }

            // If the write above throws, these lines are skipped, and the finally block sees
            // connected as it was before.
            this.reverseControl.state = 1;
            this.reverseControl.connected = true;
            // reply sent back for every heartbeat message
            StringBuffer heartbeatReply = new StringBuffer();
            heartbeatReply.append("HTTP/1.1 200 OK\r\n");
            heartbeatReply.append("Upgrade: PTTH/1.0\r\n");
            heartbeatReply.append("Connection: Upgrade\r\n");
            heartbeatReply.append("X-LeLink-Purpose: event\r\n");
            heartbeatReply.append("Content-Length: 0\r\n");
            heartbeatReply.append("User-Agent: HappyCast3,1\r\n");
            // Each reply carries the same session ID as the requests.
            heartbeatReply.append("X-LeLink-Session-ID: ").append(this.reverseControl.sessionId).append("\r\n");

            try {
                this.requestBuffer.append("Mobile-Devices-Channel: " + StatisticUploader.packageName + "\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            }

            heartbeatReply.append("\r\n");

            // read messages from the receiver until the connection is closed
            while (this.reverseControl.state > 0) {
                // Zeroing the buffer keeps bytes from a longer earlier message out of the next
                // one. Only the bytes actually read are used.
                Arrays.fill(readBuffer, (byte) 0);
                if (this.reverseControl.inputStream != null) {
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    // read blocks until data arrives; at end of stream it returns -1, leaving an
                    // empty message.
                    int count = this.reverseControl.inputStream.read(readBuffer);
                    if (count > 0) {
                        received.write(readBuffer, 0, count);
                    }
                    String message = received.toString();
                    // A dict body may arrive over several reads; keep reading until it is closed.
                    while (count > 0 && message.contains("<dict>") && !message.contains("</dict>")) {
                        count = this.reverseControl.inputStream.read(readBuffer);
                        if (count > 0) {
                            received.write(readBuffer, 0, count);
                            message = received.toString();
                        }
                    }
                    message = message.trim();
                    // An empty message, as at end of stream, sets state to -1, so the loop stops
                    // after this pass; the message still goes through the checks and the
                    // one-second sleep.
                    if (message == null || "".equals(message)) {
                        this.reverseControl.state = -1;
                    }

                    Logger.debug("~~~~~~~~analysisJson~~~~~~~~~~" + this.reverseControl.connected, message + "-------~~~" + (this.reverseControl.castCallback != null));
                    // Checks run in this order, so a message holding several keywords is handled
                    // only by the first match; for example, a heartbeat that also contains
                    // "/event" gets only the heartbeat reply.
                    if (message.contains("heartbat")) {
                        if (this.reverseControl.outputStream != null) {
                            // The reply goes out on the control's shared output stream, and flush
                            // sends it at once.
                            this.reverseControl.outputStream.write(heartbeatReply.toString().getBytes());
                            this.reverseControl.outputStream.flush();
                        }
                    } else if (message.contains("/event")) {
                        if (message.contains("urlID")) {
                            // Messages with urlID are dropped when playSession is null or does not
                            // appear in them.
                            if (ReverseControl.playSession != null && message.contains(ReverseControl.playSession)) {
                                if (this.reverseControl.castCallback != null) {
                                    // Takes the text between the first "<dict>\r\n" and the next
                                    // "</dict>\r\n" and parses it; a message without "<dict>\r\n"
                                    // throws here and ends the loop through the outer catch.
                                    message = message.split("<dict>\r\n")[1];
                                    String[] parts = message.split("</dict>\r\n");
                                    this.reverseControl.castCallback.onResult(PlayInfoParser.parse(new ByteArrayInputStream(parts[0].getBytes())));
                                }
                            }
                        } else if (this.reverseControl.castCallback != null) {
                            // Without urlID, any /event dict is passed on, whatever the play
                            // session is.
                            message = message.split("<dict>\r\n")[1];
                            String[] parts = message.split("</dict>\r\n");
                            this.reverseControl.castCallback.onResult(PlayInfoParser.parse(new ByteArrayInputStream(parts[0].getBytes())));
                        }
                    } else if (message.contains("occupy")) {
                        // An occupy message sets state to -1 to stop the loop, tells the
                        // listener's onDisconnected (or sends a broadcast with value 3), then
                        // closes the connection.
                        this.reverseControl.state = -1;
                        Logger.debug("HpplayLinkReversedControl", "~~~~~~HPPLAY_LINK_DISCONNECT~~~~~~~" + "3");

                        try {
                            if (this.reverseControl.deviceListener != null) {
                                this.reverseControl.deviceListener.onDisconnected();
                            } else {
                                SystemUtil.sendBroadcastWithExtra("com.hpplay.revers.link.close", 3);
                            }
                        } catch (Exception e) {
                            Logger.warn("~~~~~~", e.toString());
                        }

                        // closeConnection clears connected here, so the finally block does not
                        // also report onConnectTimeout for this case.
                        this.reverseControl.closeConnection();
                    } else if (message.contains("TransportData")) {
                        if (this.reverseControl.transportListener != null) {
                            // Passes the text after the first blank line, the body after the
                            // headers; a message with no blank line throws and ends the loop.
                            this.reverseControl.transportListener.onDone(message.split("\r\n\r\n")[1]);
                        }
                    } else if (message.contains("453")) {
                    }

                    try {
                        // One-second pause between reads; data that arrives in the meantime waits
                        // in the socket and may come back in a single read.
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any read, write or parse error ends the loop and marks the link closed.
            this.reverseControl.state = -1;
            e.printStackTrace();
        } finally {
            Logger.debug("HpplayLinkReversedControl", "~~~~~~HPPLAY_LINK_DISCONNECT~~~~~~~");
            // A lost link is reported only while connected is still true, as after end of stream
            // or an I/O error; the occupy path has already cleared connected.
            if (this.reverseControl.state == -1 && this.reverseControl.connected) {
                if (this.reverseControl.deviceListener != null) {
                    this.reverseControl.deviceListener.onConnectTimeout();
                } else {
                    SystemUtil.sendBroadcast2("com.hpplay.happycast.disconnect");
                }
            }

            // The connection is always closed here, so the streams are null and a later
            // setCastDevice or setCastCallback will reconnect.
            this.reverseControl.closeConnection();
        }

        return null;
    }
}
