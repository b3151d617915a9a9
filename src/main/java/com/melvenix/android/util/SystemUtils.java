/*
 * Static Android helpers for screen sizing, network state, clipboard, app version, device id, free
 * storage and installed packages. The resource, display, version, package and device-id helpers
 * read one stored static Context, so setContext must run before them, and AdCache's static setup
 * reads it too. Every method that takes a Context argument uses that argument, except
 * getScaledValue. The network helpers return false or "unknow" for a null context, a missing
 * system service or a caught exception.
 */
package com.melvenix.android.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class SystemUtils {

    /**
     * Null until setContext runs; any helper that reads it before then throws a
     * NullPointerException.
     */
    private static Context context;

    public static void setContext(Context context) {
        SystemUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Scales 248 by screen width against a 750-pixel reference and ignores its argument. For a
     * width of 1080: 1080 / 750 * 248 = 357.12, which rounds to 357, and 720 gives 238; a zero
     * width gives 0, which falls back to 248.
     */
    public static int getScaledValue(Context context) {
        int value = Math.round((float) DisplayUtils.getScreenSize()[0] * 1.0f / 750 * 248);
        return value <= 0 ? 248 : value;
    }

    /**
     * Display helpers that read the outer class's stored context, not a parameter.
     */
    public static class DisplayUtils {

        public static DisplayMetrics getDisplayMetrics2() {
            return context.getResources().getDisplayMetrics();
        }

        /**
         * 取得屏幕宽高
         */
        public static int[] getScreenSize() {
            DisplayMetrics dm = getDisplayMetrics2();
            // Width first, then height, in pixels.
            return new int[]{dm.widthPixels, dm.heightPixels};
        }

        /**
         * @param dp dp值
         * @return px像素值
         */
        public static int dpToPx(float dp) {
            // The cast truncates toward zero, so 1.5 dp at density 1.0 gives 1 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }

    public static void setViewSize(View target, int width, int height) {
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // Values of zero or below leave that dimension as it is, so MATCH_PARENT and WRAP_CONTENT,
        // both negative, cannot be set through this method.
        if (width > 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        }
        // Setting the params again makes the view request a new layout, which editing the object
        // alone does not do.
        target.setLayoutParams(layoutParams);
    }

    public static String getStringFromContext(Context c, int res) {
        return c.getResources().getString(res);
    }

    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context c) {
        if (c != null) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
            // Reports whether Wi-Fi is connected, not whether it is the active
            // network.
            return network != null ? network.isConnected() : false;
        }
        return false;
    }

    /**
     * 获取网络状态
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Checks the active network's isAvailable rather than isConnected, and returns
                // false for a null context, a missing service or any exception.
                final NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
                return network != null ? network.isAvailable() : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getVersionName() {
        // Returned when the package lookup throws NameNotFoundException.
        String version = "3.0.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static int getVersionCode() {
        // Stays 0 when the lookup fails.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 随机生成 UUID 字符串，去除“-”和“_”
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        // UUID.toString gives 36 characters with four hyphens, and removing them leaves 32 hex
        // digits.
        return uuid.toString().replaceAll("-", "").replaceAll("_", "");
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        // Every fallback uses the spelling "unknow", so callers comparing against it must use the
        // same string.
        String netType = "unknow";
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                Log.d("subType", "subType:" + subType);
                // Maps the mobile subtype to a generation label; GSM gets the label "GSM" rather
                // than "2G", and an unknown subtype gives "unknow".
                switch (subType) {

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        netType = "unknow";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        netType = "GSM";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = "3G";
                        break;
                    default:
                        // These constants sit in default rather than in their own cases; TD-SCDMA
                        // and IWLAN are reported as "3G", LTE as "4G".
                        if (subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA || subType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                            netType = "3G";
                        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            netType = "4G";
                        } else {
                            netType = "unknow";
                        }
                        break;
                }
            } else {
                netType = "unknow";
            }
        } catch (Exception e) {
            e.printStackTrace();
            netType = "unknow";
        }
        Log.d("NetType", netType);
        return netType;
    }

    // 复制信息到剪切板
    public static void copyToClipboard(Context context, String msg) {
        // A null message is ignored, and exceptions from the clipboard service are caught and
        // printed.
        if (msg != null) {
            try {
                ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cb != null) {
                    cb.setText(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence cs = cb != null ? cb.getText() : null;
        // Returns an empty string, never null, when there is no clipboard service or no text.
        return cs != null ? cs.toString() : "";

    }

    public static int getColor(int resid) {
        // The one-argument getColor applies no theme.
        return context.getResources().getColor(resid);
    }

    public static String getString2(int resid) {
        return context.getResources().getString(resid);
    }

    public static String getFormattedString(int resid, Object... formatArgs) {
        // formatArgs fill the resource's placeholders the way String.format does.
        return context.getResources().getString(resid, formatArgs);
    }

    public static boolean isServiceRunning(Context context, String serviceCls) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the number of entries returned; the class name is
        // compared exactly, so serviceCls must be the full class name.
        List<ActivityManager.RunningServiceInfo> services = activityManager != null ? activityManager.getRunningServices(Integer.MAX_VALUE) : null;

        if (services != null && services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {

                if (TextUtils.equals(services.get(i).service.getClassName(), serviceCls)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    public static String getAndroidId() {
        // Uses the stored context rather than an argument, so setContext must have run first.
        return Settings.Secure.getString(SystemUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isGpsEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取内部存储空间
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // Before API 18 only the int getters exist; from API 18 on, the long getters are used.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        // Free bytes for apps. With 4096-byte blocks and 1,000,000 free blocks this is
        // 4,096,000,000, which fits only because the product is taken in long.
        return availableBlocks * blockSize;
    }

    /**
     * 根据包名判断 应用是否安装
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();

        try {
            // Flags 0 asks for no extra details; a missing package throws, leaves info null and
            // gives false.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }
}
