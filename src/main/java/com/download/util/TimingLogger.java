/*
 * Static stopwatch for a download flow: paired mark methods store wall-clock millisecond stamps in
 * shared static fields for four phases (prepare, download, total download and file), and the
 * matching log methods print the elapsed time. Each log call reads whatever the last marks stored,
 * so its start and end marks must run first; a stamp never set stays 0. Messages reach the verbose
 * Android log under the tag "freeload" only while loggingEnabled is true.
 */
package com.download.util;

import android.util.Log;

import java.util.Date;

public class TimingLogger {
	/**
	 * Global switch read by log; it is false by default, so every duration message is dropped
	 * until a caller sets it.
	 */
	public static boolean loggingEnabled = false;
	// 准备开始时间
	private static long prepareStartTime = 0L;
	// 准备结束时间
	private static long prepareEndTime = 0L;
	// 下载开始时间
	private static long downloadStartTime = 0L;
	// 下载结束时间
	private static long downloadEndTime = 0L;
	// 下载总计开始时间
	private static long downloadTotalStartTime = 0L;
	// 下载总计结束时间
	private static long downloadTotalEndTime = 0L;
	// 文件开始时间
	private static long fileStartTime = 0L;
	// 文件结束时间
	private static long fileEndTime = 0L;

	public static void log(String content) {
		if (loggingEnabled) {
			Log.v("freeload", "log: " + content);
		}
	}

	public static void markFileEnd() {
		fileEndTime = System.currentTimeMillis();
	}

	/**
	 * If markFileEnd never ran, the end stamp is 0 and the printed duration is a large negative
	 * number.
	 */
	public static void logFileDuration() {
		Date startTime = new Date(fileStartTime);
		Date endTime = new Date(fileEndTime);
		// Integer division truncates to whole seconds before the float cast, e.g. 2500 ms gives 2
		// and prints as 2.0s.
		long duration = (endTime.getTime() - startTime.getTime()) / 1000;

		log("文件总时长: " + (float) duration + "s");
	}

	/**
	 * 标记下载开始时间
	 */
	public static void markDownloadStart() {
		downloadStartTime = System.currentTimeMillis();
	}

	/**
	 * 标记下载结束时间
	 */
	public static void markDownloadEnd() {
		downloadEndTime = System.currentTimeMillis();
	}

	/**
	 * 输出下载时长
	 */
	public static void logDownloadDuration() {
		Date startTime = new Date(downloadStartTime);
		Date endTime = new Date(downloadEndTime);
		long duration = (endTime.getTime() - startTime.getTime()) / 1000;

		log("下载时长: " + (float) duration + "s");
	}

	/**
	 * 标记准备开始时间
	 */
	public static void markPrepareStart() {
		prepareStartTime = System.currentTimeMillis();
	}

	/**
	 * 标记准备结束时间
	 */
	public static void markPrepareEnd() {
		prepareEndTime = System.currentTimeMillis();
	}

	/**
	 * 输出准备总时长
	 */
	public static void logPrepareDuration() {
		Date startTime = new Date(prepareStartTime);
		Date endTime = new Date(prepareEndTime);
		long duration = (endTime.getTime() - startTime.getTime()) / 1000;

		log("准备总时长: " + (float) duration + "s");
	}

	public static void markDownloadTotalStart() {
		downloadTotalStartTime = System.currentTimeMillis();
	}

	public static void markDownloadTotalEnd() {
		downloadTotalEndTime = System.currentTimeMillis();
	}

	public static void logDownloadTotalDuration() {
		Date startTime = new Date(downloadTotalStartTime);
		Date endTime = new Date(downloadTotalEndTime);
		long duration = (endTime.getTime() - startTime.getTime()) / 1000;

		log("下载总时长: " + (float) duration + "s");
	}

	public static void markFileStart() {
		fileStartTime = System.currentTimeMillis();
	}
}
