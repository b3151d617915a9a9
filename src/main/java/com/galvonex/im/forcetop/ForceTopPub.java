/*
 * Holds one force-top entry: the pub id, its expiry time as a numeric string, and the group it
 * pins.
 */
package com.galvonex.im.forcetop;

public class ForceTopPub {
    public String pubId;
    public String expireTime;
    public String groupId;
}
