/*
 * Declares the callbacks a check-in home screen view receives: messages and refresh, map marker
 * and location results, sign status changes and sign success, status card control info, loaded
 * sign records and the company list.
 */
package com.galvonex.checkin.homepage;

import com.amap.api.maps2d.model.LatLng;
import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.checkin.data.CheckinUserSignConfig;
import com.galvonex.checkin.homepage.control.CheckinStatusCard;

import java.util.List;

public interface CheckinHomeContract {

  interface CheckinHomeView {

    void onMessage(String message);

    void onRefresh();

    /**
     * 定位相关
     */

    void onMarkerMoved(LatLng latLng);

    void onMapLocated(LatLng latLng, float precision, int locationResult);

    void onLocationUpdated(LatLng latLng, float precision, int locationResult);

    /**
     * 考勤部分
     */

    void onSignStatusChanged(int signStatus,
        boolean working, boolean loaded);

    void onSignSuccess(CheckinSignListData data);

    void onControlChanged(CheckinStatusCard.StatusInfo info);

    void onRecordsLoaded(List<CheckinSignListData> records);

    void onCompanyListLoaded(List<CheckinUserSignConfig.CompanyInfo> companyInfoList);
  }

}
