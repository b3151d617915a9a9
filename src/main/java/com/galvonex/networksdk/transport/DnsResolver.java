/*
 * Contract that resolves a host name to addresses, throwing UnknownHostException when resolution
 * fails.
 */
package com.galvonex.networksdk.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface DnsResolver {

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
