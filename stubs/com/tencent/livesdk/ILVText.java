// Stand-in for Tencent iLive/ILVLive/IMSDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent TIM):
// the native video and IM engine is not rebuilt here; a text message of a room.
package com.tencent.livesdk;

import com.tencent.TIMMessagePriority;

public class ILVText {
    public enum ILVTextType {
        eGroupMsg, eC2CMsg
    }

    private ILVTextType type;
    private String destId;
    private String text;
    private TIMMessagePriority priority = TIMMessagePriority.Normal;

    public ILVText(ILVTextType type, String destId, String text) {
        this.type = type;
        this.destId = destId;
        this.text = text;
    }

    public ILVTextType getType() {
        return type;
    }

    public String getDestId() {
        return destId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TIMMessagePriority getPriority() {
        return priority;
    }

    public void setPriority(TIMMessagePriority priority) {
        this.priority = priority;
    }
}
