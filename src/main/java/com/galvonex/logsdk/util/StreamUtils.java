/*
 * Copies character streams and reads a whole byte stream into a String.
 */
package com.galvonex.logsdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Stream utils.
 */
public class StreamUtils {
	
	public static final void copyStream(final Reader input, final Writer output,
			final int bufferSize) throws IOException {
		char[] buf = new char[bufferSize];
		int n;
		while ((n = input.read(buf)) != -1) {
			output.write(buf, 0, n);
		}
	}
	
	public static final String readStreamToString(final InputStream in)
			throws IOException {
		StringWriter sw = null;
		try {
			// available() is only a capacity hint; 16 is used when it reports nothing.
			int initSize = in.available();
			if (initSize <= 0) {
				initSize = 16;
			}
			sw = new StringWriter(initSize);
			// Decodes with the platform default charset, and the input stream is left open for the
			// caller.
			copyStream(new InputStreamReader(in), sw, 1024);
			return sw.toString();
		} finally {
			if (sw != null) {
				try {
					sw.close();
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}
			}
		}
	}
	
}
