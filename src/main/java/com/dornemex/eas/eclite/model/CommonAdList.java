/*
 * Groups advertisements by module: each instance is one server-side list with an id, a module name
 * and its CommonAd entries. Static helpers parse the server array into such lists and then pick
 * out the ads belonging to one module. The module string also becomes the location of every
 * CommonAd parsed under it, and module matching ignores case.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用广告 列表
 */
public class CommonAdList implements IProguardKeeper, Serializable {

    public String id;
    public String module;
    /**
     * Starts as an empty list, but the JSON constructor replaces it with null when the ads array
     * is missing or empty.
     */
    public List<CommonAd> ads = new ArrayList<CommonAd>();

    public static final String MODULE_APPLICATION = "application";
    public static final String MODULE_CONTACT = "contact";
    public static final String MODULE_ME = "me";
    public static final String MODULE_MESSAGE = "message";
    public static final String MODULE_POP = "pop";

    private static final long serialVersionUID = 1L;

    public CommonAdList() {
        super();
    }

    public CommonAdList(JSONObject o) {
        super();
        if (o != null) {
            this.id = o.optString("id");
            this.module = o.optString("module");
            // The module is passed as the ads' location, so every parsed CommonAd carries its
            // list's module name.
            this.ads = CommonAd.getAds(module, o.optJSONArray("ads"));
        }
    }

    /**
     * 解析服务器发回来的广告列表数据
     */
    public static List<CommonAdList> getAdList(JSONArray adsArray) {
        // Same null-on-empty rule as CommonAd.getAds; entries that are not JSON objects are
        // skipped.
        List<CommonAdList> adsList = null;
        if (adsArray != null && adsArray.length() > 0) {
            adsList = new ArrayList<CommonAdList>();
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject adsjson = adsArray.optJSONObject(i);
                if (adsjson != null) {
                    adsList.add(new CommonAdList(adsjson));
                }
            }
        }
        return adsList;
    }

    /**
     * @param allAdsList 所有广告
     * @param module     需要的广告的模块位置，定义在 CommonAdList 中
     * @return 从传进来的广告列表，筛选出特定模块的广告
     */
    public static List<CommonAd> getAllCommonAdsByModule(List<CommonAdList> allAdsList, String module) {
        List<CommonAd> ads = null;
        // Returns null for an empty module or an empty or null input list, but an empty list when
        // no module matches.
        if (!TextUtils.isEmpty(module) && allAdsList != null && !allAdsList.isEmpty()) {
            ads = new ArrayList<CommonAd>();
            // Collects from every matching list in order, skipping null ads; for module "ME", a
            // list with module "me" holding two ads and one with module "Me" holding one ad give
            // three ads.
            for (CommonAdList commonAdList : allAdsList) {
                if (module.equalsIgnoreCase(commonAdList.module)) {
                    List<CommonAd> result = commonAdList.ads;
                    if (result != null && !result.isEmpty()) {
                        int size = result.size();
                        for (int i = 0; i < size; i++) {
                            CommonAd commAd = result.get(i);
                            if (commAd != null) {
                                ads.add(commAd);
                            }
                        }
                    }
                }
            }
        }
        return ads;
    }

    /**
     * Unlike getAllCommonAdsByModule, stops at the first case-insensitive match and returns that
     * list's own ads reference, which may be null; returns null when the module is empty or
     * nothing matches.
     */
    public static List<CommonAd> getCommonAdsByModule(List<CommonAdList> allAdsList, String module) {
        List<CommonAd> ads = null;
        if (!TextUtils.isEmpty(module)) {
            if (allAdsList != null && !allAdsList.isEmpty()) {
                for (CommonAdList commonAdList : allAdsList) {
                    if (module.equalsIgnoreCase(commonAdList.module)) {
                        ads = commonAdList.ads;
                        return ads;
                    }
                }
            }
        }
        return ads;
    }

}
