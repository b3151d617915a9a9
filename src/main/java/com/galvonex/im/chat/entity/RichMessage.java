package com.galvonex.im.chat.entity;

import java.io.Serializable;

/**
 * Content of a traceless (burn-after-read) message as RichMessageResponse decodes it: msgType 2
 * is text, 8 a file; effectiveDuration is how long it may be shown.
 */
public class RichMessage implements Serializable {
    public int msgType;
    public String content;
    public int effectiveDuration;
    public boolean isEncrypted;
    public String fileId;
    public String name;
    public String uploadDate;
    public String ext;
    public String size;
}
