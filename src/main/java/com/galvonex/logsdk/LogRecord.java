/*
 * Carries one tracking event. Type, tag, action and message go into the line that
 * LogSdk.buildFormattedLog builds, while fileName and funcName reach the logging backend only in
 * debuggable builds.
 */
package com.galvonex.logsdk;

/**
 * 埋点日志的实体类
 */

public class LogRecord {
    /**
     * When this is empty, LogSdk writes the numeric logType instead, so it may be left unset.
     */
    private String type;
    private String tag;
    private String action;
    private String message;
    private String fileName;
    private String funcName;

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFuncName() {
        return funcName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }
}
