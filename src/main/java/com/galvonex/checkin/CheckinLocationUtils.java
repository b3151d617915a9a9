/*
 * Converts AMap search results into the app's location object and builds AMap static-map image
 * URLs for a location. The two static methods are independent and share only the constant request
 * key.
 */
package com.galvonex.checkin;

import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;
import com.galvonex.checkin.domain.KDLocation;

public final class CheckinLocationUtils {
    public static KDLocation fromPoiItem(PoiItem poiItem) {
        KDLocation location = new KDLocation();
        location.setCity(poiItem.getCityName());
        location.setProvince(poiItem.getProvinceName());
        location.setDistrict(poiItem.getAdName());
        location.setFeatureName(poiItem.getTitle());
        location.setLatitude(poiItem.getLatLonPoint().getLatitude());
        location.setLongitude(poiItem.getLatLonPoint().getLongitude());
        // The address joins province, city and snippet with no separators, skipping empty parts.
        // For example, "Zhejiang", "Hangzhou" and "1 Lake Rd" give "ZhejiangHangzhou1 Lake Rd",
        // while an empty city gives "Zhejiang1 Lake Rd".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(poiItem.getProvinceName())) {
            sb.append(poiItem.getProvinceName());
        }
        if (!TextUtils.isEmpty(poiItem.getCityName())) {
            sb.append(poiItem.getCityName());
        }
        if (!TextUtils.isEmpty(poiItem.getSnippet())) {
            sb.append(poiItem.getSnippet());
        }
        location.setAddress(sb.toString());
        return location;
    }

    private static final String WEBSERVICE_KEY = "YOUR_AMAP_WEBSERVICE_KEY";

    public static String buildStaticMapUrl(KDLocation location, int width, int height) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://restapi.amap.com/v3/staticmap");
        sb.append("?key=").append(WEBSERVICE_KEY);
        // The marker coordinates go longitude first, then latitude, which is the order this
        // static-map API reads them in.
        sb.append("&markers=").append("large,0xffa500,A:").append(
                location.getLongitude())
                .append(",").append(location.getLatitude());
        // Zoom is fixed at 17. A width of 400 and height of 300 produce "&size=400*300".
        sb.append("&zoom=").append(17).append("&size=").append(width)
                .append("*").append(height);
        return sb.toString();
    }
}
