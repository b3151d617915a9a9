package com.dornemex.xuntong.lightapp.runtime;

import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;

/**
 * A call of the legacy bridge, "xuntong:method:callbackId:params", as parsed by JsRequest.
 */
public class LightAppEventData extends JsRequest {
}
