package com.hpplay.mirr.support;

import java.io.File;

/**
 * Root checks of the mirror: whether the device has an su binary in the system paths.
 */
public class MirrorSupport {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRootAccess() {
        return isRooted();
    }
}
