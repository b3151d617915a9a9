/*
 * Process-wide uncaught-exception hook that prints and reports each non-null throwable through
 * TrackUtils, then forwards it to the default handler captured when the singleton was built.
 * install only registers this hook when such a default handler exists.
 */
package com.melvenix.android.util;

import android.os.Environment;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {

	private static CrashHandler instance;

	private static final String hprofPath = Environment.getExternalStorageDirectory().getPath()+"/oom.hprof";

	private CrashHandler(){
		
	};

	private UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public static CrashHandler getInstance(){
		if(instance == null) instance = new CrashHandler();
		return instance;
	}

	private void handleException(Thread thread, Throwable ex) {
		if (ex != null) {
			ex.printStackTrace();
			TrackUtils.reportError(ex);

		}
	}

	public void install() {
		if (defaultHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(ex != null){
			handleException(thread, ex);
			// A crash whose cause carries exactly this message is reported but not forwarded, so
			// the default handler never gets to end the process for it.
			if(ex.getCause() != null && ex.getCause().getMessage() != null
					&& "no found the liblocSDK7.so file, please correct settings".equals(ex.getCause().getMessage())){
				return;
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
