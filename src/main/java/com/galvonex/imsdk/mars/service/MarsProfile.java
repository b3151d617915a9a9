/*
 * Supplies connection settings: hosts, short and long ports, public key, client id.
 */
package com.galvonex.imsdk.mars.service;

public interface MarsProfile {
    String getHost();

    int getShortPort();

    int getLongPort();

    String getBackupHost();

    String getPublicKey();

    String getClientId();
}
