/*
 * Holds one approval item: the apply and approval identifiers, a followed flag, and a nested
 * message block with the app id, title, content, logo and URL parameter. The outer object only
 * refers to its ApplyMsgInfo and does not copy it. Every value comes in through setters, with no
 * parsing or checks.
 */
package com.galvonex.domain;

public class ApprovalInfo {
    /**
     * Null until setApplyMsgInfo is called, so callers must check for null before reading the
     * nested title or logo.
     */
    private ApplyMsgInfo     applyMsgInfo;
    private String           applyOid;
    private String           approvalOid;
    private String           approvalPId;
    private boolean          hasFollowed;

    public ApplyMsgInfo getApplyMsgInfo() {
        return this.applyMsgInfo;
    }

    public String getApplyOid() {
        return this.applyOid;
    }

    public String getApprovalOid() {
        return this.approvalOid;
    }

    public String getApprovalPId() {
        return this.approvalPId;
    }

    public boolean isHasFollowed() {
        return this.hasFollowed;
    }

    public void setApplyMsgInfo(ApplyMsgInfo applyMsgInfo) {
        this.applyMsgInfo = applyMsgInfo;
    }

    public void setApplyOid(String applyOid) {
        this.applyOid = applyOid;
    }

    public void setApprovalOid(String approvalOid) {
        this.approvalOid = approvalOid;
    }

    public void setApprovalPId(String approvalPId) {
        this.approvalPId = approvalPId;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    /**
     * Carries the display part of an approval: the app it belongs to, its title and content, its
     * logo address and a URL parameter string, all stored as given.
     */
    public static class ApplyMsgInfo {
        private String appId;
        private String content;
        private String logoUrl;
        private String title;
        private String urlParam;

        public String getAppId() {
            return this.appId;
        }

        public String getContent() {
            return this.content;
        }

        public String getLogoUrl() {
            return this.logoUrl;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrlParam() {
            return this.urlParam;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrlParam(String urlParam) {
            this.urlParam = urlParam;
        }
    }
}
