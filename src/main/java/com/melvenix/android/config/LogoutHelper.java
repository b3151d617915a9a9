/*
 * Tears down the signed-in state in one static call: it clears cached user and contact data,
 * cancels the check-in reminder and unread-count schedule, resets session variables and the local
 * database, marks the app logged out, drops the IM connection and wipes web view cookies. The
 * steps run in a fixed order with no error handling, so an exception in one step skips all later
 * ones.
 */
package com.melvenix.android.config;

import android.content.Context;

import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.service.GetUnreadService;
import com.tencent.smtt.sdk.CookieManager;
import com.galvonex.checkin.receiver.CheckinRemindReceiver;
import com.galvonex.contact.navorg.cache.NavOrgHelper;
import com.galvonex.database.PlainDatabase;
import com.galvonex.im.client.IMClient;
import com.galvonex.utils.Logger;

public class LogoutHelper {

    public static void logout(Context context) {
        Logger.info("referral", "----------------loginout----------------");
        // 清空用户缓存
        UserPrefs.clear();

        // 清空联系人数据
        NavOrgHelper.clearAll();

        // 取消定时打卡提醒
        CheckinRemindReceiver.cancelReminder(context);
        // 取消定时检测未读数
        GetUnreadService.cancelSchedule(context);

        // 注销后清除Session下的缓存变量
        SessionConfig.reset();
        MelvenixDbManager.createTables();

        PlainDatabase.getInstance().clear();
        PlainDatabase.reset();

        // 清除登录标识
        AppSettings.setLogin(false);
        // 断开IM链接
        IMClient.getInstance().disconnect();
        IMClient.getInstance().killProcess();

        // Only one cookie store is cleared per call: the X5 SDK store when
        // TeamSettings.canUseFeature() is true, otherwise the platform android.webkit store.
        if (TeamSettings.canUseFeature()) {

            CookieManager.getInstance().removeAllCookie();
        } else {
            android.webkit.CookieManager.getInstance().removeAllCookie();
        }
    }
}
