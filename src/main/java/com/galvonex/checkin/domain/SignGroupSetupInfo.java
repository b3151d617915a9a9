/*
 * Holds one attendance group's settings as Gson maps them from server JSON; the class has no logic
 * beyond its accessors. Several fields take a JSON key that differs from their name. The
 * @SerializedName value, not the field name, therefore fixes the wire format: renaming a field is
 * harmless, but changing an annotation changes which key is read.
 */
package com.galvonex.checkin.domain;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class SignGroupSetupInfo implements IProguardKeeper, Serializable {

    @SerializedName("id")
    private String mId;

    @SerializedName("networkId")
    private String mNetworkId;

    /**
     * Filled from the range key, although the field and its accessors speak of early sign time.
     */
    @SerializedName("range")
    private int mEarlySignTime;

    /**
     * The key is spelled isOpenExend exactly as written here; the field name matches it, but only
     * the annotation binds it.
     */
    @SerializedName("isOpenExend")
    private boolean isOpenExend;

    @SerializedName("openExtraPicture")
    private boolean isOpenExtraPicture;

    /**
     * Read from extraRange and exposed through getExtraRange and setExtraRange without conversion.
     */
    @SerializedName("extraRange")
    private int mExtraRange;

    /**
     * Backs isLimitQry and setLimitQry and defaults to false when the key is absent.
     */
    @SerializedName("limitQry")
    private boolean isLimitQry;

    /**
     * The photoInner key; defaults to false if missing.
     */
    @SerializedName("photoInner")
    private boolean mPhotoInner;

    /**
     * Exposed through isFlexibleAttEnable and setFlexibleAttEnable, whose names differ from the
     * flexibleAtt key.
     */
    @SerializedName("flexibleAtt")
    private boolean mFlexibleAtt;

    @SerializedName("flexibleLateTime")
    private int mFlexibleLateTime;

    /**
     * Like the other int settings, an absent key leaves 0 after deserialization.
     */
    @SerializedName("lateTime")
    private int mLateTime;

    @SerializedName("earlyLeaveTime")
    private int mEarlyLeaveTime;

    /**
     * The only double in this class, so fractional values from the JSON survive intact.
     */
    @SerializedName("flexibleWorkHours")
    private double mFlexibleWorkHours;

    public boolean isPhotoInner() {
        return mPhotoInner;
    }

    public void setPhotoInner(boolean photoInner) {
        mPhotoInner = photoInner;
    }

    public boolean isLimitQry() {
        return isLimitQry;
    }

    public void setLimitQry(boolean limitQry) {
        isLimitQry = limitQry;
    }

    public int getExtraRange() {
        return mExtraRange;
    }

    public void setExtraRange(int extraRange) {
        mExtraRange = extraRange;
    }

    public boolean isOpenExend() {
        return isOpenExend;
    }

    public void setOpenExend(boolean openExend) {
        isOpenExend = openExend;
    }

    public boolean isOpenExtraPicture() {
        return isOpenExtraPicture;
    }

    public void setOpenExtraPicture(boolean openExtraPicture) {
        isOpenExtraPicture = openExtraPicture;
    }

    public String getNetworkId() {
        return mNetworkId;
    }

    public void setNetworkId(String networkId) {
        mNetworkId = networkId;
    }

    public int getEarlySignTime() {
        return mEarlySignTime;
    }

    public void setEarlySignTime(int earlySignTime) {
        mEarlySignTime = earlySignTime;
    }

    public boolean isFlexibleAttEnable() {
        return mFlexibleAtt;
    }

    public void setFlexibleAttEnable(boolean enable) {
        mFlexibleAtt = enable;
    }

    public int getFlexibleLateTime() {
        return mFlexibleLateTime;
    }

    public void setFlexibleLateTime(int time) {
        this.mFlexibleLateTime = time;
    }

    public int getLateTime() {
        return mLateTime;
    }

    public void setLateTime(int lateTime) {
        mLateTime = lateTime;
    }

    public int getEarlyLeaveTime() {
        return mEarlyLeaveTime;
    }

    public void setEarlyLeaveTime(int earlyLeaveTime) {
        mEarlyLeaveTime = earlyLeaveTime;
    }

    public double getFlexibleWorkHours() {
        return mFlexibleWorkHours;
    }

    public void setFlexibleWorkHours(double flexibleWorkHours) {
        mFlexibleWorkHours = flexibleWorkHours;
    }
}
