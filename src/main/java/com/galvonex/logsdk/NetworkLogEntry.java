/*
 * Carries one network event for LogSdk.logNetwork. Version, tag, url, event and the three extras
 * become columns in that order, while fileName and funcName are used only in debuggable builds.
 */
package com.galvonex.logsdk;

public class NetworkLogEntry {
    private String fileName;
    private String funcName;
    /**
     * Defaults to "7" and is the first column after the header unless setVersion replaces it.
     */
    private String version = "7";
    /**
     * Must be non-null because buildNetworkLog replaces spaces in it with underscores.
     */
    private String tag;
    private String event;
    /**
     * buildNetworkLog reads extra1, extra2 and extra3 into beginTime, responseTime and param and
     * writes them unchanged, so embedded spaces add columns.
     */
    private String extra1;
    private String extra2;
    private String extra3;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public String getFuncName() {
        return funcName;
    }

    public String getVersion() {
        return version;
    }

    public String getTag() {
        return tag;
    }

    public String getEvent() {
        return event;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }
}
