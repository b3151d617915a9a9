/*
 * Starts Bugly crash reporting with uploads limited to the main process, reports tagged with the
 * app channel, and the device ID set as the user ID once initialisation has run.
 */
package com.galvonex.utils;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReportInitializer {
    public static void initCrashReport(Context appContext) {
        // 获取当前包名
        String packageName = appContext.getPackageName();
        // 获取当前进程名
        String processName = MelvenixApplication.getProcessName();
        //策略
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        // The main process is the one named after the package. A null process name is also treated
        // as the main process, so reports still upload.
        strategy.setUploadProcess((processName == null) || processName.equals(packageName));
        //设置渠道
        strategy.setAppChannel(CursorUtils.getAppChannel());
        //初始化
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, strategy);

        // 设置上报基于设备ID
        CrashReport.setUserId(DeviceInfo2.getInstance().getDeviceId());
    }
}
