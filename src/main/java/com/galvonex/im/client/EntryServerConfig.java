/*
 * Supplies one fixed set of MarsProfile connection settings as constants: a hostname, port 80 as
 * the short port and 443 as the long port, a separate numeric backup host, and a PEM public key
 * block. Only the client id is not fixed here.
 */
package com.galvonex.im.client;

import com.melvenix.android.config.ServerConfig;
import com.galvonex.imsdk.mars.service.MarsProfile;

public class EntryServerConfig implements MarsProfile {

    @Override
    public String getHost() {
        return "im-gateway.example";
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
        return "203.0.113.235";
    }

    @Override
    public String getPublicKey() {
        return "-----BEGIN PUBLIC KEY-----\n"
                + "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDG2wgfTaiRBjI9Js4x3e9rOmKW\n"
                + "Cr8ScNnuzrkj7AnJb7JzS8NPgWnqSVFRLrXQrgofj3fARcEWXrcSC638k9EVgdWG\n"
                + "jPtloPenThEFMSN/Lh2wxH3jBF8N2T/vvGl3O19Dz1pxrwCgr8zq7u5mJaiouLYT\n"
                + "Igta84Bf3mcCErb7cQIDAQAB\n" + "-----END PUBLIC KEY-----";
    }

    @Override
    public String getClientId() {
        // The client id is read from the static ServerConfig.clientId on every call, so a change
        // made there is seen here without rebuilding this profile.
        return ServerConfig.clientId;
    }

}
