/*
 * Loader for the "KdTestEnv" environment, which prefixes its cache keys.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.env;

public class KdTestEnvLoader extends AbstractHybridLoader {

    @Override
    public String getEnv() {
        return "KdTestEnv";
    }
}
