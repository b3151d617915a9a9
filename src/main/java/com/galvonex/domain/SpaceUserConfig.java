/*
 * Holds a flag for whether the user is a space user, and an integer time interval. Both are plain
 * values with accessors and no checks.
 */
package com.galvonex.domain;

public class SpaceUserConfig {
    private int timeInterval;
    private boolean isSpaceUser;

    public int getTimeInterval() {
        return timeInterval;
    }

    public boolean isSpaceUser() {
        return isSpaceUser;
    }

    public void setSpaceUser(boolean spaceUser) {
        isSpaceUser = spaceUser;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
}
