/*
 * Holds two static strings, initially empty, and a static flag, initially true.
 */
package com.dornemex.eas.eclite.ui.util;

public class DfineAction {

    public static String defaultText = "";
    public static String secondaryText = "";
    public static boolean enabledFlag = true;

}
