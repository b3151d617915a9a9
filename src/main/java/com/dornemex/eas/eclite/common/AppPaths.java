/*
 * Builds the app's storage paths once, in the static initializer, and derives per-user encryption
 * keys. The message root comes from a private app directory and the account directory from the
 * ChatManager instance directory. The voice, message, image, download, header and cache subpaths
 * are appended to that, and only the message and image directories are created here. getDbDir and
 * getUserDir read CurrentUser on every call, so they follow the user at call time, while the
 * static fields stay fixed from class load. Loading the class needs CursorUtils' context and
 * ChatManager to be ready.
 */
package com.dornemex.eas.eclite.common;

import android.content.Context;

import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class AppPaths {

	public static String msgRootDir; // 消息存放目录根目录
	public static String accountDir; // 单用户的消息目录
	public static String voiceDir; // 语音文件目录
	public static String msgDir; // 消息文件目录
	public static String imageDir; // 图片文件目录
	public static String downFileDir; // 下载附件文件目录
	public static String headersDir; // 联系人头像
	public static String cacheRoot; // 单用户的缓存目录
	public static String tempDir; // temporary files (shared-in files, contact downloads), with a trailing separator
	public static String fileCacheDir; // file cache, with a trailing separator
	public static String imageCacheDir; // image cache, with a trailing separator
	public static String extraCacheDir; // other cached data, with a trailing separator
	static ChatManager storage;

	static {
		// getDir creates the directory if it does not exist, and the separator is added so
		// getDbDir and getUserDir can append names directly.
		msgRootDir = CursorUtils.getContext().getDir("yzjMsg",
				Context.MODE_PRIVATE).getPath();
		msgRootDir += File.separator;
		
		CursorUtils.getContext();
		accountDir = ChatManager.getInstance().getInstanceDir() + File.separator;
		
		// These six paths have no trailing separator, unlike the four cache paths below.
		voiceDir = accountDir + "voice";
		msgDir = accountDir + "msg";
		imageDir = accountDir + "image";
		downFileDir = accountDir + "downfile";
		headersDir = accountDir + "headers";
		cacheRoot = accountDir + "cache";
		tempDir = cacheRoot + File.separator + "temp" + File.separator;
		fileCacheDir = cacheRoot + File.separator + "file" + File.separator;
		imageCacheDir = cacheRoot + File.separator + "image" + File.separator;
		extraCacheDir = cacheRoot + File.separator + "extra" + File.separator;

		// Only msgDir and imageDir are created at class load.
		File pf = new File(msgDir);
		if (!pf.exists()) {
			pf.mkdirs();
		}
		pf = new File(imageDir);
		if (!pf.exists()) {
			pf.mkdirs();
		}

		storage = ChatManager.getInstance();
	}
	private static int cacheState = 0;
	private static boolean cacheReady = true;
	
	public static String getHeadersDir(){
		// Rebuilt from storage on each call and ends with a separator, unlike the headersDir
		// field.
		return new StringBuilder(storage.getInstanceDir()).append(File.separator).append("headers").append(File.separator).toString();
	}

	public static String getDbDir() {
		// Produces root + openId + "/" + id + "/db/", so each user ID gets its own database folder
		// under its openId folder.
		return msgRootDir + CurrentUser.get().openId + File.separator + CurrentUser.get().id + File.separator + "db"+File.separator;
	}
	
	public static String getDbKey() {
		String key = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			String md5Str = CurrentUser.get().openId + "@kingdee";
			messageDigest.update(md5Str.getBytes());
			byte[] md5Ret = messageDigest.digest();
			StringBuilder buf = new StringBuilder();
			int i;
			// Maps each signed byte into 0..255, for example -1 becomes 255 and then "ff".
			// toHexString drops leading zeros, so a byte below 16 gives one digit. The 16 bytes
			// therefore give at least 16 characters, which keeps substring(7, 16) in range and
			// yields 9 characters.
			for (byte md5 : md5Ret) {
				i = md5;
				if (i < 0) {
					i = 256 + i;
				}
				buf.append(Integer.toHexString(i));
			}
			key = buf.toString().substring(7, 16)
					.toLowerCase(Locale.getDefault());
			Logger.info("DB加密Key", "openId=" + CurrentUser.get().openId);
		} catch (Exception e) {
			// If any step throws, the raw openId is used as the key instead.
			key = CurrentUser.get().openId;
			Logger.error("DB加密Key", "生成失败, openId=" + CurrentUser.get().openId, e);
		}
		return key;
	}
	
	public static String getContactKey() {
		String key = "";
		try {
			String md5Str = CurrentUser.get().userId + "@kingdee";
			// encodeHex gives two characters per byte, 32 in all, so substring(7, 23) takes 16
			// characters.
			key = new String(Hex.encodeHex(DigestUtils.md5(md5Str)))
					.substring(7, 23);
			key = key.toLowerCase(Locale.getDefault());
			Logger.info("[Contact加密Key] userId=" + CurrentUser.get().userId.toLowerCase(Locale.getDefault()));
		} catch (Exception e) {
			// If any step throws, the raw userId is used as the key instead.
			key = CurrentUser.get().userId;
			Logger.error("Contact加密Key", "生成失败, userId=" + CurrentUser.get().userId, e);
		}
		return key;
	}

	public static String getUserDir() {
		return msgRootDir + CurrentUser.get().openId + File.separator;
	}
}
