/*
 * Pairs a ChatGroup with an integer position; both public fields are set by the constructor.
 */
package com.galvonex.im.group.filter.model;

import com.dornemex.eas.eclite.model.ChatGroup;

public class FilterGroupItem{
    public int position;
    public ChatGroup group;

    public FilterGroupItem(int position, ChatGroup group) {
        this.position = position;
        this.group = group;
    }
}
