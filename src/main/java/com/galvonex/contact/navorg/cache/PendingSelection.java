/*
 * Lazily created singleton that owns a list of pending objects. Only clear touches it here, and
 * NavOrgHelper.clearAll calls clear.
 */
package com.galvonex.contact.navorg.cache;

import java.util.ArrayList;
import java.util.List;

public class PendingSelection {
    private static PendingSelection instance = null;
    private static List<Object> items;

    private PendingSelection() {
    }

    public static PendingSelection getInstance() {
        if (instance == null) {
            instance = new PendingSelection();
            items = new ArrayList<>();
        }
        return instance;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
