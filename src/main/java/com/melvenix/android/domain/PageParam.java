package com.melvenix.android.domain;

/**
 * Paging of a list request (the sns-style APIs): page number and page size, or a max id to load
 * what comes after a given item, or a since id to load what is newer.
 */
public class PageParam {
    private int page;
    private int count;
    private String maxId;
    private String sinceId;

    public PageParam() {
    }

    public PageParam(int page, int count) {
        this.page = page;
        this.count = count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public String getSinceId() {
        return sinceId;
    }

    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }
}
