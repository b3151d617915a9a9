// Stand-in for Samsung Pass (com.samsung.android.sdk.pass): thrown when identifying is not possible.
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {
    public static final int STATUS_OPERATION_DENIED = 1;

    private final int type;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
