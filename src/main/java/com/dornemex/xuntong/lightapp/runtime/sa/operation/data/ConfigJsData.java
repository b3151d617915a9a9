/*
 * Holds a JavaScript config request: app and enterprise ids, signature fields, and the requested
 * API and event names.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

import lombok.Data;

@Data
public class ConfigJsData implements IProguardKeeper {
    String appId;
    String eid;
    String timeStamp;
    String nonceStr;
    String signature;
    String[] jsApiList;
    String[] jsEventList;
}
