/*
 * URL-encodes a string as UTF-8 with URLEncoder, turning the checked encoding exception into an
 * unchecked one; the class also fills a 256-bit set with letters, digits and a few punctuation
 * characters when it loads.
 */
package com.melvenix.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.BitSet;

public class UrlEncodeUtils {

	static BitSet safeChars = new BitSet(256);

	static {
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars.set(i);
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars.set(i);
		}
		for (int i = '0'; i <= '9'; i++) {
			safeChars.set(i);
		}

		safeChars.set(' ');
		safeChars.set('-');
		safeChars.set('_');
		safeChars.set('.');
		safeChars.set('*');
		safeChars.set('+');
		safeChars.set('%');
	}

	/**
	 * URLEncoder uses form encoding: spaces become +, and characters other than letters, digits
	 * and .-*_ become %XX of their UTF-8 bytes, so "a b&c" becomes "a+b%26c".
	 */
	public static final String encode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e);
        } 
	}
}
