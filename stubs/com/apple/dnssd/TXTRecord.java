// Stand-in for Apple's Java DNS-SD API (com.apple.dnssd) with its embedded responder: the native
// mDNS responder is not part of this build; a service's TXT record, parsed from its wire form (length-prefixed "key=value" strings).
package com.apple.dnssd;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TXTRecord {
    private final List<byte[]> entries = new ArrayList<>();

    public TXTRecord() {
    }

    public TXTRecord(byte[] bytes) {
        int i = 0;
        while (bytes != null && i < bytes.length) {
            int length = bytes[i] & 0xFF;
            int end = Math.min(bytes.length, i + 1 + length);
            byte[] entry = new byte[end - i - 1];
            System.arraycopy(bytes, i + 1, entry, 0, entry.length);
            entries.add(entry);
            i = end;
        }
    }

    public int size() {
        return entries.size();
    }

    public String getKey(int index) {
        String entry = new String(entries.get(index), Charset.forName("UTF-8"));
        int eq = entry.indexOf('=');
        return eq < 0 ? entry : entry.substring(0, eq);
    }

    /** The value of the index-th entry, or null when it has none. */
    public String getValueAsString(int index) {
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        String entry = new String(entries.get(index), Charset.forName("UTF-8"));
        int eq = entry.indexOf('=');
        return eq < 0 ? null : entry.substring(eq + 1);
    }
}
