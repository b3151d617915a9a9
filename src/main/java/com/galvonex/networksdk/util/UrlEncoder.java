/*
 * Percent-encodes text as UTF-8 form data through URLEncoder, so a space becomes '+' and 'é'
 * becomes '%C3%A9'. It also fills a static 256-bit set marking letters, digits and seven
 * punctuation characters.
 */
package com.galvonex.networksdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.BitSet;

public class UrlEncoder {

	static BitSet safeChars = null;

	static {
		// URLEncoding safeChars
		safeChars = new BitSet(256);

		// Letters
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

	public static final String encode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform is required to support UTF-8, so this wrap into an unchecked
			// exception should not be reached in practice.
			throw new RuntimeException(e);
		}
	}

}
