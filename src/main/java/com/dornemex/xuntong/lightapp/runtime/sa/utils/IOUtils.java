package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import java.io.ByteArrayOutputStream;
import com.dornemex.xuntong.lightapp.runtime.sa.io.EncodingUtil;
import com.dornemex.xuntong.lightapp.runtime.sa.io.StringBuilderWriter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.commons.codec.Charsets;

/**
 * 通用的IO util类。
 */
public class IOUtils {

    // -----------------------------------------------------------------------
    /**
     * The system directory separator character.
     */
    public static final char DIR_SEPARATOR = File.separatorChar;

    /**
     * The system line separator string.
     */
    public static final String LINE_SEPARATOR;

    static {
        // Gets the platform line separator by printing an empty line into a small buffer.
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    /**
     * Copy and convert bytes from a {@code Reader} to chars on a
     * {@code Writer}.
     * <p/>
     * This method uses the provided buffer, so there is no need to use a
     * {@code BufferedReader}.
     *
     * @param input  the {@code Reader} to read from
     * @param output the {@code Writer} to write to
     * @param buffer the buffer to be used for the copy
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static long copyReaderToWriter(Reader input, Writer output, char[] buffer) throws IOException {
        // Copies until read returns -1; the count is a long, so very long inputs do not overflow.
        long count = 0;
        // The count is only added after each write succeeds, so an exception leaves no partial
        // count behind.
        for (int n = -1; -1 != (n = input.read(buffer)); count += n) {
            output.write(buffer, 0, n);
        }
        return count;
    }


    /**
     * Get the contents of an {@code InputStream} as a String using a
     * specified character encoding.
     *
     * @param input    the {@code InputStream} to read from
     * @param encoding the encoding to use, null means platform default
     * @return the requested String
     * @throws NullPointerException if the input is null
     * @throws IOException          In case of an I/O problem
     */
    public static String readToString(InputStream input, Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        copyToWriter(input, sw, encoding);
        return sw.toString();
    }

    /**
     * Copy a {@code InputStream} using the specified character encoding to
     * a {@code Writer}.
     *
     * @param input    the {@code InputStream} to read from
     * @param writer   the {@code Writer} to write to
     * @param encoding the encoding to use, null means platform default
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static void copyToWriter(InputStream input, Writer writer, Charset encoding)
            throws IOException {
        // A null encoding falls back to the platform default through Charsets.toCharset.
        Reader reader = new InputStreamReader(input, Charsets.toCharset(encoding));
        // The reader is not closed here; closing the stream is the caller's job.
        copy(reader, writer);
    }

    /**
     * Serialize chars from a {@code String} to bytes on an {@code OutputStream}.
     *
     * @param data the {@code String} to read from
     * @param output   the {@code OutputStream} to write to
     * @param encoding the encoding to use, null means platform default
     * @throws NullPointerException if output is null
     * @throws IOException          if an I/O error occurs
     */
    public static void writeString(String data, OutputStream output, Charset encoding)
            throws IOException {
        // Null data writes nothing and does not touch the output.
        if (data == null) {
            return;
        }
        byte[] input = EncodingUtil.getBytes(data, Charsets.toCharset(encoding));
        output.write(input);
    }

    // copy from InputStream
    //-----------------------------------------------------------------------

    /**
     * Copy bytes from an {@code InputStream} to an
     * {@code OutputStream}.
     * <p/>
     * This method uses the provided buffer, so there is no need to use a
     * {@code BufferedInputStream}.
     *
     * @param input  the {@code InputStream} to read from
     * @param output the {@code OutputStream} to write to
     * @param buffer the buffer to use for the copy
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        // Byte form of the same loop as copyReaderToWriter; writes only the n bytes just read.
        for (int n = -1; -1 != (n = input.read(buffer)); count += n) {
            output.write(buffer, 0, n);
        }
        return count;
    }

    //-----------------------------------------------------------------------

    /**
     * Unconditionally close a <code>Closeable</code>.
     * <p/>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     * <p/>
     * Example code:
     * <pre>
     *   Closeable closeable = null;
     *   try {
     *       closeable = new FileReader("foo.txt");
     *       // process closeable
     *       closeable.close();
     *   } catch (Exception e) {
     *       // error handling
     *   } finally {
     *       IOUtils.closeQuietly(closeable);
     *   }
     * </pre>
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is swallowed; runtime exceptions from close still escape.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Unconditionally close an <code>InputStream</code>.
     * <p/>
     * Equivalent to {@link InputStream#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     * <p/>
     * Example code:
     * <pre>
     *   byte[] data = new byte[1024];
     *   InputStream in = null;
     *   try {
     *       in = new FileInputStream("foo.txt");
     *       in.read(data);
     *       in.close(); //close errors are handled
     *   } catch (Exception e) {
     *       // error handling
     *   } finally {
     *       IOUtils.closeQuietly(in);
     *   }
     * </pre>
     *
     * @param input the InputStream to close, may be null or already closed
     */
    public static void closeQuietly(InputStream input) {
        // The cast picks the Closeable overload and avoids recursing into this method.
        closeQuietly((Closeable) input);
    }

    /**
     * Unconditionally close an <code>OutputStream</code>.
     * <p/>
     * Equivalent to {@link OutputStream#close()}, except any exceptions will be ignored.
     * This is typically used in finally blocks.
     * <p/>
     * Example code:
     * <pre>
     *   byte[] data = "Hello, World".getBytes();
     *
     *   OutputStream out = null;
     *   try {
     *       out = new FileOutputStream("foo.txt");
     *       out.write(data);
     *       out.close(); //close errors are handled
     *   } catch (Exception e) {
     *       // error handling
     *   } finally {
     *       IOUtils.closeQuietly(out);
     *   }
     * </pre>
     *
     * @param output the OutputStream to close, may be null or already closed
     */
    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable) output);
    }

    /**
     * Copy bytes from an <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p/>
     * Large streams (over 2GB) will return a bytes copied value of
     * <code>-1</code> after the copy has completed since the correct
     * number of bytes cannot be returned as an int. For large streams
     * use the <code>copyLarge(InputStream, OutputStream)</code> method.
     *
     * @param inputStream  the <code>InputStream</code> to read from
     * @param outputStream the <code>OutputStream</code> to write to
     * @return the number of bytes copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static int copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = copyLarge(inputStream, outputStream);
        // Counts past Integer.MAX_VALUE come back as -1, though the whole stream is still copied.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     * <p/>
     * Large streams (over 2GB) will return a chars copied value of
     * <code>-1</code> after the copy has completed since the correct
     * number of chars cannot be returned as an int. For large streams
     * use the <code>copyLarge(Reader, Writer)</code> method.
     *
     * @param reader the <code>Reader</code> to read from
     * @param writer the <code>Writer</code> to write to
     * @return the number of characters copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static int copy(Reader reader, Writer writer) throws IOException {
        long count = copyLarge(reader, writer);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p/>
     * The buffer size is 4096 bytes.
     *
     * @param input  the <code>InputStream</code> to read from
     * @param output the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyWithBuffer(input, output, new byte[4096]);
    }


    /**
     * Copy chars from a large (over 2GB) <code>Reader</code> to a <code>Writer</code>.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedReader</code>.
     * <p/>
     * The buffer size is 4096 chars.
     *
     * @param input  the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException          In case of an I/O problem
     */
    public static long copyLarge(Reader input, Writer output) throws IOException {
        return copyReaderToWriter(input, output, new char[4096]);
    }

    //-----------------------------------------------------------------------

    /**
     * Get the contents of an <code>InputStream</code> as a byte[].
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     *
     * @param input the <code>InputStream</code> to read from
     * @return the requested byte array
     * @throws NullPointerException if the input is null
     * @throws IOException          In case of an I/O problem
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        // Reads the whole stream into memory; the copy's -1 return for very large streams is
        // ignored here.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }
}
