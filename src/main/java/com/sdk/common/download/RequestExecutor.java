package com.sdk.common.download;

/**
 * Runs one request; answers whether it could be run (the outcome is in the request's state).
 */
public interface RequestExecutor {
    boolean execute(Request request);
}
