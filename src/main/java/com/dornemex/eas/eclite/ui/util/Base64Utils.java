/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet. encodeToBuffer
 * packs every three bytes into four characters, pads a one- or two-byte tail with = and inserts
 * CRLF after each 60 characters; decodeToStream reverses this, skipping whitespace between groups
 * so those line breaks are accepted, and stops at the first padding character. charToValue maps
 * each character back to its 6-bit index in ALPHABET.
 */
package com.dornemex.eas.eclite.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Utils {
    
    static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Input must come in groups of four characters with no whitespace inside a group; a shorter
     * last group makes charAt throw, and a character outside the alphabet throws from charToValue.
     * Example: "TQ==" gives tri = 19<<18 + 16<<12, so one byte, 77, is written before the '=' in
     * third place ends decoding.
     */
    public static void decodeToStream(String s, OutputStream out) throws IOException {
        int i = 0;
        int len = s.length();

        while (true) {
            // Characters at or below space, CR and LF included, are skipped only before a group
            // starts.
            while (i < len && s.charAt(i) <= ' ')
                i++;

            if (i == len)
                break;

            int tri = (charToValue(s.charAt(i)) << 18)
                    + (charToValue(s.charAt(i + 1)) << 12)
                    + (charToValue(s.charAt(i + 2)) << 6)
                    + (charToValue(s.charAt(i + 3)));

            out.write((tri >> 16) & 255);
            if (s.charAt(i + 2) == '=')
                break;
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;
            out.write(tri & 255);

            i += 4;
        }
    }

    public static byte[] decode(String base64) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeToStream(base64, out);
        } catch (IOException e) {
            // Writes to a ByteArrayOutputStream do not throw IOException, so this branch exists
            // only because decodeToStream declares it.
            throw new RuntimeException();
        }
        return out.toByteArray();
    }

    /**
     * '=' maps to 0 so padding adds nothing to the decoded group; any other character outside the
     * alphabet throws RuntimeException.
     */
    static int charToValue(char c) {

        int r;

        if (c >= 'A' && c <= 'Z')
            r = (c) - 65;

        else if (c >= 'a' && c <= 'z')
            r = (c) - 97 + 26;

        else if (c >= '0' && c <= '9')
            r = (c) - 48 + 26 + 26;

        else {

            switch (c) {

            case '+':
                r = 62;
                break;

            case '/':
                r = 63;
                break;

            case '=':
                r = 0;
                break;

            default:
                throw new RuntimeException("unexpected code: " + c);

            }

        }
        return r;
    }

    public static String encode(byte[] in) {
        return encodeToBuffer(in, 0, in.length, null).toString();
    }

    public static StringBuffer encodeToBuffer(byte[] in, int off, int len, StringBuffer buff) {

        if (buff == null) {
            // Capacity is estimated from the whole array, not from len.
            int cap = (in.length * 3) / 2;
            buff = new StringBuffer(cap);
        }
        int i = off;
        // il is the last index at which three bytes remain, so the loop takes every full group and
        // leaves zero, one or two bytes for the tail.
        int il = off + len - 3;
        int line = 0;

        while (i <= il) {
            int tri = (in[i] & 255) << 16 | (in[i + 1] & 255) << 8 | in[i + 2] & 255;

            buff.append(ALPHABET[(tri >> 18) & 63]);
            buff.append(ALPHABET[(tri >> 12) & 63]);
            buff.append(ALPHABET[(tri >> 6) & 63]);
            buff.append(ALPHABET[tri & 63]);

            i += 3;
            // line break after every 15 groups
            if (line++ >= 14) {
                buff.append("\r\n");
                line = 0;
            }
        }

        // With two bytes left, their 16 bits fill three characters and one = pads the group.
        // Example: 4 input bytes make one full group, after which i equals off+len-1, so the next
        // branch emits two characters and ==, 8 characters in all.
        if (i == off + len - 2) {
            int tri = (in[i] & 255) << 16 | (in[i+1] & 255) << 8;

            buff.append(ALPHABET[(tri >> 18) & 63]);
            buff.append(ALPHABET[(tri >> 12) & 63]);
            buff.append(ALPHABET[(tri >> 6) & 63]);
            buff.append("=");
        }

        else if (i == off + len - 1) {
            int tri = (in[i] & 255) << 16;

            buff.append(ALPHABET[(tri >> 18) & 63]);
            buff.append(ALPHABET[(tri >> 12) & 63]);
            buff.append("==");
        }
        return buff;
    }
}
