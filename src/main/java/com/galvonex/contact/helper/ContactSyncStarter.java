/*
 * Fires a single HolidayMenuInfoRequest through TaskManager, executing it synchronously inside the
 * task's run step with a null callback. Both fail and success are empty, so callers of start get
 * no result or error back; any effect comes from the request itself.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.galvonex.contact.request.HolidayMenuInfoRequest;

public class ContactSyncStarter {
    private static ContactSyncStarter instance = null;

    private ContactSyncStarter() {
    }

    public static ContactSyncStarter getInstance() {
        if (instance == null) {
            synchronized (ContactSyncStarter.class) {
                instance = new ContactSyncStarter();
            }
        }
        return instance;
    }

    public void start() {
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            @Override
            public void fail(Object key, AbsException exception) {
            }

            @Override
            public void run(Object key) throws AbsException {
                HolidayMenuInfoRequest request = new HolidayMenuInfoRequest(null);
                com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
            }

            @Override
            public void success(Object key) {
            }
        });
    }
}
