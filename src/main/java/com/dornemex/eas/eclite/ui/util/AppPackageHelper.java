package com.dornemex.eas.eclite.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Installed-app checks and launches for app-centre entries that name an Android package.
 */
public class AppPackageHelper {

    private final Context context;

    private AppPackageHelper(Context context) {
        this.context = context;
    }

    public static AppPackageHelper getInstance(Context context) {
        return new AppPackageHelper(context);
    }

    public boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity (the app type does not change how). Returns false when the package has no launcher activity.
     */
    public boolean launch(String packageName, int appType) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
