package com.galvonex.imsdk.api;

import com.galvonex.imsdk.facade.ApiContext;

/**
 * Shared holder for the API context whose base URL the requests are built on.
 */
public abstract class BaseService {

    public ApiContext request;

    /**
     * The context's base URL ("http(s)://host/"), which every request class takes as the prefix of
     * its path; an empty string rather than null when no context is set.
     */
    public String getEid() {
        return request != null ? request.baseUrl : "";
    }
}
