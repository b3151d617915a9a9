/*
 * Keeps check-in data on the device using three database helpers: one for sign records, one for
 * sign records kept offline, and one for the sign configuration. The constructor creates all three
 * helpers, and every later call shares them. The write methods catch any exception and only log
 * it, so callers never see a failure thrown. The configuration store is cleared before each save,
 * so it holds a single record whose coordinates are stored as text.
 */
package com.galvonex.checkin.homepage.signin;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.galvonex.checkin.data.database.CheckinSignConfigData;
import com.galvonex.checkin.data.database.CheckinSignConfigOfflineHelper;
import com.galvonex.checkin.data.database.CheckinSignData;
import com.galvonex.checkin.data.database.CheckinSignHelper;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.data.database.CheckinSignOfflineHelper;
import com.galvonex.logsdk.LogSdk2;

import java.util.List;

public class CheckinPersistenceModel {
    private Context mContext;

    private CheckinSignHelper signDataHelper;
    private CheckinSignConfigOfflineHelper configOfflineHelper;
    private CheckinSignOfflineHelper signOfflineHelper;

    public CheckinPersistenceModel(Context context) {
        mContext = context;

        signDataHelper = new CheckinSignHelper(mContext, "");

        configOfflineHelper = new CheckinSignConfigOfflineHelper(mContext, "");

        signOfflineHelper = new CheckinSignOfflineHelper(mContext, "");
    }

    public List<CheckinSignData> getSignData() {
        return signDataHelper == null ? null : signDataHelper.queryAll();
    }

    /**
     * Returns true only when the query gives a non-null list with at least one record; an empty
     * table gives false.
     */
    public boolean hasSignData() {
        if (signDataHelper != null) {
            List<CheckinSignData> signDatas = signDataHelper.queryAll();
            if (signDatas != null && signDatas.size() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns 0 whether the insert succeeds or throws, so a failure shows up only in the log.
     */
    public int insertSignData(CheckinSignData item) {
        try {
            signDataHelper.insert(item);
            LogSdk2.i("CheckinPersistenceModel","签到数据库 数据 插入成功 data: " + item.toString());
            return 0;
        } catch (Exception e) {
            LogSdk2.i("CheckinPersistenceModel","签到数据库 数据 插入失败");
        }
        return 0;
    }

    /**
     * The old records are deleted before the new ones are inserted, and the two steps are separate
     * calls. If bulkInsert throws after deleteAll, the table stays empty and only a log line
     * records it.
     */
    public void replaceSignData(List<CheckinSignData> datalist) {
        try {
            signDataHelper.deleteAll();
            signDataHelper.bulkInsert(datalist);
            LogSdk2.i("CheckinPersistenceModel","签到数据库 数据 插入成功 datalist: " + datalist.toString());
        } catch (Exception e) {
            LogSdk2.i("CheckinPersistenceModel","签到数据库 数据 插入失败");
        }
    }

    public void clearSignData() {
        try {
            signDataHelper.deleteAll();
            LogSdk2.i("CheckinPersistenceModel","签到数据库 数据 删除成功");
        } catch (Exception e) {
            LogSdk2.i("CheckinPersistenceModel","签到数据库 数据 删除失败");
        }
    }

    //----------------------离线数据操作------------------------------
    public List<CheckinSignOfflineData> getSignOfflineData() {
        return signDataHelper == null ? null : signOfflineHelper.queryAll();
    }

    public int insertSignOfflineData(CheckinSignOfflineData item) {
        try {
            signOfflineHelper.insert(item);
            LogSdk2.i("CheckinPersistenceModel","签到数据库 离线数据 插入成功");
            return 0;
        } catch (Exception e) {
            LogSdk2.i("CheckinPersistenceModel","签到数据库 离线数据 插入失败");
        }
        return 0;
    }

    /**
     * Returns the count from the helper's update, or 0 when that call throws.
     */
    public int updateSignOfflineData(CheckinSignOfflineData item) {
        try {
            int rtn = signOfflineHelper.update(item);
            LogSdk2.i("CheckinPersistenceModel","签到数据库 离线数据 更新成功");
            return rtn;
        } catch (Exception e) {
            LogSdk2.i("CheckinPersistenceModel","签到数据库 离线数据 更新失败");
        }
        return 0;
    }

    /**
     * Like the update, returns the helper's count, or 0 when the delete throws.
     */
    public int deleteSignOfflineData(CheckinSignOfflineData item) {
        try {
            int rtn = signOfflineHelper.delelteItem(item);
            LogSdk2.i("CheckinPersistenceModel","签到数据库 离线数据 删除成功");
            return rtn;
        } catch (Exception e) {
            LogSdk2.i("CheckinPersistenceModel","签到数据库 离线数据 删除失败");
        }
        return 0;
    }


    //--------------------签到配置--------------------
    public boolean hasConfigData() {
        if (configOfflineHelper != null) {
            CheckinSignConfigData configData = configOfflineHelper.queryAll();
            return configData == null ? false : true;
        }
        return false;
    }

    /**
     * Rebuilds the point where the stored config was fetched. For example, a saved configLat of
     * "31.2" is parsed back to 31.2. Returns null when there is no stored record, and
     * Double.parseDouble throws if either stored string is null or not a number.
     */
    public LatLng getConfigLatLng() {
        LatLng latLng = null;
        if (configOfflineHelper != null) {
            CheckinSignConfigData checkinSignConfigData = configOfflineHelper.queryAll();
            if (checkinSignConfigData != null) {
                double lat = Double.parseDouble(checkinSignConfigData.configLat);
                double lon = Double.parseDouble(checkinSignConfigData.configLon);

                latLng = new LatLng(lat,lon);
            }
        }
        return latLng;
    }

    public CheckinSignConfigData getConfigData() {
        return configOfflineHelper == null ? null : configOfflineHelper.queryAll();
    }

    /**
     * Deleting first leaves at most one config record. Double.toString keeps full precision, so
     * getConfigLatLng reads back the same lat and lon that were saved here.
     */
    public void saveConfigData(String dataStr,String configId, double lat, double lon) {
        if (configOfflineHelper != null) {
            configOfflineHelper.deleteAll();
            CheckinSignConfigData signConfigData = new CheckinSignConfigData();
            signConfigData.configData = dataStr;
            signConfigData.configId = configId;
            signConfigData.configLat = Double.toString(lat);
            signConfigData.configLon = Double.toString(lon);

            configOfflineHelper.bulkInsert(signConfigData);
        }
    }
}
