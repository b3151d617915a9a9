/*
 * Serializable record describing one emotion entry. Lombok generates its accessors, equals and
 * hashCode, stripping the m prefix so that mEmotionPack is read through getEmotionPack.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "m")
public class EmotionEntity implements Serializable {
    private String mEmotionPack;

    private String mUserId;

    private int mType;

    private String mEmotionId;

    private String mTime;

    private String mStaticThumbnailId;

    private String mDynmicThumbnailId;

    /**
     * Written by hand in place of the Lombok-generated toString, and reads each field through its
     * generated getter.
     */
    @Override
    public String toString() {
        return "EmotionDBEntity(mEmotionPack=" + getEmotionPack() + ", mUserId=" + getUserId() + ", mType=" + getType()
                + ", mEmotionId=" + getEmotionId() + ", mTime=" + getTime() + ", mStaticThumbnailId="
                + getStaticThumbnailId() + ", mDynmicThumbnailId=" + getDynmicThumbnailId() + ")";
    }
}
