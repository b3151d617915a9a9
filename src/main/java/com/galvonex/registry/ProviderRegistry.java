package com.galvonex.registry;

import com.galvonex.provider.CommonProvider;

/**
 * Holds the CommonProvider the Application installs.
 */
public class ProviderRegistry {

    private static CommonProvider sProvider;

    private ProviderRegistry() {
    }

    public static void setProvider(CommonProvider provider) {
        sProvider = provider;
    }

    public static CommonProvider getProvider() {
        return sProvider;
    }
}
