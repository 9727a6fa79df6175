package com.alibaba.pdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Alibaba's public-DNS SDK (not on a public registry): resolves IPv4 addresses
 * through the system resolver and keeps them in a cache, with the members DhHttpDns calls.
 */
public class DNSResolver {
    private static final DNSResolver INSTANCE = new DNSResolver();
    private final ConcurrentHashMap<String, String[]> cache = new ConcurrentHashMap<>();

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    /**
     * The cached addresses of the host, or null; allowExpired is accepted as the SDK takes it.
     */
    public String[] getIpv4ByHostFromCache(String host, boolean allowExpired) {
        return cache.get(host);
    }

    /**
     * Resolves the host, caches its IPv4 addresses and gives the first, or null.
     */
    public String getIPV4ByHost(String host) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (ips.isEmpty()) {
            return null;
        }
        cache.put(host, ips.toArray(new String[0]));
        return ips.get(0);
    }
}
