/*
 * Mutable description of one app package: its identity (app id, environment, version, channel,
 * code version), where to fetch and check it (download URL, MD5, size), where it sits locally (zip
 * path, unzip directory), and flags for how far download and unpacking have got. Callers fill it
 * through the setters and read it back through the getters; nothing here checks or links the
 * values. equals and hashCode use the same sixteen values in the same order, so instances can
 * serve as keys in hash-based collections. The two title colours are left out of both.
 */
package com.melvenix.android.domain;

public class AppPackageInfo {
    private String mAppId;
    /** 环境变量 */
    private String mEnv;
    /**
     * Starts at 0 rather than null, so a fresh instance compares and hashes with version 0 (hash
     * contribution 0, not the null value 43); mChannel and every String field start null.
     */
    private Integer mVersion = 0;
    private Integer mChannel;
    private String mCodeVersion;
    private String mFirstLoadUrl;
    private String mBaseServerPath;
    private String mRouters;
    private String mDownloadUrl;
    private String mMD5;
    /**
     * The size is kept as text and compared by string equality, so "1024" and "01024" count as
     * different sizes.
     */
    private String mSize;
    private String mZipPath;
    private String mUnZipDir;

    /** 是否已经下载 */
    private boolean bDownload = false;

    /** 是否解压好 */
    private boolean bUnZip = false;

    /** 包内资源，是否已经解压好 */
    private boolean bAssert = false;

    /**
     * Neither title colour is read by equals, hashCode or toString, so two packages that differ
     * only in colours are equal and hash alike.
     */
    private String titleBgColor;
    private String titlePbColor;

    public String getTitleBgColor() {
        return titleBgColor;
    }

    public void setTitleBgColor(String titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public String getTitlePbColor() {
        return titlePbColor;
    }

    public void setTitlePbColor(String titlePbColor) {
        this.titlePbColor = titlePbColor;
    }

    public boolean isAssert() {
        return bAssert;
    }

    public void setAssert(boolean isAssert) {
        this.bAssert = isAssert;
    }

    @Override
    public String toString() {
        // Only six fields are printed, and each label follows the previous value with no
        // separator, e.g. appId "a" and env "b" give "mAppId:amEnv:bmDownloadUrl:null...".
        return "mAppId:" + mAppId + "mEnv:" + mEnv + "mDownloadUrl:" + mDownloadUrl + "mMD5:" + mMD5 + "mSize:" + mSize + "mZipPath:" + mZipPath;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String mSize) {
        this.mSize = mSize;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    /**
     * Returns null if setVersion(null) was called; a caller that unboxes the result to int then
     * gets a NullPointerException.
     */
    public Integer getVersion() {
        return mVersion;
    }

    public void setVersion(Integer mVersion) {
        this.mVersion = mVersion;
    }

    public String getCodeVersion() {
        return mCodeVersion;
    }

    public void setCodeVersion(String mCodeVersion) {
        this.mCodeVersion = mCodeVersion;
    }

    public String getFirstLoadUrl() {
        return mFirstLoadUrl;
    }

    public void setFirstLoadUrl(String mFirstLoadUrl) {
        this.mFirstLoadUrl = mFirstLoadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String mDownloadUrl) {
        this.mDownloadUrl = mDownloadUrl;
    }

    public String getMD5() {
        return mMD5;
    }

    public void setMD5(String mMD5) {
        this.mMD5 = mMD5;
    }

    public String getZipPath() {
        return mZipPath;
    }

    public void setZipPath(String mZipPath) {
        this.mZipPath = mZipPath;
    }

    public String getEnv() {
        return mEnv;
    }

    public void setEnv(String mEnv) {
        this.mEnv = mEnv;
    }

    public String getBaseServerPath() {
        return mBaseServerPath;
    }

    public void setBaseServerPath(String mBaseServerPath) {
        this.mBaseServerPath = mBaseServerPath;
    }

    public String getRouters() {
        return mRouters;
    }

    public void setRouters(String mRouters) {
        this.mRouters = mRouters;
    }

    public boolean isUnZip() {
        return bUnZip;
    }

    public void setUnZip(boolean isUnZip) {
        this.bUnZip = isUnZip;
    }

    public boolean isDownload() {
        return bDownload;
    }

    public void setDownload(boolean isDownload) {
        this.bDownload = isDownload;
    }

    public String getUnZipDir() {
        return mUnZipDir;
    }

    public void setUnZipDir(String mUnZipDir) {
        this.mUnZipDir = mUnZipDir;
    }

    public Integer getChannel() {
        return mChannel;
    }

    public void setChannel(Integer mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * Equal only when all thirteen object fields match null-safely and the three boolean flags
     * match; the title colours are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AppPackageInfo)) {
            return false;
        }
        AppPackageInfo other = (AppPackageInfo) o;
        // Asking the other object as well lets a subclass that overrides canEqual refuse equality
        // with a plain instance, which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$mAppId = getAppId();
        Object other$mAppId = other.getAppId();
        // Two nulls count as equal; null against a non-null value does not. The same pattern
        // repeats for each object field.
        if (this$mAppId == null ? other$mAppId != null : !this$mAppId.equals(other$mAppId)) {
            return false;
        }
        Object this$mEnv = getEnv();
        Object other$mEnv = other.getEnv();
        if (this$mEnv == null ? other$mEnv != null : !this$mEnv.equals(other$mEnv)) {
            return false;
        }
        Object this$mVersion = getVersion();
        Object other$mVersion = other.getVersion();
        // Integer is compared with equals, so two boxed 300s match even when they are distinct
        // objects.
        if (this$mVersion == null ? other$mVersion != null : !this$mVersion.equals(other$mVersion)) {
            return false;
        }
        Object this$mChannel = getChannel();
        Object other$mChannel = other.getChannel();
        if (this$mChannel == null ? other$mChannel != null : !this$mChannel.equals(other$mChannel)) {
            return false;
        }
        Object this$mCodeVersion = getCodeVersion();
        Object other$mCodeVersion = other.getCodeVersion();
        if (this$mCodeVersion == null ? other$mCodeVersion != null : !this$mCodeVersion.equals(other$mCodeVersion)) {
            return false;
        }
        Object this$mFirstLoadUrl = getFirstLoadUrl();
        Object other$mFirstLoadUrl = other.getFirstLoadUrl();
        if (this$mFirstLoadUrl == null ? other$mFirstLoadUrl != null : !this$mFirstLoadUrl.equals(other$mFirstLoadUrl)) {
            return false;
        }
        Object this$mBaseServerPath = getBaseServerPath();
        Object other$mBaseServerPath = other.getBaseServerPath();
        if (this$mBaseServerPath == null ? other$mBaseServerPath != null : !this$mBaseServerPath.equals(other$mBaseServerPath)) {
            return false;
        }
        Object this$mRouters = getRouters();
        Object other$mRouters = other.getRouters();
        if (this$mRouters == null ? other$mRouters != null : !this$mRouters.equals(other$mRouters)) {
            return false;
        }
        Object this$mDownloadUrl = getDownloadUrl();
        Object other$mDownloadUrl = other.getDownloadUrl();
        if (this$mDownloadUrl == null ? other$mDownloadUrl != null : !this$mDownloadUrl.equals(other$mDownloadUrl)) {
            return false;
        }
        Object this$mMD5 = getMD5();
        Object other$mMD5 = other.getMD5();
        if (this$mMD5 == null ? other$mMD5 != null : !this$mMD5.equals(other$mMD5)) {
            return false;
        }
        Object this$mSize = getSize();
        Object other$mSize = other.getSize();
        if (this$mSize == null ? other$mSize != null : !this$mSize.equals(other$mSize)) {
            return false;
        }
        Object this$mZipPath = getZipPath();
        Object other$mZipPath = other.getZipPath();
        if (this$mZipPath == null ? other$mZipPath != null : !this$mZipPath.equals(other$mZipPath)) {
            return false;
        }
        Object this$mUnZipDir = getUnZipDir();
        Object other$mUnZipDir = other.getUnZipDir();
        if (this$mUnZipDir == null ? other$mUnZipDir != null : !this$mUnZipDir.equals(other$mUnZipDir)) {
            return false;
        }
        if (isDownload() != other.isDownload()) {
            return false;
        }
        if (isUnZip() != other.isUnZip()) {
            return false;
        }
        return isAssert() == other.isAssert();
    }

