package com.melvenix.android.service.defendservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.service.download.CallbackManager;
import com.melvenix.android.service.permission.PermissionManagerImpl;
import com.galvonex.logsdk.LogSdk;

public class DefendService extends Service {
    /**
     * All bindings share the one process-wide DefendBinder, so every client sees the same service
     * objects.
     */
    private DefendBinder defendBinder = DefendBinder.getInstance();

    public static void startDefendService() {
        if (MelvenixApplication.getContext() != null) {
            try {
                Intent intent = new Intent(MelvenixApplication.getContext(), DefendService.class);
                MelvenixApplication.getContext().startService(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return defendBinder;
    }

    @Override
    public void onCreate() {
        // The log listener is registered on every onCreate, so a recreated service adds it again;
        // nothing here removes it.
        CallbackManager.getInstance().setLogListener(LogSdk.getInstance());
        PermissionManagerImpl.getInstance().addListener(LogSdk.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the log SDK after the framework teardown has run.
        LogSdk.closeAppender();
    }

}
