/*
 * Public fields for a storage call; shared stays false unless the caller sets it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

public class StorageData implements IProguardKeeper {
    public boolean shared = false;
    /**
     * set-key
     */
    public String key;
    /**
     * set-value
     */
    public String value;

}
