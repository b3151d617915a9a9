/*
 * Appends log text to a timestamped file on external storage while enabled; setEnabled chooses the
 * file and writeLog appends to it.
 */
package com.hpplay.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;

public class FileLogger {

	private static final String logDir;

	static {
		logDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	};

	private static boolean enabled = false;
	
	public static File logFile;	

	public synchronized static void writeLog(String content) {
		if(!enabled)return;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (logFile == null)
					return;
				if (!logFile.exists())
					logFile.createNewFile();
				// rwd mode writes content to the device on each write, and seeking to the file
				// length makes every call append.
				RandomAccessFile raf = new RandomAccessFile(logFile, "rwd");

				raf.seek(logFile.length());

				raf.write(content.getBytes());
				raf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static void setEnabled(boolean paramBoolean) {
		enabled = paramBoolean;
		if(enabled == false)
			logFile = null;

		// A new file named with the current millisecond time is created whenever none is set; an
		// existing one is kept and appended to.
		if (logFile == null) {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String logName = "hpplaysendlog-" + System.currentTimeMillis() + ".log";
					logFile = new File(logDir + File.separator + logName);

					if (!logFile.exists())
						logFile.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
