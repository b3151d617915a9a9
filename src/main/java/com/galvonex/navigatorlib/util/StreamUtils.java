/*
 * Reads an InputStream fully into a String by copying its characters through a fixed-size buffer
 * into a StringWriter.
 */
package com.galvonex.navigatorlib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {
    /**
     * Copies until read returns -1; neither the Reader nor the Writer is closed here.
     */
    public static final void copy(Reader in, Writer out, int bufferSize) throws IOException {
        int charsRead;
        char[] buf = new char[bufferSize];
        while ((charsRead = in.read(buf)) != -1) {
            out.write(buf, 0, charsRead);
        }
    }

    public static final String readToString(InputStream in) throws IOException {
        StringWriter out = null;
        try {
            // will read in chunk sizes of 1024 chars (2KB)
            int charsPerKilobyte = 1024;

            // available() is only an estimate of readable bytes, so it serves just as a starting
            // capacity and the StringWriter grows as needed.
            int availableChars = in.available();

            // set initial StringWriter buffer size…
            int capacity = 16;
            // Example: 500 available gives capacity 500, while 0 keeps the default of 16.
            if (availableChars > 0) {
                capacity = availableChars;
            }
            out = new StringWriter(capacity);
            // InputStreamReader decodes with the platform default charset, and closing the
            // underlying stream is left to the caller.
            copy(new InputStreamReader(in), out, charsPerKilobyte);
            return out.toString();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
