/*
 * Event carrying one SendMessageItem; Lombok's @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.melvenix.android.model.extra;

import com.dornemex.eas.eclite.model.SendMessageItem;

import lombok.Data;

@Data
public class ShareMsgEvent {
    private SendMessageItem messageItem;
}
