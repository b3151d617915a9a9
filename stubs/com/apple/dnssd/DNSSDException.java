// Stand-in for Apple's Java DNS-SD API (com.apple.dnssd) with its embedded responder: the native
// mDNS responder is not part of this build; an error of a DNS-SD call.
package com.apple.dnssd;

public class DNSSDException extends Exception {
    private final int errorCode;

    public DNSSDException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
