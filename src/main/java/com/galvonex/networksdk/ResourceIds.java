/*
 * Groups fixed integer ids for string resources in StringIds.
 */
package com.galvonex.networksdk;

public final class ResourceIds {

    /**
     * These are compile-time constants that Java inlines into callers, so changing a value needs
     * callers to be recompiled.
     */
    public static final class StringIds {
        public static final int app_name = 2131296833;
        public static final int status_bar_notification_info_overflow = 2131296276;
        public static final int ext_265 = 2131298061;
        public static final int ext_269 = 2131298065;
        public static final int ext_270 = 2131298067;
        public static final int ext_271 = 2131298068;

        public static final int file_not_found = 2131300989;
        public static final int method_request = 2131299279;
        public static final int not_support_temporary = 2131299584;
    }
}
