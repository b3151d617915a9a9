/*
 * Holds a single public status code, zero until assigned.
 */
package com.galvonex.model;

public class SmartCallResult {
    public int status;

    public SmartCallResult() {
    }
}
