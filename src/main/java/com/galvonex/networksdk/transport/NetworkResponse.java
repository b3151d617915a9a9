package com.galvonex.networksdk.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The raw HTTP answer: status code, the unread body stream and the headers. getData reads the
 * whole body once and keeps it; getInputStream hands the stream to a caller that reads it itself.
 */
public class NetworkResponse {

    private final int statusCode;
    private final InputStream inputStream;
    private final Map<String, String> headers;
    private byte[] data;

    public NetworkResponse(int statusCode, InputStream inputStream, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getData() throws IOException {
        if (data == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (inputStream != null) {
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    inputStream.close();
                }
            }
            data = out.toByteArray();
        }
        return data;
    }
}
