/*
 * Builds fixed on-disk locations for log output under the external storage root; the values are
 * computed once, when the class is first loaded.
 */
package com.galvonex.logsdk;

import android.os.Environment;

/**
 * Description：日志路径管理
 */
public class LogPaths {
    public final static String LOG_DIR = Environment.getExternalStorageDirectory() + "/YZJLog/log";
    public final static String XLOG_DIR = Environment.getExternalStorageDirectory() + "/YZJLog/xlog";
    public final static String LOG_PATH_PREFIX = LogPaths.LOG_DIR + "/";
    public final static String ZIP_FILE_PATH = LogPaths.LOG_PATH_PREFIX + "/" + "logZip.zip";

}
