/*
 * Parses a user's counters, a recent-activity flag and a list of AppConfig entries from one JSON
 * object.
 */
package com.galvonex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户配置实体
 */
public class UserConfig {

    private int news;//微博数
    private int energy;//能量豆
    private int medal;//勋章数量
    private int redPacket;//红包数量
    private boolean hasDynamic; //近期动态
    private List<AppConfig> configInfos;
    
    public UserConfig(JSONObject data) {
        if(data != null){
            // With data the list is never null, just empty when confs is absent; with null data
            // the list stays null and the counters stay 0.
            configInfos = new ArrayList<AppConfig>();
            // JSON keys differ from the fields: microblogs, energyBeans, medals and redPackets
            // fill news, energy, medal and redPacket, with 0 for a missing key.
            this.news = data.optInt("microblogs");
            this.energy = data.optInt("energyBeans");
            this.medal = data.optInt("medals");
            this.redPacket = data.optInt("redPackets");
            this.hasDynamic = data.optBoolean("hasDynamic");
            JSONArray ary = data.optJSONArray("confs");
            if(ary != null){
                for(int i = 0 ;i < ary.length() ; i++){
                    // Every element becomes an AppConfig; a non-object element yields one with all
                    // fields null.
                    configInfos.add(new AppConfig(ary.optJSONObject(i)));
                }
            }
        }
    }
    
    public boolean isHasDynamic() {
    	return hasDynamic;
    }

    public int getEnergy() {
        return energy;
    }

    public int getMedal() {
        return medal;
    }

    public int getNews() {
        return news;
    }

    public int getRedPacket() {
        return redPacket;
    }

    public List<AppConfig> getConfigInfos() {
        return configInfos;
    }
}
