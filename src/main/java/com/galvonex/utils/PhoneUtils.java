package com.galvonex.utils;

/**
 * 手机号脱敏，用于日志与异常上报。
 */
public class PhoneUtils {

    private PhoneUtils() {
    }

    /**
     * Keeps the first three and the last four digits, e.g. 138****5678. Short or empty numbers
     * are returned unchanged.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
