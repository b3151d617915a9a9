/*
 * Describes one hybrid zip package by app, environment, version, file path and channel, and lets
 * packages sort newest-first. Version starts at 0 and channel at 2 until they are set.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import android.support.annotation.NonNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class HybridZipDetail implements Comparable {
    private String mAppId;
    private String mEnvType;
    private Integer mVersion = 0;
    private String mFilePath;
    private Integer mChanel = 2;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getEnvType() {
        return mEnvType;
    }

    public void setEnvType(String envType) {
        mEnvType = envType;
    }

    public Integer getVersion() {
        return mVersion;
    }

    public void setVersion(Integer version) {
        mVersion = version;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public Integer getChannel() {
        return mChanel;
    }

    public void setChannel(Integer channel) {
        mChanel = channel;
    }

    // Orders by descending version
    public int compareVersion(@NonNull HybridZipDetail detail) {
        // Taking this version from the other's gives descending order: if this is 3 and the other
        // is 5, it returns 2, so this sorts after. Both versions must be non-null because they are
        // unboxed.
        return detail.getVersion() - getVersion();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast throws ClassCastException if the argument is anything but a HybridZipDetail.
        return this.compareVersion((HybridZipDetail) o);
    }
}
