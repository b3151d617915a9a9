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

    // Orders by descending version
    public int compareVersion(@NonNull HybridZipDetail detail) {
        // Sorting gives the highest version first, e.g. 5 vs 3 gives -2. Either version being null
        // throws on unboxing.
        return detail.getVersion() - getVersion();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without checking, so comparing with a non-HybridZipDetail throws
        // ClassCastException.
        return this.compareVersion((HybridZipDetail) o);
    }
}
