/*
 * Starts an Intent from the application context only after confirming that an activity resolves
 * for it and, when its info is found, that the activity is exported, returning whether the start
 * went through. It returns false when no context is available, nothing resolves, the target is not
 * exported, or startActivity throws, so callers need no checks of their own.
 */
package com.galvonex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.galvonex.support.AppContext;

/**
 * {@link Intent} 启动器
 * <p>
 * 注意:
 * <p>- 这里的方法内部已用{@link Intent#resolveActivity(PackageManager)}判断可启动性并捕获异常，
 *      调用方不必另外捕获异常或者判断可启动性
 */
public class IntentLauncher {
    /**
     * 安全地启动{@link Intent}
     *
     * @param intent 要查询的Intent
     * @return 是否启动成功
     */
    public static boolean startIntentSafely(Intent intent) {
        // The context comes from the shared AppContext; when it is null nothing is attempted.
        final Context context = AppContext.getInstance().getApplicationContext();

        boolean canBeStarted;
        if (context == null) {
            canBeStarted = false;
        } else {
            final PackageManager packageManager = context.getPackageManager();
            do {
                // 判断能否被启动
                boolean isActivity = intent.resolveActivity(packageManager) != null;
                if (!isActivity) {
                    canBeStarted = false;
                    break;
                }

                // 能被启动，再次判断其权限
                ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, intent.getFlags());
                if (activityInfo != null) {
                    canBeStarted = activityInfo.exported;    // 未导出的Activity不启动
                } else {
                    // Missing activity info after a successful resolve is treated as startable.
                    canBeStarted = true;
                }

                if (!canBeStarted) {
                    break;
                }

                try {
                    // Starting from an application context rather than an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    canBeStarted = false;
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure while starting also reports false.
                    canBeStarted = false;
                }
            } while (false);
        }

        return canBeStarted;
    }
}
