package com.galvonex.networksdk.exception;

import com.galvonex.networksdk.ResourceIds;

/**
 * The host could not be resolved or connected to.
 */
public class ConnectionException extends NetworkException {

    public ConnectionException(Throwable cause) {
        super(cause);
    }

    @Override
    protected int getDefaultMessageId() {
        return ResourceIds.StringIds.ext_269;
    }
}
