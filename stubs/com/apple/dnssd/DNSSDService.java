// Stand-in for Apple's Java DNS-SD API (com.apple.dnssd) with its embedded responder: the native
// mDNS responder is not part of this build; a running browse, resolve or query.
package com.apple.dnssd;

public interface DNSSDService {
    void stop();
}
