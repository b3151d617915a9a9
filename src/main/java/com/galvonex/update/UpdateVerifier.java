/*
 * Base helper for the update checkers. It checks a package file against an expected MD5 checksum
 * and gives the channel that follows a given one.
 */
package com.galvonex.update;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class UpdateVerifier {
	
	/**
	 * Streams the file in 1 KB chunks into an MD5 digest and returns it as 32 uppercase hex
	 * characters. Any exception, such as a missing file, yields null.
	 */
	private String fileMd5(String path) {
		try {
			byte[] buffer = new byte[1024];
			int numRead = 0;
			InputStream fis = new FileInputStream(path);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());
		}
		catch (Exception e) {
			return null;
		}
	}
	
	private String toHexString(byte b[]) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte gives two digits, high nibble first, so 0x3C gives '3' then 'C'. Masking
			// before the shift keeps negative bytes from sign-extending.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	public boolean matchesChecksum(File file, String checksum) {
		
		boolean ret = false;
		if (!TextUtils.isEmpty(checksum)) {
			String packageMd5 = fileMd5(file.getAbsolutePath());
			// The comparison ignores case, so a lowercase checksum still matches. A null digest or
			// a mismatch gives false.
			ret = packageMd5 == null || !checksum.equalsIgnoreCase(packageMd5) ? false : true;
		}
		return ret;
	}
	
	/**
	 * Goes dev to beta to release and then null. Any other input, null included, gives null, which
	 * ends the checkers' channel walk.
	 */
	public String nextChannel(String channel) {
		if (TextUtils.equals(channel, "dev")) {
			return "beta";
		}
		if (TextUtils.equals(channel, "beta")) {
			return "release";
		}
		return null;
	}
}
