package com.galvonex.model;

import org.json.JSONObject;

/**
 * Unread counts of the social side: news, energy, medals and red packets. Missing keys give 0.
 */
public class SnsData {
    private int news;
    private int energy;
    private int medal;
    private int redPacket;

    public SnsData(JSONObject object) {
        news = object.optInt("news");
        energy = object.optInt("energy");
        medal = object.optInt("medal");
        redPacket = object.optInt("redPacket");
    }

    public int getNews() {
        return news;
    }

    public int getEnergy() {
        return energy;
    }

    public int getMedal() {
        return medal;
    }

    public int getRedPacket() {
        return redPacket;
    }
}
