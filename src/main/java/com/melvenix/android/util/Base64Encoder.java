package com.melvenix.android.util;

/**
 * Base64 编码工具类
 */
public class Base64Encoder {
	/**
	 * Translates the specified byte array into Base64 string.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @return the translated Base64 string (not null)
	 */
	public static String encode(byte[] buf) {
		return encodeInto(buf, 0, buf.length, null).toString();
	}

	/**
	 * Translates the specified byte array into an Base64 string and appends the
	 * result to the specified StringBuffer.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @param off
	 *            the offset indicating the first byte to translate
	 * @param len
	 *            the number of bytes to translate
	 * @param sb
	 *            a StringBuffer into which the result will be appended. may be
	 *            null, in which case a new one is created.
	 * @return the StringBuffer holding the translated Base64 string (not null)
	 */
	public static StringBuffer encodeInto(byte[] buf, int off, int len, StringBuffer sb) {
		if (sb == null) {
			// 按输入长度的1.5倍预留容量
			sb = new StringBuffer((buf.length * 3) / 2);
		}
		// end is the last index where a full 3-byte group can start; for off=0, len=7 it is 4, so
		// groups start at 0 and 3 and one byte is left for padding.
		int end = off + len - 3;
		int i = off;
		int n = 0;
		while (i <= end) {
			int d = ((((int) buf[i++]) & 0xff) << 16) | ((((int) buf[i++]) & 0xff) << 8) | (((int) buf[i++]) & 0xff);

			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append(ALPHABET[(d >> 6) & 0x3f]);
			sb.append(ALPHABET[d & 0x3f]);

			// split lines after every 60 characters
			if (n++ >= 14) {
				n = 0;
				sb.append("\r\n");
			}
		}

		// Two leftover bytes give 18 significant bits, encoded as three characters plus one '='
		// pad.
		if (i == off + len - 2) {
			int d = ((((int) buf[i++]) & 0xff) << 16) | ((((int) buf[i++]) & 0xff) << 8);

			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append(ALPHABET[(d >> 6) & 0x3f]);
			sb.append("=");
		} else if (i == off + len - 1) {
			int d = (((int) buf[i++]) & 0xff) << 16;

			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append("==");
		}

		return sb;
	}

	/**
	 * Standard Base64 alphabet with '+' and '/', indexed by each 6-bit value.
	 */
	static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
}
