/*
 * Collects static helpers for the running app: opening URLs, checking installed packages, working
 * out the install channel, reading string resources, closing cursors, showing toasts, converting
 * and reshaping bitmaps and querying network state. Several of them read the static context, so
 * setContext must be called before getChannel, showToast, the NetworkHelper methods or
 * DisplayUtils are used; the string helpers take their context from MelvenixApplication instead.
 * The channel is worked out once and kept in a static field for later calls.
 */
package com.dornemex.eas.eclite.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;

import java.io.ByteArrayOutputStream;

/**
 * 获取当前运行环境的一些通用辅助方法
 *
 */
public class CursorUtils {

    /**
     * Shared by every helper below that needs a context; it stays null until setContext is called.
     */
    private static Context context;

    /**
     * Cache for getChannel; an empty value means it has not been worked out yet.
     */
    private static String channel = "";

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 打开其他Activity
     */
    public static void openUrl(Context context, String url) {
        // Any failure, such as no activity able to handle the URI, is printed and swallowed rather
        // than passed to the caller.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检查包名registered
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false without a lookup; otherwise the package counts as
        // installed when getApplicationInfo finds it, and GET_UNINSTALLED_PACKAGES widens the
        // lookup to packages removed with their data kept.
        try {
            if (packageName != null && !"".equals(packageName)) {
                PackageManager packageManager = context.getPackageManager();
                packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Gets the install channel, falling back to the YZJ_CHANNEL meta-data.
     */
    public static String getChannel() {
        // Later calls return the cached value here, so the lookups and prefix stripping below run
        // only until a non-empty channel is stored.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        if (TextUtils.isEmpty(channel)) {
            // The first source is the channel written into the APK, read through the Walle
            // library; an empty result falls through to the manifest meta-data.
            channel = com.meituan.android.walle.WalleChannelReader.getChannel(context);
        }
        if (TextUtils.isEmpty(channel)) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // When the package info or the YZJ_CHANNEL meta-data is missing, the literal "unknow"
            // is stored.
            if (applicationInfo == null) {
                channel = "unknow";
            } else {
                Object chanObj = applicationInfo.metaData != null ? applicationInfo.metaData.get("YZJ_CHANNEL") : null;
                if (chanObj != null) {
                    channel = chanObj.toString();
                } else {
                    channel = "unknow";
                }
            }
        }
        if (!StringUtils.isNullOrBlank(channel)) {
            // Keeps the text after the first underscore, so "a_b" becomes "b"; the stripped value
            // is what gets cached, so stripping happens only once.
            channel = stripChannelPrefix(channel);
        }
        return channel;
    }

    /**
     * Formats string resource res with the given arguments, as Resources.getString(int, Object...)
     * does.
     */
    public static String getFormattedString(@StringRes int res, Object... o) {
        return MelvenixApplication.getContext().getResources().getString(res, o);
    }

    public static String getStringById(@StringRes int res) {
        return MelvenixApplication.getContext().getResources().getString(res);
    }

    /**
     * getString, getString2, getResString and getStringRes all delegate to getStringById and
     * behave the same.
     */
    public static String getString(@StringRes int res) {
        return getStringById(res);
    }

    public static String getString2(@StringRes int res) {
        return getStringById(res);
    }

    public static String getResString(@StringRes int res) {
        return getStringById(res);
    }

    public static String getStringRes(@StringRes int res) {
        return getStringById(res);
    }

    /**
     * getFormatString, formatString and getStringWithArgs all delegate to getFormattedString and
     * behave the same.
     */
    public static String getFormatString(@StringRes int res, Object... o) {
        return getFormattedString(res, o);
    }

    public static String formatString(@StringRes int res, Object... o) {
        return getFormattedString(res, o);
    }

    public static String getStringWithArgs(@StringRes int res, Object... o) {
        return getFormattedString(res, o);
    }

    /**
     * Returns the same static context as getContext.
     */
    public static Context getAppContext() {
        return context;
    }

    public static void openExtBrowser(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * 注册来源: the install channel
     */
    public static String getRegSource() {
        return getChannel();
    }

    /**
     * getRegSource and getAppChannel both return the cached result of getChannel.
     */
    public static String getAppChannel() {
        return getChannel();
    }

    /**
     * 关闭Cursor
     */
    public static void closeCursor(Cursor cursor) {
        // Null and already-closed cursors are skipped, and any exception from close is swallowed.
        try {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        } catch (Exception ex) {
        }
    }

    public static void showToast(String text) {
        // Uses the static context, so setContext must have run; Toast.makeText needs a thread with
        // a Looper, normally the main thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showError(String text) {
        showToast(text);
    }

    public static void close(Cursor cursor) {
        closeCursor(cursor);
    }

    /**
     * Thin wrappers over NetworkHelper for the device model and the version name.
     */
    public static class AppInfo {
        public static String getDeviceType() {
            return NetworkHelper.getDeviceModel();
        }

        public static String getVersionName() {
            return NetworkHelper.getVersionName();
        }
    }

    public static class BitmapUtils {

        /**
         * 将Bitmap转换成字节数组
         */
        public static byte[] bitmapToBytes(Bitmap bitmap) {
            // bitmap must be non-null because compress runs before the null check; it is recycled
            // afterwards, so the caller must not use it again. PNG ignores the quality value of
            // 100.
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
            return bs.toByteArray();
        }

        /**
         * 将字节数组转换成Bitmap
         */
        public static Bitmap bytesToBitmap(byte[] bytes) {
            Bitmap b = null;
            // bytes must be non-null; an empty array gives null without decoding, and
            // decodeByteArray itself returns null when the data isn't a decodable image.
            if (bytes.length != 0) {
                b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return b;
        }

        /**
         * 圆角Bitmap
         */
        public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels) {
            Bitmap output = null;
            try {
                // If allocating the output throws OutOfMemoryError, output stays null and null is
                // returned. The source bitmap is recycled in finally in every case, so callers
                // must use only the returned bitmap.
                output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                // rect
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = pixels;
                // setAntiAlias
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                // The rounded rectangle is drawn first as a mask; with SRC_IN the bitmap is then
                // drawn only where that mask is opaque, so its corners outside the radius become
                // transparent.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                // Xfermode
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            } finally {
                if ((bitmap != null) && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            }
            return output;
        }

        /**
         * @param newWidth 新的宽
         * @param newHeight 新的高
         */
        public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
            // 获得图片的宽高
            int width = bm.getWidth();
            int height = bm.getHeight();
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // The larger ratio is used for both axes, so the result keeps its aspect ratio and
            // covers at least the target size: 200x100 to 100x100 gives ratios 0.5 and 1.0, scale
            // 1.0, and a 200x100 result.
            float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // 得到新的图片
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }
    }

    public static class DisplayUtils {
        public static DisplayMetrics getDisplayMetrics4() {
            // Needs the static context from setContext.
            return getContext().getResources().getDisplayMetrics();
        }
    }

    public static class NetworkHelper {
        /**
         * 是否是WiFi网络
         */
        public static boolean isWifiConnected() {
            // True only when an active network exists, is connected and is of the WiFi type.
            NetworkInfo mWifi = NetworkHelper.getActiveNetworkInfo();
            if (mWifi != null && mWifi.isConnected() && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null when the static context yields no ConnectivityManager or any exception is
         * thrown, for example while context is still null.
         */
        private static NetworkInfo getActiveNetworkInfo() {
            NetworkInfo info = null;
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null) {
                    info = connectivity.getActiveNetworkInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        /**
         * 获取设备型号
         */
        public static String getDeviceModel() {
            return Build.MODEL;
        }

        /**
         * 检测SD卡是否可读写
         */
        public static boolean isExternalStorageMounted() {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }

        /**
         * 获取版本名
         */
        public static String getVersionName() {
            PackageManager manager = context.getPackageManager();
            // Stays empty when the app's own package can't be found.
            String versionName = "";
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return versionName;
        }

        public static boolean isNetworkAvailable() {
            NetworkInfo info = NetworkHelper.getActiveNetworkInfo();
            // True when an active network exists and reports connected, whatever its type;
            // isNetworkConnected is the same check.
            return info != null && info.isConnected();
        }

        public static boolean isNetworkConnected() {
            return isNetworkAvailable();
        }

    }

    /**
     * Returns the text after the first underscore, leaving the value as it is when there is no
     * underscore or it is the last character: "abc_store" gives "store", while "abc_" stays
     * "abc_". A null channel throws inside the try, the exception is swallowed, and null is
     * returned.
     */
    public static String stripChannelPrefix(String channel) {
        try {
            int index = channel.indexOf("_");
            if (index >= 0 && index < (channel.length() - 1)) {
                channel = channel.substring(index + 1, channel.length());
            }
        } catch (Exception e) {

        }
        return channel;
    }

}
