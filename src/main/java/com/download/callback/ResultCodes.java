/*
 * Defines the int codes that travel through the download callbacks, and maps each one back to its
 * constant name for logging. Codes are grouped by stage: prepare, download and file each have a
 * start marker in the 200s, and their failure reasons sit in the 10s, the 30s–40s and the 80s.
 * There is also a success code and a progress code. HandlerEventDispatcher treats only
 * RESULT_SUCCESS as success. DownloadTask sends the start markers and RESULT_PROGRESS through
 * onStatusChanged and the failure reasons through onError.
 */
package com.download.callback;

public class ResultCodes {
    /**
     * Start markers 201, 202 and 203 are sent as the state in onStatusChanged, not as failure
     * reasons.
     */
    public static final int RESULT_PERPATE_START = 201;
    /**
     * Prepare-stage failure reasons, 11 to 13.
     */
    public static final int RESULT_FAILED_PREPARE_GETSIZE = 11;
    public static final int RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL = 12;
    public static final int RESULT_FAILED_PREPARE_CANOT_CREATE_FILE = 13;

    public static final int RESULT_DOWNLOAD_START = 202;
    /**
     * Download-stage failure reasons: 31 to 34, then 40 and 41; this class defines nothing from 35
     * to 39.
     */
    public static final int RESULT_FAILED_DOWNLOAD_CONNWRONG = 31;
    public static final int RESULT_FAILED_DOWNLOAD_TIMEOUT = 32;
    public static final int RESULT_FAILED_DOWNLOAD_CANOT_CREATE_URL = 33;
    public static final int RESULT_FAILED_DOWNLOAD_CANOT_GET_STREAM = 34;
    public static final int RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL = 40;
    public static final int RESULT_FAILED_DOWNLOAD_RANGE_START_CROSS_ENDPOS = 41;

    public static final int RESULT_FILE_START = 203;
    /**
     * File-stage failure reasons, 81 to 83.
     */
    public static final int RESULT_FAILED_FILE_SRCFILE_NOT_EXIST = 81;
    public static final int RESULT_FAILED_FILE_ORGFILE_NOT_EXIST = 82;
    public static final int RESULT_FAILED_FILE_CANOT_RENAME = 83;

    /**
     * The size and MD5 check failures continue the file-stage range with 84 and 85.
     */
    public static final int RESULT_FAILED_FILE_CHECK_SIZE_ERROR = 84;
    public static final int RESULT_FAILED_FILE_CHECK_MD5_ERROR = 85;

    /**
     * This is the only value the dispatcher maps to a success callback, so 1 must not also serve
     * as a failure reason.
     */
    public static final int RESULT_SUCCESS = 1;
    /**
     * Sent as the state in onStatusChanged together with byte counts.
     */
    public static final int RESULT_PROGRESS = 100;

    /**
     * @return 下载结果描述
     */
    public static String describeResult(int resultCode) {
        String message;
        // Every case label here must be a distinct value; two constants sharing a number would
        // make this switch fail to compile.
        switch (resultCode) {
            case ResultCodes.RESULT_PERPATE_START:
                message = "RESULT_PERPATE_START";
                break;
            case ResultCodes.RESULT_FAILED_PREPARE_GETSIZE:
                message = "RESULT_FAILED_PREPARE_GETSIZE";
                break;
            case ResultCodes.RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL:
                message = "RESULT_FAILED_PREPARE_EXISTFILE_CANT_DEL";
                break;
            case ResultCodes.RESULT_FAILED_PREPARE_CANOT_CREATE_FILE:
                message = "RESULT_FAILED_PREPARE_CANOT_CREATE_FILE";
                break;
            case ResultCodes.RESULT_DOWNLOAD_START:
                message = "RESULT_DOWNLOAD_START";
                break;
            case ResultCodes.RESULT_FAILED_DOWNLOAD_CONNWRONG:
                message = "RESULT_FAILED_DOWNLOAD_CONNWRONG";
                break;
            case ResultCodes.RESULT_FAILED_DOWNLOAD_TIMEOUT:
                message = "RESULT_FAILED_DOWNLOAD_TIMEOUT";
                break;
            case ResultCodes.RESULT_FAILED_DOWNLOAD_CANOT_CREATE_URL:
                message = "RESULT_FAILED_DOWNLOAD_CANOT_CREATE_URL";
                break;
            case ResultCodes.RESULT_FAILED_DOWNLOAD_CANOT_GET_STREAM:
                message = "RESULT_FAILED_DOWNLOAD_CANOT_GET_STREAM";
                break;
            case ResultCodes.RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL:
                message = "RESULT_FAILED_DOWNLOAD_AND_HAVE_NOT_REDIRECT_URL";
                break;
            case ResultCodes.RESULT_FAILED_DOWNLOAD_RANGE_START_CROSS_ENDPOS:
                message = "RESULT_FAILED_DOWNLOAD_RANGE_START_CROSS_ENDPOS";
                break;
            case ResultCodes.RESULT_FILE_START:
                message = "RESULT_FILE_START";
                break;
            case ResultCodes.RESULT_FAILED_FILE_SRCFILE_NOT_EXIST:
                message = "RESULT_FAILED_FILE_SRCFILE_NOT_EXIST";
                break;
            case ResultCodes.RESULT_FAILED_FILE_ORGFILE_NOT_EXIST:
                message = "RESULT_FAILED_FILE_ORGFILE_NOT_EXIST";
                break;
            case ResultCodes.RESULT_FAILED_FILE_CANOT_RENAME:
                message = "RESULT_FAILED_FILE_CANOT_RENAME";
                break;
            case ResultCodes.RESULT_FAILED_FILE_CHECK_SIZE_ERROR:
                message = "RESULT_FAILED_FILE_CHECK_SIZE_ERROR";
                break;
            case ResultCodes.RESULT_FAILED_FILE_CHECK_MD5_ERROR:
                message = "RESULT_FAILED_FILE_CHECK_MD5_ERROR";
                break;
            case ResultCodes.RESULT_PROGRESS:
                message = "RESULT_PROGRESS";
                break;
            case ResultCodes.RESULT_SUCCESS:
                message = "RESULT_SUCCESS";
                break;
            default:
                // Unknown codes fall back to their decimal text, e.g. 99 gives "99", so the result
                // is never null.
                message = "" + resultCode;
        }
        return message;
    }
}
