package com.galvonex.location;

/**
 * 定位服务提供方，可在签到帮助页中切换。
 */
public enum LocationClient {
    AMAP("amap"),
    BAIDU("baidu"),
    TENCENT("tencent");

    private final String desc;

    LocationClient(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
