/*
 * Keeps an ordered list of company locations a user may sign at. Each entry holds a radius, a
 * distance, a feature string and a KDLocation. addCompanyLatLng copies coordinates from a map
 * LatLng into a fresh entry, and getCompanyInfo looks entries up by position.
 */
package com.galvonex.checkin.data;

import com.amap.api.maps2d.model.LatLng;
import com.galvonex.checkin.domain.KDLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckinUserSignConfig {
    private List<CompanyInfo> mCompanyLatInfoList = new ArrayList<>();

    /**
     * Copies latitude and longitude into the entry's own KDLocation rather than keeping the
     * LatLng. No duplicate check is made, so adding the same point twice yields two entries.
     */
    public void addCompanyLatLng(LatLng latLng, double radius, double distance, String feature) {
        CompanyInfo tInfo = new CompanyInfo();
        tInfo.mCompanyLatLng.setLatitude(latLng.latitude);
        tInfo.mCompanyLatLng.setLongitude(latLng.longitude);
        tInfo.mCompanyRadius = radius;
        tInfo.mCompanyDistance = distance;
        tInfo.mCompanyFeature = feature;

        mCompanyLatInfoList.add(tInfo);
    }

    public void clearCompanyInfoList() {
        mCompanyLatInfoList.clear();
    }

    public CompanyInfo getCompanyInfo(int index) {
        // An index equal to the size returns null. For example, with two entries index 2 gives
        // null. A negative index passes this check and ArrayList.get throws
        // IndexOutOfBoundsException.
        if (mCompanyLatInfoList.size() <= index) {
            return null;
        }
        return mCompanyLatInfoList.get(index);
    }

    public List<CompanyInfo> getCompanyLatLngList() {
        // Returns the live list, so outside changes affect this config.
        return mCompanyLatInfoList;
    }

    public boolean hasCompanyInfo() {
        return mCompanyLatInfoList.size() > 0;
    }

    public static class CompanyInfo implements Serializable {
        /**
         * The defaults of 100 and 30 apply only to entries built directly. addCompanyLatLng always
         * overwrites both.
         */
        public double mCompanyRadius = 100;
        public double mCompanyDistance = 30;
        public String mCompanyFeature = "";
        public KDLocation mCompanyLatLng = new KDLocation();
    }

    public static class CompanyLocation implements Serializable {
        public double mLat = 0.0;
        public double mLon = 0.0;
        public String mFeature = "";
        public double mRadius = 100;
        public double mDistance = 30;
    }
}
