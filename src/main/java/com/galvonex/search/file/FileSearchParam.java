/*
 * Plain mutable holder for file-search criteria. Every string field except from starts as an empty
 * string rather than null, so callers can test emptiness without a null check.
 */
package com.galvonex.search.file;

public class FileSearchParam {
    public String keyWord = "";
    public String timeRange = "";
    public String sender = "";
    public String fileType = "";
    public String timeLimit = "";
    public String timeLimitType = "";
    public String from;
    public boolean searchAll = false;

    public FileSearchParam() {
    }

    public FileSearchParam(String keyWord) {
        this.keyWord = keyWord;
    }

    public FileSearchParam(String keyWord, String timeRange, String sender, boolean searchAll) {
        this.keyWord = keyWord;
        this.timeRange = timeRange;
        this.sender = sender;
        this.searchAll = searchAll;
    }

    /**
     * Clears only the six string filters; from and searchAll keep their values, so a reset query
     * stays in the same search mode.
     */
    public void reset() {
        keyWord = "";
        timeRange = "";
        sender = "";
        fileType = "";
        timeLimit = "";
        timeLimitType = "";
    }
}