    /**
     * A subclass that adds fields overrides this to accept only its own type, so the check in
     * equals stays symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AppPackageInfo;
    }

    /**
     * Each step computes running = running * 59 + fieldHash, with 43 for a null field and 79 or 97
     * for a true or false flag.
     */
    @Override
    public int hashCode() {
        int result = 1;
        Object $mAppId = getAppId();
        // Trace with both fields null: the first step gives 1 * 59 + 43 = 102, and the mEnv step
        // gives 102 * 59 + 43 = 6061.
        int n = result * 59;
        int n2 = $mAppId == null ? 43 : $mAppId.hashCode();
        Object $mEnv = getEnv();
        n2 = (n2 + n) * 59;
        n = $mEnv == null ? 43 : $mEnv.hashCode();
        Object $mVersion = getVersion();
        n2 = (n + n2) * 59;
        n = $mVersion == null ? 43 : $mVersion.hashCode();
        Object $mChannel = getChannel();
        n2 = (n + n2) * 59;
        n = $mChannel == null ? 43 : $mChannel.hashCode();
        Object $mCodeVersion = getCodeVersion();
        n2 = (n + n2) * 59;
        n = $mCodeVersion == null ? 43 : $mCodeVersion.hashCode();
        Object $mFirstLoadUrl = getFirstLoadUrl();
        n2 = (n + n2) * 59;
        n = $mFirstLoadUrl == null ? 43 : $mFirstLoadUrl.hashCode();
        Object $mBaseServerPath = getBaseServerPath();
        n2 = (n + n2) * 59;
        n = $mBaseServerPath == null ? 43 : $mBaseServerPath.hashCode();
        Object $mRouters = getRouters();
        n2 = (n + n2) * 59;
        n = $mRouters == null ? 43 : $mRouters.hashCode();
        Object $mDownloadUrl = getDownloadUrl();
        n2 = (n + n2) * 59;
        n = $mDownloadUrl == null ? 43 : $mDownloadUrl.hashCode();
        Object $mMD5 = getMD5();
        n2 = (n + n2) * 59;
        n = $mMD5 == null ? 43 : $mMD5.hashCode();
        Object $mSize = getSize();
        n2 = (n + n2) * 59;
        n = $mSize == null ? 43 : $mSize.hashCode();
        Object $mZipPath = getZipPath();
        n2 = (n + n2) * 59;
        n = $mZipPath == null ? 43 : $mZipPath.hashCode();
        Object $mUnZipDir = getUnZipDir();
        n2 = (n + n2) * 59;
        n = $mUnZipDir == null ? 43 : $mUnZipDir.hashCode();
        n2 = (n + n2) * 59;
        // The flags feed in after all object fields, in the same order equals checks them, so
        // equal objects always get equal hashes.
        n = isDownload() ? 79 : 97;
        n2 = (n + n2) * 59;
        n = isUnZip() ? 79 : 97;
        n2 = (n + n2) * 59;
        n = isAssert() ? 79 : 97;
        // The int arithmetic wraps on overflow, so the result can be negative; that is harmless
        // for hashing.
        return n2 + n;
    }
}
