package com.welrirex.imagechoose.common;

import android.app.Application;

/**
 * The image picker module's set-up: the host app installs its delegate and the application.
 */
public class AppManager {

    /** The host app's side of the image picker. */
    public interface Listener {
    }

    private static final AppManager INSTANCE = new AppManager();

    private Listener listener;
    private Application application;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public AppManager setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Listener getListener() {
        return listener;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
