package com.galvonex.log;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;

/**
 * Answers the server's "xlog" system message: uploads the local logs once for each new request
 * time.
 */
public class LogManager {

    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void reportXlog(final long updateTime) {
        XLogUploadManager.getInstance().upload(MelvenixApplication.getContext(),
                new com.galvonex.checkin.util.FileUploadHelper.UploadCallback() {
                    @Override
                    public void onUploadSucceeded(String fileId) {
                        AppSettings.setXlogLastReportTime(updateTime);
                    }

                    @Override
                    public void onUploadFailed() {
                    }
                });
    }
}
