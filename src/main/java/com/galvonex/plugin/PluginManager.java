package com.galvonex.plugin;

import android.content.Context;

import com.galvonex.provider.PluginProvider;

/**
 * Keeps the host's PluginProvider for the plug-ins.
 */
public class PluginManager {

    private static volatile PluginManager sInstance;

    private final Context context;
    private PluginProvider provider;

    private PluginManager(Context context) {
        this.context = context;
    }

    public static PluginManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PluginManager.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void setProvider(PluginProvider provider) {
        this.provider = provider;
    }

    public PluginProvider getProvider() {
        return provider;
    }
}
