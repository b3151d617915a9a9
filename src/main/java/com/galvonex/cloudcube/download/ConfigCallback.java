/*
 * Receives a config download's outcome: a network failure or the raw text.
 */
package com.galvonex.cloudcube.download;

import com.galvonex.networksdk.exception.NetworkException;

public interface ConfigCallback {
    void onError(NetworkException e);

    void onConfigLoaded(String configText);
}
