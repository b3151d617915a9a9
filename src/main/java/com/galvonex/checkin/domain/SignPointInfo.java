/*
 * Describes one check-in location of a group. Gson fills pointId, pointName and pointAddress from
 * the attendanceSetId, positionName and address keys, while lng, lat and offset keep their own
 * names.
 */
package com.galvonex.checkin.domain;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class SignPointInfo implements IProguardKeeper, Serializable {
    @SerializedName("attendanceSetId")
    public String pointId;

    @SerializedName("alias")
    public String alias;

    @SerializedName("positionName")
    public String pointName;

    @SerializedName("address")
    public String pointAddress;
    public double lng;
    public double lat;
    public int offset;

    /**
     * Longitude comes before latitude in the arguments, so callers must not swap them.
     */
    public SignPointInfo(String id, String alias, String name, String address, double lng, double lat, int offset) {
        this.pointId = id;
        this.alias = alias;
        this.pointName = name;
        this.pointAddress = address;
        this.lng = lng;
        this.lat = lat;
        this.offset = offset;
    }
}
