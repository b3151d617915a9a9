package com.galvonex.im.sync;

import com.galvonex.im.client.IMClient;

/**
 * Message pre-fetch on network changes: when the network comes back the push commands are queried
 * again, so messages missed while offline are fetched without waiting for the next push.
 */
public class MessageSyncManager {
    private static final MessageSyncManager instance = new MessageSyncManager();

    public static MessageSyncManager getInstance() {
        return instance;
    }

    public void onNetworkChanged(boolean available) {
        if (available) {
            IMClient.getInstance().query();
        }
    }
}
