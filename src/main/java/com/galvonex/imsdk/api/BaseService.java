package com.galvonex.imsdk.api;

import com.galvonex.imsdk.facade.ApiContext;

/**
 * Shared holder for the API context used to tag requests.
 */
public abstract class BaseService {

    public ApiContext request;

    /**
     * Returns an empty string rather than null when no context is set.
     */
    public String getEid() {
        return request != null ? request.eid : "";
    }
}
