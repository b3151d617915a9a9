/*
 * Loader for the "OfficialEnv" environment, which prefixes its cache keys.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env;

public class OfficialEnvLoader extends AbstractHybridLoader {

    @Override
    public String getEnv() {
        return "OfficialEnv";
    }
}
