package com.dornemex.eas.eclite.sync;

/**
 * Progress of the contact sync in this process: whether the person list has been written.
 */
public class SyncStatus {

    private static final SyncStatus INSTANCE = new SyncStatus();

    private volatile boolean personSynced;

    public static SyncStatus getInstance() {
        return INSTANCE;
    }

    public void setPersonSynced(boolean personSynced) {
        this.personSynced = personSynced;
    }
}
