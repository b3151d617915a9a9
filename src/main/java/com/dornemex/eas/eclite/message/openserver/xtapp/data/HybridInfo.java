/*
 * Holds one hybrid-app version record: channel and version numbers, a native version string, an
 * app ID, and a downloadable file's URL with its MD5 and size, all read and written through plain
 * getters and setters. Value semantics come from equals and hashCode, which compare and mix all
 * seven fields in the same order. Two instances holding the same data therefore behave as the same
 * key in hash-based collections. toString prints the same seven fields in that order.
 */
package com.dornemex.eas.eclite.message.openserver.xtapp.data;

import com.galvonex.request.IProguardKeeper;

public class HybridInfo implements IProguardKeeper {
    private int channel;             //请求哪个渠道
    private int ver;                 //当前显示的版本
    private String codeVer;          //原生的版本号
    private String appIndex;         //当前应用ID
    private String fileUrl;
    private String MD5;
    private String size;

    public String getAppIndex() {
        return appIndex;
    }

    public int getChannel() {
        return channel;
    }

    public String getCodeVer() {
        return codeVer;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMD5() {
        return MD5;
    }

    public String getSize() {
        return size;
    }

    public int getVer() {
        return ver;
    }

    public void setAppIndex(String appIndex) {
        this.appIndex = appIndex;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCodeVer(String codeVer) {
        this.codeVer = codeVer;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return "HybridInfo(channel=" + this.getChannel() + ", ver=" + this.getVer() + ", codeVer=" + this.getCodeVer() + ", appIndex=" + this.getAppIndex() + ", fileUrl=" + this.getFileUrl() + ", MD5=" + this.getMD5() + ", size=" + this.getSize() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HybridInfo)) return false;
        final HybridInfo other = (HybridInfo) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // can refuse to equal a plain HybridInfo and equals stays symmetric in both directions.
        if (!other.canEqual((Object) this)) return false;
        if (this.getChannel() != other.getChannel()) return false;
        if (this.getVer() != other.getVer()) return false;
        final Object this$codeVer = this.getCodeVer();
        final Object other$codeVer = other.getCodeVer();
        // Null-safe comparison: two nulls match, one null against a value does not; the same
        // pattern repeats for every remaining String field below.
        if (this$codeVer == null ? other$codeVer != null : !this$codeVer.equals(other$codeVer)) return false;
        final Object this$appIndex = this.getAppIndex();
        final Object other$appIndex = other.getAppIndex();
        if (this$appIndex == null ? other$appIndex != null : !this$appIndex.equals(other$appIndex)) return false;
        final Object this$fileUrl = this.getFileUrl();
        final Object other$fileUrl = other.getFileUrl();
        if (this$fileUrl == null ? other$fileUrl != null : !this$fileUrl.equals(other$fileUrl)) return false;
        final Object this$MD5 = this.getMD5();
        final Object other$MD5 = other.getMD5();
        if (this$MD5 == null ? other$MD5 != null : !this$MD5.equals(other$MD5)) return false;
        final Object this$size = this.getSize();
        final Object other$size = other.getSize();
        if (this$size == null ? other$size != null : !this$size.equals(other$size)) return false;
        return true;
    }

    /**
     * Hook used by equals; it returns true for any HybridInfo, subclasses included, unless a
     * subclass overrides it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof HybridInfo;
    }

    @Override
    public int hashCode() {
        // Folds each field into result with multiplier 59, in the same order equals compares them;
        // for example channel 1 and ver 2 give 1*59+1=60, then 60*59+2=3542, before the string
        // fields are mixed in, and int overflow simply wraps.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getChannel();
        result = result * PRIME + this.getVer();
        final Object $codeVer = this.getCodeVer();
        // A null field contributes the fixed value 43 instead of calling hashCode, so missing
        // values hash without throwing.
        result = result * PRIME + ($codeVer == null ? 43 : $codeVer.hashCode());
        final Object $appIndex = this.getAppIndex();
        result = result * PRIME + ($appIndex == null ? 43 : $appIndex.hashCode());
        final Object $fileUrl = this.getFileUrl();
        result = result * PRIME + ($fileUrl == null ? 43 : $fileUrl.hashCode());
        final Object $MD5 = this.getMD5();
        result = result * PRIME + ($MD5 == null ? 43 : $MD5.hashCode());
        final Object $size = this.getSize();
        result = result * PRIME + ($size == null ? 43 : $size.hashCode());
        return result;
    }
}
