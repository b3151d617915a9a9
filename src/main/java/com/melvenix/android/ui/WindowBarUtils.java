/*
 * Static helpers for status bar and navigation bar appearance, plus two guards against repeated
 * clicks. Most styling calls run only when AppSettings.isEnableFullStatusBar() is true and the API
 * level is at least M. Bar colours go through the Window, and icon dark mode goes through
 * StatusBarCompat. isDuplicateClick keeps its timestamp in the shared static lastClickTime.
 * isDuplicateStart keeps it in times[0], which the caller owns. Both treat anything under 900 ms
 * as a repeat. reset and finishActivity pass the call on to whichever of three base activity types
 * the context is.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.common.ui.statusbar.StatusBarCompat;
import com.galvonex.utils.Logger;

/**
 * Description: 调整状态栏工具类
 */
public class WindowBarUtils
{

    private static final String TAG = WindowBarUtils.class.getSimpleName();

    /**
     * Shared by every caller in the process, so a click on any screen within 900 ms of the last
     * accepted click counts as a repeat.
     */
    private static long lastClickTime;

    /**
     * It's duplicated click event.
     */
    public static boolean isDuplicateClick()
    {
        long time = System.currentTimeMillis();
        boolean isDuplicateClick = false;
        // Only accepted clicks move lastClickTime, so a burst is measured from its first click.
        // Clicks at 0, 500 and 1000 ms give accepted, repeat, accepted, because 1000 - 0 is at
        // least 900.
        if (time - lastClickTime < 900)
        {
            Logger.d(TAG, "========= DuplicateClick ============" + (time - lastClickTime));
            TrackUtils.reportSimple("doubleclick");
            isDuplicateClick = true;
        }
        else lastClickTime = time;
        return isDuplicateClick;
    }

    public static int getDimensionByName(Resources res, String name)
    {
        // Looks the name up among the framework's own dimen resources. getIdentifier returns 0
        // when the name is absent, and the result is then 0.
        int id = res.getIdentifier(name, "dimen", "android");

        return id > 0 ? res.getDimensionPixelSize(id) : 0;

    }

    /**
     * 设置状态栏和导航栏颜色
     */
    public static void setStatusBarColor2(Activity act, int resID, boolean isDark)
    {
        if (AppSettings.isEnableFullStatusBar())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Here resID is resolved through getColor as a colour resource id.
                // setFullScreenStatusBar and setNavigationBarColor2 instead pass their argument
                // straight through as a colour value.
                act.getWindow().setStatusBarColor(act.getColor(resID));
            }
            // Dark mode is applied whenever the setting is on, even below M, where the colour
            // above is skipped.
            setStatusBarDarkMode(act, isDark);
        }
    }

    /**
     * 设置状态栏显示样式
     */
    public static void setStatusBarDarkMode(Activity act, boolean isDark)
    {
        if (AppSettings.isEnableFullStatusBar())
        {
            StatusBarCompat.setDarkMode(act.getWindow(), isDark);
        }
    }

    public static boolean isDuplicateStart(long[] times, boolean isValid)
    {
        boolean isDup = false;
        long currentTime = System.currentTimeMillis();
        // With isValid false, a call is never a repeat and always records the current time.
        // Example: times[0] = 1000 and now = 1500 give a repeat, and times[0] stays 1000. The
        // array needs at least one element.
        if (isValid && ((currentTime - times[0]) < 900))
        {
            isDup = true;
        }

        if (!isDup)
        {
            times[0] = currentTime;
        }
        else
        {
            Logger.d(TAG, "========= DuplicateStart =========" + (currentTime - times[0]));
            TrackUtils.reportSimple("doubleclick");
        }
        return isDup;
    }

    /**
     * Clears the duplicate-start guard of the base activity types, so that the next start from
     * context is not taken for a repeat; any other context is ignored.
     */
    public static void reset(Context context)
    {
        // A null context or a context of any other type fails every instanceof check and is left
        // alone.
        if (context instanceof MelveNixFragmentActivity)
        {
            ((MelveNixFragmentActivity) context).resetClickGuard();
        }
        else if (context instanceof KDBaseActivity)
        {
            ((KDBaseActivity) context).resetClickGuard();
        }
        else if (context instanceof KDBaseFragmentActivity)
        {
            ((KDBaseFragmentActivity) context).resetClickGuard();
        }
    }

    public static void finishActivity(Context context)
    {
        if (context != null)
        {

            if (context instanceof MelveNixFragmentActivity)
            {
                ((MelveNixFragmentActivity) context).finishActivity();
            }
            else if (context instanceof KDBaseActivity)
            {
                ((KDBaseActivity) context).finishActivity();
            }
            else if (context instanceof KDBaseFragmentActivity)
            {
                ((KDBaseFragmentActivity) context).finishActivity();
            }
        }
    }

    /**
     * 设置深色的状态栏：用图标和文字突出显示状态栏
     */
    public static void setStatusBarColorDark(Activity act, int resid)
    {
        // Behaves like setStatusBarColor2 with isDark fixed to true.
        if (AppSettings.isEnableFullStatusBar())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                act.getWindow().setStatusBarColor(act.getColor(resid));
            }
            //设置图标文字深色
            setStatusBarDarkMode(act, true);
        }
    }

    /**
     * The colour is set on M and above even when the full-status-bar setting is off.
     * setFullScreenBar and setStatusBarDarkMode still check the setting themselves.
     */
    public static void setFullScreenStatusBar(Activity mActivity, int resid, boolean isDark)
    {
        setFullScreenBar(mActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // 为状态栏着色
            mActivity.getWindow().setStatusBarColor(resid);
        }
        setStatusBarDarkMode(mActivity, isDark);
    }

    /**
     * 设置导航栏的颜色
     */
    public static void setNavigationBarColor2(Activity act, int resID)
    {
        // The check is strictly greater than LOLLIPOP, so this applies from API 22 on, and it does
        // not depend on the AppSettings flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            act.getWindow().setNavigationBarColor(resID);
        }
    }

    /**
     * 为内容视图顶部加上状态栏高度的内边距
     */
    public static void applyStatusBarPadding(Activity act)
    {
        if (AppSettings.isEnableFullStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // android.R.id.content is the window's content frame. Any padding it already had is
            // replaced: top becomes the status bar height, and the other three sides become 0.
            ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
            content.setPadding(0, getStatusBarHeight(act), 0, 0);
        }
    }

    /**
     * 在 KITKAT 及以上为窗口设置 FLAG_TRANSLUCENT_NAVIGATION，返回是否已设置
     */
    public static boolean setTranslucentStatusFlag(Activity act)
    {
        // Returns false only below KITKAT, where the window is left unchanged.
        boolean isTranslucentStatus = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        else
        {
            isTranslucentStatus = false;
        }
        return isTranslucentStatus;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity act)
    {

        // Returns 0 if the framework defines no status_bar_height dimen.
        return getDimensionByName(act.getResources(), "status_bar_height");
    }

    /**
     * 全屏模式
     */
    public static void setFullScreenBar(Activity act)
    {
        if (AppSettings.isEnableFullStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // The flag is ORed into the current flags so that other system UI flags stay set.
            // LAYOUT_FULLSCREEN lets content draw behind the status bar, and applyStatusBarPadding
            // can then push the content below it.
            int flags = act.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            act.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
}
