package com.galvonex.checkin.homepage;

import com.amap.api.maps2d.model.LatLng;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;
import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.checkin.data.CheckinUserSignConfig;
import com.galvonex.checkin.homepage.control.CheckinStatusCard;

import java.util.List;

/**
 * The check-in home page as CheckinSignModel and CheckinTipsController see it.
 */
public interface CheckinPresenter {

    /**
     * Shows (isTips true) or removes a tip of the given type; a high-level tip goes in front.
     */
    void showTips(int type, boolean isTips, boolean isHighLevelTips);

    void showCheckinTips(int type, boolean isTips, boolean isHighLevelTips);

    void showLocationInfo(CheckinStatusCard.StatusInfo info);

    void showSignDetails(CheckinSignListData data);

    void showManhours(String text);

    /**
     * Highlights the company range around the point; null when no company matched.
     */
    void centerMap(LatLng latLng);

    void showCompanyInfo(List<CheckinUserSignConfig.CompanyInfo> companyInfoList);

    void showSignList(List<CheckinSignListData> records);

    /**
     * First placement of the current position: the camera follows.
     */
    void updateMapLocation(LatLng latLng, float direction, int signType);

    /**
     * Later positions: only the marker moves.
     */
    void showMapLocation(LatLng latLng, float direction, int signType);

    void stopRefresh();

    List<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> getWifiAttendanceSets();
}
