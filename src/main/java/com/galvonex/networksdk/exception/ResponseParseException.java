package com.galvonex.networksdk.exception;

import com.galvonex.networksdk.ResourceIds;

/**
 * No usable response arrived: the read timed out, or a request's parse refused the answer.
 */
public class ResponseParseException extends JsonParseException2 {

    public ResponseParseException(Throwable cause) {
        super(cause);
    }

    @Override
    protected int getDefaultMessageId() {
        return ResourceIds.StringIds.ext_271;
    }
}
