/*
 * Describes a JavaScript HTTP request: method, URL, serializer name, body, headers, and whether
 * caching is allowed.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

import java.util.Map;

import lombok.Data;

@Data
public class RequestJsData implements IProguardKeeper {
    private String method;
    private String url;
    private String serializer;
    private Object data;
    private Map<String,String> headers;
    private boolean allowCache;
}
