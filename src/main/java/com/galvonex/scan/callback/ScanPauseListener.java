/*
 * Single-method contract for pausing whatever implements it.
 */
package com.galvonex.scan.callback;

public interface ScanPauseListener {
    void pause();
}
