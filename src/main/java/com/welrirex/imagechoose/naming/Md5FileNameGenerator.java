/*
 * Names a file by hashing the url's bytes with MD5 and writing the absolute value of the digest in
 * base 36.
 */
package com.welrirex.imagechoose.naming;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
	@Override
	public String generate(String url) {
		String imgName = null;
		byte[] md5 = computeMd5(url.getBytes());
		// The digest is read as a signed two's-complement number; abs drops the minus sign that a
		// high first byte gives, and base 36 uses digits and lowercase letters.
		BigInteger bi = new BigInteger(md5);
		imgName = bi.abs().toString(36);
		return imgName;
	}

	private byte[] computeMd5(byte[] data) {
		byte[] digest = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);
			digest = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e("Md5FileNameGenerator", e.getMessage());
		}
		return digest;
	}
}
