/*
 * Three static int request codes with consecutive values starting at 0x70.
 */
package com.galvonex.im.group.setting;

public class GroupSettingConstants {
    public static int requestCodeFirst = 0x70;
    public static int requestCodeSecond = 0x71;
    public static int requestCodeThird = 0x72;
}
