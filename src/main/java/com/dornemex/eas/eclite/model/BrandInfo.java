/*
 * Holds one brand's display data, built from a JSON object by the static parseFrom factory, which
 * copies each key into the public field of the same name.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BrandInfo implements Serializable {

    public String brandId;
    public String brandName;

    public int underlineType;
    public String bannerPath;

    public String logoPath;

    public int seq;

    public String note;

    /**
     * The opt getters mean a missing key gives an empty string for text fields and 0 for int
     * fields instead of throwing, but the json argument itself must not be null.
     */
    public static BrandInfo parseFrom(JSONObject json) {
        BrandInfo brandInfo = new BrandInfo();
        brandInfo.brandId = json.optString("brandId");
        brandInfo.brandName = json.optString("brandName");
        brandInfo.bannerPath = json.optString("bannerPath");
        brandInfo.underlineType = json.optInt("underlineType");
        brandInfo.seq = json.optInt("seq");
        brandInfo.logoPath = json.optString("logoPath");
        brandInfo.note = json.optString("note");

        return brandInfo;
    }

}
