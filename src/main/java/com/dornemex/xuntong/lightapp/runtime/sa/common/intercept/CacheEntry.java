/*
 * One cache hit: recorded size, open data stream, expiry millis (0: none).
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.intercept;

import java.io.InputStream;

public class CacheEntry {
    public long size;
    public InputStream mInputStream;
    public long expiry;
}
