package com.galvonex;

/**
 * 版本形态。This build is the standard edition, not the mixed (merged) edition.
 */
public class EditionUtils {

    private EditionUtils() {
    }

    public static boolean isMixed() {
        return false;
    }
}
