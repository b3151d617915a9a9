// Stand-in for BluetoothKit (com.inuker.bluetooth.library; not served; the app names it by obfuscated
// names, readable ones here): no Bluetooth device is reached here; byte array helpers.
package com.inuker.bluetooth.library.utils;

public class ByteUtils {
    /** The len bytes of bytes from start (fewer at the end of the array). */
    public static byte[] getBytes(byte[] bytes, int start, int len) {
        if (bytes == null || start >= bytes.length) {
            return new byte[0];
        }
        int count = Math.max(0, Math.min(len, bytes.length - start));
        byte[] result = new byte[count];
        System.arraycopy(bytes, start, result, 0, count);
        return result;
    }
}
