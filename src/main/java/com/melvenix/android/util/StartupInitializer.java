package com.melvenix.android.util;

/**
 * First step of the application start: installs the crash handler, which reports an uncaught
 * exception and then hands it to the previous default handler.
 */
public class StartupInitializer {

    private static StartupInitializer instance;

    private StartupInitializer() {
    }

    public static synchronized StartupInitializer getInstance() {
        if (instance == null) {
            instance = new StartupInitializer();
        }
        return instance;
    }

    public void init() {
        CrashHandler.getInstance().install();
    }
}
