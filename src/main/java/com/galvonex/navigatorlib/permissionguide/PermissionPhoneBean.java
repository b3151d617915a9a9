package com.galvonex.navigatorlib.permissionguide;

/**
 * The phone model the permission guide matched: its name and OS (ROM) version.
 */
public class PermissionPhoneBean {
    public String phoneName;
    public String phoneOSVersion;
}
