/*
 * Supplies a MarsProfile that uses one numeric address as both host and backup host, with short
 * port 9210 and long port 9211. Its PEM key block matches PublicServerConfig's. The client id is
 * read from the shared ServerConfig.
 */
package com.galvonex.im.client;

import com.melvenix.android.config.ServerConfig;
import com.galvonex.imsdk.mars.service.MarsProfile;

public class TestServerConfig implements MarsProfile {
    @Override
    public String getHost() {
        return "172.20.176.113";
    }

    @Override
    public int getShortPort() {
        return 9210;
    }

    @Override
    public int getLongPort() {
        return 9211;
    }

    @Override
    public String getBackupHost() {
        return "172.20.176.113";
    }

    @Override
    public String getPublicKey() {
        return "-----BEGIN PUBLIC KEY-----\n"
                + "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxZSXWsj0AM//CTEaZPeBuZgaQ\n"
                + "Hss+dZ5kyQwWrY7VH7NsEg031BYt6YJc6A+e3GGbvUXiAftniZVpD90EaKg17yju\n"
                + "IHgmokyeIh0FThwigWyXRkiPH0jR1QexCNcB5Sd6y8zYmnyCgynA63jlqzyukKka\n"
                + "bc1zjxwkQwXfv0CmSwIDAQAB\n" + "-----END PUBLIC KEY-----";
    }

    @Override
    public String getClientId() {
        // Not a constant: this returns whatever the static ServerConfig.clientId holds when
        // called.
        return ServerConfig.clientId;
    }
}
