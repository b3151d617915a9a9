/*
 * Represents one advertisement entry parsed from a server JSON object, plus a factory that turns a
 * JSON array into entries that all share one location. Parsing is forgiving: absent keys fall back
 * to org.json defaults or to explicit ones given here. The raw object text is also kept in
 * adsItemJson beside the parsed fields.
 */
package com.dornemex.eas.eclite.model;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用广告 条目
 */
public class CommonAd implements IProguardKeeper, Serializable {

    public String pictureUrl;//模块对应的图片url
    public String detailUrl;// 详情页url
    public boolean canClose;//是否可自由关闭
    public String title;// 标题
    public int type;//模块的展现形式, 1 表示全屏

    /**
     * Possible closeType values; when the JSON omits closeType it becomes 1, the same as
     * CLOSE_TYPE_NEVER.
     */
    public static final int CLOSE_TYPE_NEVER = 1;//'1永不'
    public static final int CLOSE_TYPE_TEMP = 2;//'2暂时',
    public int closeType;

    public String description;// 描述
    public String imageUrl;// 图片url
    public String key;// 唯一标识

    private static final long serialVersionUID = 1L;

    public String adsItemJson;
    public boolean bFullScreen;
    public long startTime;
    public long endTime;
    public String location;//广告
    public int adminRead;//是否是管理员独享
    // resourceType
    public int resouceType;

    public int personZone;
    public int transtime;

    public CommonAd() {
        super();
        startTime = 0;
        endTime = 0;
        bFullScreen = false;
    }

    public CommonAd(String location, JSONObject o) {
        super();
        startTime = 0;
        endTime = 0;
        bFullScreen = false;
        // A null object leaves every field at its default, including location, which is only
        // assigned inside this branch.
        if (o != null) {
            this.key = o.optString("key");
            this.description = o.optString("description");
            this.pictureUrl = o.optString("pictureUrl");
            this.detailUrl = o.optString("detailUrl");
            this.imageUrl = o.optString("imageUrl");
            // Absent canClose means the ad can be closed; absent closeType becomes 1.
            this.canClose = o.optBoolean("canClose", true);
            this.closeType = o.optInt("closeType", 1);
            this.title = o.optString("title");
            this.type = o.optInt("type");
            this.resouceType = o.optInt("resourceType");
            // Full-screen is derived rather than read: type 1 sets it, and any other value,
            // including 0 for a missing key, clears it.
            this.bFullScreen = (type == 1);
            this.location = location;
            //是否是管理员独享 0不是，1 是
            this.adminRead = o.optBoolean("adminRead", false) ? 1 : 0;
            //是否是个人专区 0不是，1 是
            this.personZone = o.optBoolean("personZone", false) ? 1 : 0;
            this.transtime = o.optInt("transtime");
            // Keeps the whole source object as text, so keys not parsed here stay available later.
            this.adsItemJson = o.toString();
            // Missing times parse as 0, matching the values set at the top of the constructor.
            startTime = o.optLong("startTime");
            endTime = o.optLong("endTime");
        }
    }

    /**
     * 获取通用广告对象列表
     */
    public static List<CommonAd> getAds(String location, JSONArray adsArray) {
        // Returns null, not an empty list, when the array is null or empty; entries that are not
        // JSON objects are skipped, so an array holding only such entries yields an empty list.
        List<CommonAd> ads = null;
        if (adsArray != null && adsArray.length() > 0) {
            ads = new ArrayList<CommonAd>();
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject adsItemJson = adsArray.optJSONObject(i);
                if (adsItemJson != null) {
                    ads.add(new CommonAd(location, adsItemJson));
                }
            }
        }
        return ads;
    }

}
