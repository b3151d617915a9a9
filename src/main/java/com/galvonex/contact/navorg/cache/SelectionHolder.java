/*
 * Lazily created singleton holding one untyped object. OrgTreeCache.updateParents casts it to a
 * List of Person as the selected people, and clear sets it to null.
 */
package com.galvonex.contact.navorg.cache;

public class SelectionHolder {
    private static SelectionHolder instance = null;
    private Object object;

    private SelectionHolder() {
    }

    public static SelectionHolder getInstance() {
        if (instance == null) {
            instance = new SelectionHolder();
        }
        return instance;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void clear() {
        object = null;
    }
}
