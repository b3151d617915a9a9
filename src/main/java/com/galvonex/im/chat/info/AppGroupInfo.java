/*
 * Carries an application update-time string together with an optional ChatGroup that is set after
 * construction.
 */
package com.galvonex.im.chat.info;

import com.dornemex.eas.eclite.model.ChatGroup;

public class AppGroupInfo {

    private ChatGroup group;
    private String appUpdateTime;

    /**
     * The update time is fixed at construction; the group stays null until setGroup is called.
     */
    public AppGroupInfo(String appUpdateTime){
        this.appUpdateTime = appUpdateTime;
    }

    public ChatGroup getGroup() {
        return group;
    }

    public void setGroup(ChatGroup group) {
        this.group = group;
    }

    public String getAppUpdateTime() {
        return appUpdateTime;
    }

}
