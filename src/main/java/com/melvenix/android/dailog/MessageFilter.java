package com.melvenix.android.dailog;

import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the messages of a merged forward that can appear in its text preview.
 */
public class MessageFilter {

    /**
     * Returns a new list with the items that have a content text; null input gives an empty list.
     */
    public static List<SendMessageItem> filterMessages(List<SendMessageItem> items) {
        List<SendMessageItem> result = new ArrayList<SendMessageItem>();
        if (items == null) {
            return result;
        }
        for (SendMessageItem item : items) {
            if (item != null && item.content != null) {
                result.add(item);
            }
        }
        return result;
    }
}
