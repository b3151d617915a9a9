/*
 * Appends log messages to one file at a fixed path and deletes that file or the log directory's
 * files on request. A lazily built singleton runs a one-thread executor that loops forever, taking
 * strings from a shared queue and passing each to writeLog. writeLog and clearFile share one
 * static lock, so a check-create-append never interleaves with a delete.
 */
package com.galvonex.logsdk.file;

import com.galvonex.logsdk.LogPaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class LogWriter {
	private File mFile;

	/**
	 * Volatile so getInstance's unlocked first check sees a fully built instance.
	 */
	private static volatile LogWriter instance = null;
	private static ExecutorService executor = null;
	private static LinkedBlockingQueue<String> messageQueue = null;
	private static final Object lock = new Object();

	/**
	 * Creates the static queue and the worker; an interrupt during take() is printed and the loop
	 * goes on waiting.
	 */
	private LogWriter() {
		messageQueue = new LinkedBlockingQueue<String>();
		executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						String message = messageQueue.take();
						writeLog(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 删除文件；若为目录则删除其下一层的文件
	private void deleteRecursively(File target) {
		if (target.isFile()) {
			target.delete();
		} else if (target.isDirectory()) {
			File[] files = target.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * 确保日志文件存在（不存在则创建）
	 * 
	 * @return 文件是否存在或创建成功
	 */
	private boolean ensureFileExists() {
		// 实例化文件
		mFile = new File(LogPaths.LOG_PATH_PREFIX);
		boolean fileExits = true;

		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				fileExits &= false;
			}
		}
		return fileExits;
	}

	public static LogWriter getInstance() {
		if (instance == null) {
			synchronized (LogWriter.class) {
				if (instance == null) {
					instance = new LogWriter();
				}
			}
		}

		return instance;
	}

	/**
	 * Opens the file in append mode on each call and writes the message as given, with no newline
	 * added.
	 */
	private boolean writeToFile(String message) {
		boolean writeSuccess = true;
		FileWriter writer = null;
		BufferedWriter bufferedWriter = null;
		try {
			// 载入文件流
			writer = new FileWriter(LogPaths.LOG_PATH_PREFIX, true);
			bufferedWriter = new BufferedWriter(writer);
			// 写入数据
			bufferedWriter.write(message);
		} catch (IOException e) {
			e.printStackTrace();
			writeSuccess = false;
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return writeSuccess;
	}

	/**
	 * 清除日志文件（删除）
	 */
	public boolean clearFile() {
		boolean clearSuccess = true;
		synchronized (lock) {
			// Once a write has set mFile, only that file is deleted and true is returned; before
			// any write, the log directory's files are deleted instead, and false is returned only
			// if the directory is missing.
			if (mFile != null) {
				if (mFile.exists()) {
					mFile.delete();
				}
			} else {
				File file = new File(LogPaths.LOG_DIR);
				if (file.exists()) {
					deleteRecursively(file);
				} else {
					clearSuccess = false;
				}
			}
		}
		return clearSuccess;
	}

	/**
	 * 将一条Log写入本地
	 */
	public boolean writeLog(String message) {

		boolean writeSuccess = true;
		synchronized (lock) {
			if (ensureFileExists() && writeToFile(message)) {
				writeSuccess = true;
			} else {
				writeSuccess = false;
			}
		}
		return writeSuccess;
	}

}
