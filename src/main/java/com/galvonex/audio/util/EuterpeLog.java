/*
 * Writes debug text to the VoiceTranslator environment log under the tag "voice", and measures how
 * long translation, conversion and recording take. Each measurement keeps a start and an end
 * timestamp in static fields shared by the whole process, so callers must call the mark-start
 * method, then mark-end, then the matching log method.
 */
package com.galvonex.audio.util;

import com.galvonex.audio.VoiceTranslator;

import java.util.Date;

public class EuterpeLog {

	/**
	 * Logging is off until a caller sets this flag to true.
	 */
	public static boolean enabled = false;

	public static void log(String text) {
		// Output also needs an environment to be registered; without one, messages are dropped
		// silently.
		if (!enabled || VoiceTranslator.getEnvironment() == null)
			return;

		VoiceTranslator.getEnvironment().log("voice", "euterpe log: " + text);
	}

	private static long translateStart = 0;
	private static long translateEnd = 0;

	public static void markTranslateStart() {
		translateStart = System.currentTimeMillis();
	}

	public static void markTranslateEnd() {
		translateEnd = System.currentTimeMillis();
	}

	/**
	 * The duration is divided by 1000 as a long before the cast, so whole seconds are all that is
	 * logged: 2500 ms shows as "2.0s". The return value is the raw millisecond difference. If a
	 * mark was never called, its field is still 0, and the difference becomes a full epoch
	 * timestamp.
	 */
	public static long logTranslateTotal() {
		Date start = new Date(translateStart);
		Date end = new Date(translateEnd);
		long duration = end.getTime() - start.getTime();
		log("翻译总时长: " + ((float) (duration / 1000)) + "s");
		return duration;
	}

	private static long convertStart = 0;
	private static long convertEnd = 0;

	public static void markConvertStart() {
		convertStart = System.currentTimeMillis();
	}

	public static void markConvertEnd() {
		convertEnd = System.currentTimeMillis();
	}

	public static void logConvertTotal() {
		Date start = new Date(convertStart);
		Date end = new Date(convertEnd);
		long duration = end.getTime() - start.getTime();
		log("转换总时长: " + ((float) (duration / 1000)) + "s");
	}
	
	private static long recordStart = 0;
	private static long recordEnd = 0;

	public static void markRecordStart() {
		recordStart = System.currentTimeMillis();
	}

	public static void markRecordEnd() {
		recordEnd = System.currentTimeMillis();
	}

	public static void logRecordTotal() {
		Date start = new Date(recordStart);
		Date end = new Date(recordEnd);
		long duration = end.getTime() - start.getTime();
		log("录音总时长: " + ((float) (duration / 1000)) + "s");
	}

}
