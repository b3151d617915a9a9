package com.galvonex.im.chat.entity;

/**
 * Placeholder contents that stand for a message body in lists and previews, the names of the
 * built-in targets, and the send direction of a message.
 */
public class MessageDirectionHelper {

    public static final String FILE_NORMAL_CONTENT = "[文件]";
    public static final String IMAGE_NORMAL_CONTENT = "[图片]";
    public static final String IMAGE_FILE_CONTENT = IMAGE_NORMAL_CONTENT;
    public static final String VOICE_NORMAL_CONTENT = "[语音]";
    public static final String TRACELESS_NORMAL_CONTENT = "[无痕消息]";
    public static final String FORWARD_FROM_CONTENT = "[转发的消息]";
    public static final String FILE_HELPER_NAME = "文件传输助手";
    /**
     * Light app of the "my zone" entry; the real id is configured per installation.
     */
    public static final String MY_ZONE_APP_ID = "YOUR_MY_ZONE_APP_ID";

    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    /**
     * True for a message sent by the current user (any direction but 0, which is shown on the left).
     */
    public static boolean isOutgoing(int direction) {
        return direction != DIRECTION_IN;
    }
}
