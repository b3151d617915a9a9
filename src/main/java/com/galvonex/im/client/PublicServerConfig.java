/*
 * Supplies a MarsProfile whose host is a numeric address with short port 80 and long port 443. It
 * returns an empty string as the backup host and a PEM public key block. That key block is
 * identical to the one TestServerConfig returns. The client id comes from shared configuration.
 */
package com.galvonex.im.client;

import com.melvenix.android.config.ServerConfig;
import com.galvonex.imsdk.mars.service.MarsProfile;

public class PublicServerConfig implements MarsProfile {
    @Override
    public String getHost() {
        return "203.0.113.113";
    }

    @Override
    public int getShortPort() {
        return 80;
    }

    @Override
    public int getLongPort() {
        return 443;
    }

    @Override
    public String getBackupHost() {
        return "";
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
        // Read from the static ServerConfig.clientId at each call, like the other profiles, so all
        // three report the same client id.
        return ServerConfig.clientId;
    }
}
