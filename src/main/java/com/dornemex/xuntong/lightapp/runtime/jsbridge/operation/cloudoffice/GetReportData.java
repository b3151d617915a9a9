/*
 * Returns the activity's data report to the page as a flat JSON object. The report from
 * DataReportUtils is stamped with the current app version name and network type, and then its five
 * fields are copied out. When no report exists, the call fails with an empty message.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.cloudoffice;

import com.galvonex.logsdk.util.NetworkUtils;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.DataReport;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.DataReportUtils;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportData extends JsBridgeOperation {

    @Override
    protected void handleData(IProguardKeeper data) {
        DataReport dataReport = DataReportUtils.getReport(mActivity);
        if (dataReport != null) {
            // These two fields are written into the returned report object before being read back
            // below.
            dataReport.yzjVersion = SystemUtils.getVersionName();
            dataReport.networkType = NetworkUtils.getNetworkType(mActivity);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("clickPoint", dataReport.clickPoint);
                jsonObject.put("requestPoint", dataReport.requestPoint);
                jsonObject.put("isHybrid", dataReport.isHybrid);
                jsonObject.put("networkType", dataReport.networkType);
                jsonObject.put("yzjVersion", dataReport.yzjVersion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackSuccess(jsonObject);
        } else {
            onFail("");
        }
    }
}
