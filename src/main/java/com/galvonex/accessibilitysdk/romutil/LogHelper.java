package com.galvonex.accessibilitysdk.romutil;

public class LogHelper {
	
	/**
	 * Discards every message; nothing is logged.
	 */
	public static void logMessage(String msg) {
	}

}
