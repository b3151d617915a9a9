/*
 * Identifies the device's ROM family by reading Android system properties through the getprop
 * shell command, falling back to the build manufacturer. getRomName checks the properties in a
 * fixed order, and the is... predicates compare its result, or Build fields, without regard to
 * case. Nothing is cached, so every predicate call repeats the lookups.
 */
package com.melvenix.android.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Rom工具类
 */

public class RomUtils {

    public static String getRomName() {
        String name = "";
        // The first non-blank match wins: the first property, then the second, then the display id
        // or a third property, then the display id again, with the upper-cased manufacturer as
        // fallback. A single call can start up to five getprop processes.
        if (!(StringUtils2.isBlank(getSystemProperty("ro.miui.ui.version.name")))) {
            name = "miui";
        } else if (!(StringUtils2.isBlank(getSystemProperty("ro.build.version.opporom")))) {
            name = "coloros";
        } else if (getSystemProperty("ro.build.display.id").contains("EMUI") ||
                !StringUtils2.isBlank(getSystemProperty("ro.build.version.emui"))) {
            name = "EMUI";
        } else if (getSystemProperty("ro.build.display.id").contains("Flyme")) {
            name = "Flyme";
        } else {
            name = Build.MANUFACTURER.toUpperCase();
        }
        return name;
    }

	public static boolean isNubia() {
		return "nubia".equalsIgnoreCase(Build.MANUFACTURER);
	}

    public static boolean isZte(){
        return "zte".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui(){
        return "miui".equalsIgnoreCase(getRomName());
    }

    public static boolean isEmui(){
        return "EMUI".equalsIgnoreCase(getRomName());
    }

    public static boolean isFlyme() {
        return "Flyme".equalsIgnoreCase(getRomName());
    }

    public static boolean isFlymeMx() {
        // Matches device names containing "mx" or "MX" only, not mixed case.
        return isFlyme() && (Build.DEVICE.contains("mx") || Build.DEVICE.contains("MX"));
    }

    private static String getSystemProperty(String propName) {
        String line = "";
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // Runs getprop as a child process and keeps only the first line of output; on
            // IOException the result stays the empty string.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed in finally, whether or not the read
            // succeeded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }
}
