// Stand-in for Apple's Java DNS-SD API (com.apple.dnssd) with its embedded responder: the native
// mDNS responder is not part of this build; told of a record answer.
package com.apple.dnssd;

public interface QueryListener extends BaseListener {
    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl);
}
