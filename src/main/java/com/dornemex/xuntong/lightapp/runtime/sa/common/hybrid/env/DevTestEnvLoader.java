/*
 * Loader for the "DevTestEnv" environment, which prefixes its cache keys.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env;

public class DevTestEnvLoader extends AbstractHybridLoader {

    @Override
    public String getEnv() {
        return "DevTestEnv";
    }
}
