/*
 * Collects status and navigation bar preferences and applies them to a Window in one pass. The
 * setters only record values, and nothing changes until applyStyle, which does nothing when the
 * static switch is off or before Lollipop. applyWindowFlags starts from the window's current
 * system UI flags and folds in the layout modes and dark-icon choice. It writes the flags back
 * only if they changed, then sets bar colors. On Xiaomi, dark icons also need a MIUI window flag
 * set by reflection. Where dark icons are unsupported, a dark request darkens the status bar color
 * instead.
 */
package com.galvonex.utils;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusBarStyler {
    /**
     * A global switch: when false, applyStyle leaves every window untouched.
     */
    public static boolean enabled = true;

    /**
     * A value of -1 or null means leave that aspect as the window already has it.
     */
    private int statusBarMode = -1;
    private int navigationBarMode = -1;
    private Boolean darkStatusBar = null;
    private Integer statusBarColor = null;
    private Integer navigationBarColor = null;

    private static boolean supportsDarkStatusBar() {
        // On Xiaomi the MIUI version decides; elsewhere API 23 is required for the
        // light-status-bar flag.
        return "Xiaomi".equals(Build.MANUFACTURER)
                ? isMiuiVersionSupported(getSystemProperty("ro.miui.ui.version.name"))
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void applyWindowFlags(Window window) {
        // Starting from the current flags keeps any bits this class does not manage.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (statusBarMode != -1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Mode 0 keeps content out from under the bars, 1 lets it extend under the status bar,
            // and 2 under the navigation bar too.
            switch (statusBarMode) {
                case 0:
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                case 1:
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                case 2:
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
            }
        }
        if (navigationBarMode != -1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Mode 0 shows both bars, 1 hides the status bar with sticky immersion, and 2 hides
            // both bars.
            switch (navigationBarMode) {
                case 0:
                    flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
                    flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                case 1:
                    flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
                case 2:
                    flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    break;
            }
        }
        if (darkStatusBar != null) {
            if (supportsDarkStatusBar()) {
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    setMiuiDarkMode(window, darkStatusBar);
                }
                // Dark icons are produced by the LIGHT_STATUS_BAR flag, which draws dark icons on
                // a light bar.
                if (darkStatusBar) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            } else if (darkStatusBar && statusBarColor != null) {
                // As a fallback, a dark request darkens the chosen bar color so light icons stay
                // readable.
                statusBarColor = darkenColor(statusBarColor);
            }
        }
        // The flags are written only when they changed, which avoids a needless relayout.
        if (flags != window.getDecorView().getSystemUiVisibility()) {
            window.getDecorView().setSystemUiVisibility(flags);
        }
        if (statusBarColor != null || navigationBarColor != null) {
            // Clearing the translucent flag and allowing system bar backgrounds is required for
            // the color calls below to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (statusBarColor != null) {
                window.setStatusBarColor(statusBarColor);
            }
            if (navigationBarColor != null) {
                window.setNavigationBarColor(navigationBarColor);
            }
        }
    }

    private static void setMiuiDarkMode(Window window, boolean darkMode) {
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // This is a static field, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask. The mask limits the change to the dark-mode
            // bit, so passing 0 clears just that bit.
            extraFlagField.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on any failure, which isMiuiVersionSupported then treats as unsupported.
     */
    private static String getSystemProperty(String key) {
        String ret = null;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            ret = (String) method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static int darkenColor(int color) {
        int alpha = Color.alpha(color);
        // A fully transparent color becomes a translucent black, with 0x40 alpha out of 255.
        // Partly transparent colors are returned unchanged.
        if (alpha == 0) {
            color = Color.parseColor("#40000000");
        }
        if (alpha == 255) {
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            // Each channel drops by 64, clamped at zero. For example, rgb(128, 80, 40) becomes
            // rgb(64, 16, 0).
            r = (r - 64) > 0 ? (r - 64) : 0;
            g = (g - 64) > 0 ? (g - 64) : 0;
            b = (b - 64) > 0 ? (b - 64) : 0;
            color = Color.rgb(r, g, b);
        }
        return color;
    }

    private static boolean isMiuiVersionSupported(String miuiVersion) {
        if (TextUtils.isEmpty(miuiVersion)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[vV]\\d+");
        Matcher matcher = pattern.matcher(miuiVersion);
        // A name like "V5" fails, and "V6" or "V10" passes. A non-empty name not shaped like V
        // plus digits is treated as supported.
        return (!matcher.matches()) || (Integer.parseInt(miuiVersion.substring(1)) >= 6);
    }

    public void applyStyle(Window window) {
        if (!enabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyWindowFlags(window);
        }
    }

    public void setDarkStatusBar(boolean darkStatusBar) {
        this.darkStatusBar = darkStatusBar;
    }

    public void setStatusBarMode(int statusBarMode) {
        this.statusBarMode = statusBarMode;
    }

    public void setStatusBarColor(int color) {
        statusBarColor = color;
    }
}
