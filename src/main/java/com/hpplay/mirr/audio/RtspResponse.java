package com.hpplay.mirr.audio;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A receiver's RTSP reply: the status line and the headers (names compared without case).
 */
class RtspResponse {
    private int statusCode = -1;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] body;

    /** Parses the first length characters of the reply head; body is the content, if any. */
    void parse(String text, byte[] body, int length) {
        this.body = body;
        headers.clear();
        String[] lines = text.substring(0, Math.min(length, text.length())).split("\r\n");
        if (lines.length > 0) {
            String[] status = lines[0].split(" ");
            if (status.length > 1) {
                try {
                    statusCode = Integer.parseInt(status[1]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
    }

    String getHeader(String name) {
        return headers.get(name.toLowerCase(Locale.US));
    }

    int getStatusCode() {
        return statusCode;
    }

    byte[] getBody() {
        return body;
    }
}
