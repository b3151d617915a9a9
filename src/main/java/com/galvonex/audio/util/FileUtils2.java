/*
 * Holds small file-system helpers that take a root directory and a file name. It checks whether a
 * file exists, looks it up, creates it and deletes it, and it also estimates an audio file's
 * playing time from its size. Every lookup returns null when the file is missing, and creation
 * first makes sure the parent directory exists.
 */
package com.galvonex.audio.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils2 {

	public static boolean exists(String rootPath, String fileName) {
		File file = getFile(rootPath, fileName);
		boolean isExisted = false;
		// An empty file counts as not existing.
		if (file != null && file.exists() && file.length() > 0)
			isExisted = true;

		return isExisted;
	}

	public static File getFile(String rootPath, String fileName) {
		File file = new File(rootPath, fileName);
		if (!file.exists()) {
			return null;
		}

		return file;
	}

	public static File createFile(String rootPath, String fileName) {
		File file = null;
		// If the directory cannot be made, file stays null and null is returned. A failed
		// createNewFile also gives null.
		if (createDirectory(rootPath)) {
			file = new File(rootPath, fileName);
			if (file.exists()) {
				return file;
			} else {
				try {
					file.createNewFile();
					return file;
				} catch (IOException e) {
					return null;
				}
			}
		}
		return file;
	}

	public static void deleteFile(String rootPath, String fileName) {
		File file = getFile(rootPath, fileName);
		// A missing file is ignored silently.
		if (file == null)
			return;
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns false only when the path is still absent after mkdirs. A path that exists as a plain
	 * file passes this check.
	 */
	private static boolean ensureDirectory(File file) {
		if (!file.exists()) {
			file.mkdirs();
			if (!file.exists()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 检查指定路径是否存在文件夹，如果不存在，创建它。
	 */
	private static boolean createDirectory(String directoryPath) {
		if (TextUtils.isEmpty(directoryPath)) {
			return false;
		}
		File directoryFile = new File(directoryPath);
		if (!ensureDirectory(directoryFile)) {
			return false;
		}
		// If the path exists but is a plain file, it is deleted and then created again as a
		// directory. If the delete fails, the result is false.
		if (directoryFile.isDirectory() || directoryFile.delete()) {
			if (ensureDirectory(directoryFile)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Treats the file as audio at a fixed bitrate, so only its byte size matters. For example,
	 * 32000 bytes gives 32000 × 8 / 256000 × 10 = 10.0, returned as "10.0". The ".0" pattern keeps
	 * one decimal and prints no leading zero, so 0.5 becomes ".5".
	 */
	public static String getAudioDuration(String path) {
		File file = new File(path);
		if(!file.exists())
			return "0.0";
		
		long length = file.length();
		
		//计算时长：byte * 8 / 比特率
		float duration = length * 8.0F / 256000.0F * 10.0F;
		
		DecimalFormat df = new DecimalFormat(".0");
		return df.format(duration);

	}
	
	/**
	 * Returns null for an empty path as well as for a missing file.
	 */
	public static File getExistingFile(String url) {
		if (TextUtils.isEmpty(url))
			return null;

		File f = new File(url);
		return f.exists() ? f : null;
	}

}
