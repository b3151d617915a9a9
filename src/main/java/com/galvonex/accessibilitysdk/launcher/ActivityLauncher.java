package com.galvonex.accessibilitysdk.launcher;

import android.content.Context;
import android.content.Intent;

import com.galvonex.accessibilitysdk.accessibilityManager.AccessibilityDirector;
import com.galvonex.accessibilitysdk.callback.OnEventFinishListener;
import com.galvonex.accessibilitysdk.coverView.AccessibilityActivity;
import com.galvonex.accessibilitysdk.coverView.AutoStartupActivity;
import com.galvonex.accessibilitysdk.coverView.CalendarActivity;
import com.galvonex.accessibilitysdk.coverView.ManualStartupActivity;
import com.galvonex.accessibilitysdk.coverView.NotificationActivity;
import com.galvonex.accessibilitysdk.coverView.PermissionActivity;
import com.galvonex.accessibilitysdk.coverView.ScreenLockActivity;
import com.galvonex.accessibilitysdk.coverView.ToastWindowActivity;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;
import com.galvonex.accessibilitysdk.romutil.RomChecker;

/**
 * Opens the SDK's guide screens. Each start method builds its Intent from the context, type and
 * debug flag fixed by the Builder.
 */
public class ActivityLauncher {

    private static final String TAG = ActivityLauncher.class.getSimpleName();
    protected Context mContext;
    private int startType;
    protected OnEventFinishListener config;
    public boolean debug;

    /**
     * mContext stays null unless setContext2 was called, and the start methods use it without a
     * null check.
     */
    private ActivityLauncher(Builder builder) {
        startType = 0;
        debug = false;
        mContext = null;
        config = null;
        mContext = builder.mContext;
        config = builder.config;
        startType = builder.type;
        debug = builder.isDebug;
    }


    public void startManualStartupActivity() {
        if (RomChecker.isStartupRomSupported()) {
            Intent intent = new Intent(mContext, ManualStartupActivity.class);
            // NEW_TASK lets the activity start from a non-Activity context, such as a service or
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_type", startType);
            mContext.startActivity(intent);
        }
    }

    public void startNotificationActivity() {
        if (RomChecker.isNotificationRomSupported()) {
            Intent intent = new Intent(mContext, NotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_type", startType);
            mContext.startActivity(intent);
        }
    }

    public void startScreenLockActivity() {
        if (RomChecker.isScreenLockRomSupported()) {
            Intent intent = new Intent(mContext, ScreenLockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_type", startType);
            mContext.startActivity(intent);
        }
    }

    public void startCalendarActivity() {
        if (RomChecker.isCalendarRomSupported()) {
            Intent intent = new Intent(mContext, CalendarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_type", startType);
            mContext.startActivity(intent);
        }
    }

    /**
     * Only types 3 and 4 open a screen; any other type does nothing.
     */
    public void startByType() {
        switch (startType) {
            case 3:
                startAutoStartupActivity();
                break;
            case 4:
                startPermissionActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike most start methods, this one is not gated by a RomChecker check.
     */
    public void startAccessibilityActivity() {
        Intent intent = new Intent(mContext, AccessibilityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_type", startType);
        intent.putExtra("extra_debug", debug);
        mContext.startActivity(intent);
    }

    /**
     * Not gated by RomChecker, and sends only extra_debug, no extra_type.
     */
    public void startPermissionActivity() {
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_debug", debug);
        mContext.startActivity(intent);
    }

    public void startAutoStartupActivity() {
        if (RomChecker.isAutoStartupRomSupported()) {
            Intent intent = new Intent(mContext, AutoStartupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_type", startType);
            intent.putExtra("extra_debug", debug);
            mContext.startActivity(intent);
        }
    }

    public void startToastWindowActivity() {
        if (RomChecker.isToastWindowRomSupported()) {
            Intent intent = new Intent(mContext, ToastWindowActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("extra_type", startType);
            mContext.startActivity(intent);
        }

    }

    public static class Builder {
        private int type;
        private Context mContext;
        private OnEventFinishListener config;
        private boolean isDebug;

        /**
         * Types 1, 2 and 5 prepare the manual permission bean and type 4 the accessibility one.
         * Other types prepare nothing before the launcher is built.
         */
        public ActivityLauncher build() {
            if (type == 2 || type == 1 || type == 5) {
                PermissionDirector.getInstance().initManualPermissionBean();
            } else if (type == 4) {
                AccessibilityDirector.getInstance().initAccessibilityPermissionBean();
            }
            return new ActivityLauncher(this);
        }


        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }


        /**
         * Besides storing the context, this hands it to both director singletons, which the
         * RomChecker gates in the start methods consult.
         */
        public Builder setContext2(Context val) {
            mContext = val;
            PermissionDirector.getInstance().setContext(mContext);
            AccessibilityDirector.getInstance().setContext(mContext);
            return this;
        }

        public Builder() {
            type = 0;
            mContext = null;
            config = null;
            isDebug = false;
        }
    }

}
