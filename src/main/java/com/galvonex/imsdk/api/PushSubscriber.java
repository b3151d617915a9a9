/*
 * Sends push subscription requests built from a map of parameters.
 */
package com.galvonex.imsdk.api;

import java.util.Map;

public interface PushSubscriber {

    void subscribe(Map<String, String> params);

}
