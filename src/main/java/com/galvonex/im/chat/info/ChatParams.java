/*
 * Groups the parameters for a chat: an enabled flag fixed at construction, plus a mutable group,
 * public id and user id.
 */
package com.galvonex.im.chat.info;

import com.dornemex.eas.eclite.model.ChatGroup;

public class ChatParams {
    private ChatGroup group;
    /**
     * There is no setter, so the value given to the constructor is final in practice.
     */
    private boolean enabled = false;
    private String publicId;
    private String userId;

    /**
     * The group, publicId and userId start as null until their setters are called.
     */
    public ChatParams(boolean enabled) {
        this.enabled = enabled;
    }

    public ChatGroup getGroup() {
        return group;
    }

    public void setGroup(ChatGroup group) {
        this.group = group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
