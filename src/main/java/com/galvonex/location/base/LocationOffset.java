package com.galvonex.location.base;

/**
 * 加在定位结果上的经纬度偏移量（默认 0）。
 */
public class LocationOffset {

    public static double latitudeOffset = 0;
    public static double longitudeOffset = 0;

    private LocationOffset() {
    }
}
