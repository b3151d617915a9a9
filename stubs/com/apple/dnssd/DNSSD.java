// Stand-in for Apple's Java DNS-SD API (com.apple.dnssd) with its embedded responder: the native
// mDNS responder is not part of this build; a browse, resolve or query starts and stays silent, as no responder answers.
package com.apple.dnssd;

public abstract class DNSSD {
    private static DNSSDService idle() {
        return new DNSSDService() {
            @Override
            public void stop() {
            }
        };
    }

    public static DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        return idle();
    }

    public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
                                       ResolveListener listener) throws DNSSDException {
        return idle();
    }

    public static DNSSDService queryRecord(int flags, int ifIndex, String serviceName, int rrtype, int rrclass,
                                           QueryListener listener) throws DNSSDException {
        return idle();
    }
}
