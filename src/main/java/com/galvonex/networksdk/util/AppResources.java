/*
 * Holds one static Android Context and reads string resources and display metrics through it.
 * setContext must run before any other call, because every read dereferences that field.
 */
package com.galvonex.networksdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppResources {
    private static Context context;

    public static void setContext(Context context) {
        AppResources.context = context;
    }

    public static String getString3(int id) {
        return context.getResources().getString(id);
    }

    public static class ScreenInfo {

        /**
         * 得到屏幕的大小【0】是宽，【1】是高
         *
         * @return int[2] 0是宽，1是高
         */
        public static int[] getScreenSize() {
            DisplayMetrics displayMetrics = getDisplayMetrics3();
            return new int[]{displayMetrics.widthPixels,
                    displayMetrics.heightPixels};
        }

        /**
         * Width and height are in pixels, taken from the context's DisplayMetrics, so a 1080 by
         * 1920 display gives {1080, 1920} from getScreenSize.
         */
        public static DisplayMetrics getDisplayMetrics3() {
            return context.getResources().getDisplayMetrics();
        }
    }
}
