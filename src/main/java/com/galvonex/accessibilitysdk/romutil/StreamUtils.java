package com.galvonex.accessibilitysdk.romutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {
    public StreamUtils() {
    }

    /**
     * Copies until end of stream and closes neither stream. bufferLimit must be positive, since a
     * zero-length buffer makes read return 0 and the loop never ends.
     */
    public static final void copyStream(Reader sourceStream, Writer targetStream, int bufferLimit) throws IOException {
        char[] buf = new char[bufferLimit];
        int len;
        while ((len = sourceStream.read(buf)) != -1) {
            targetStream.write(buf, 0, len);
        }
    }

    public static final String readToString(InputStream stream)
            throws IOException {
        StringWriter sb = null;
        try {
            // available() is only an estimate and may be 0. It only sizes the initial buffer, with
            // 16 as the floor, and the writer grows as needed.
            int size = stream.available();
            if (size <= 0) {
                size = 16;
            }
            sb = new StringWriter(size);
            // Decodes with the platform default charset; the caller still owns and closes stream.
            copyStream(new InputStreamReader(stream), sb, 1024);
            return sb.toString();
        } finally {
            try {
                if (sb != null)
                    sb.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
