/*
 * Carries one public notification type code and nothing else.
 */
package com.galvonex.camera.notify;

public class CameraNotifyInfo {

    public int notifyType;
}
