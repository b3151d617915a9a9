package com.galvonex.accessibilitysdk.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.galvonex.accessibilitysdk.launcher.ActivityLauncher;

/**
 * Opens one system permission screen, with the SDK's guide screen over it where the ROM has one.
 * Types: 1 accessibility, 2 overlay, 5 notification, 6 pop-up, 7 battery.
 */
public class AccessibilityAction {

    private final Context context;
    private final int type;
    private final boolean enabled;

    private AccessibilityAction(Builder builder) {
        this.context = builder.context;
        this.type = builder.type;
        this.enabled = builder.enabled;
    }

    private ActivityLauncher launcher() {
        return new ActivityLauncher.Builder().setContext2(context).setType(type).build();
    }

    private void startSettings(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Some ROMs lack the screen: fall back to the app's details page.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    public void openAccessibilitySettings() {
        startSettings(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        launcher().startAccessibilityActivity();
    }

    public void openOverlaySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startSettings(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        } else {
            startSettings(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    public void openNotificationSettings() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        startSettings(intent);
        launcher().startNotificationActivity();
    }

    public void openPopupSettings() {
        startSettings(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
        launcher().startToastWindowActivity();
    }

    public void openBatterySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startSettings(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } else {
            startSettings(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    /**
     * The service can only be switched on by the user: the accessibility settings open with the
     * guide for this type.
     */
    public void enable() {
        startSettings(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        launcher().startByType();
    }

    public void disable() {
        startSettings(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private Context context;
        private int type;
        private boolean enabled;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AccessibilityAction build() {
            return new AccessibilityAction(this);
        }
    }
}
