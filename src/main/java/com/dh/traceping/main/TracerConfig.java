/*
 * Holds the trace parameters that Tracer and its ping tasks read. Every value is set once in the
 * constructor, and only doLookup can be changed later. Tracer uses hoplimit as the ceiling for
 * extending a trace, while its first sweep stops at min(hoplimit, DEFAULT_HOPS). It compares
 * ownAddress against reply addresses to detect an unreachable target.
 */
package com.dh.traceping.main;

import java.net.InetAddress;

public class TracerConfig {
    /**
     * Fields without a modifier are package-private, so classes in this package can read them
     * directly without the getters.
     */
    InetAddress targetHost;
    int pingcount;
    private int timeout;
    float interval;
    /**
     * maxHops
     */
    int hoplimit;
    InetAddress ownAddress;
    int packetsize;
    public static final int DEFAULT_HOPS = 15;
    /**
     * DNS lookup on / off
     */
    boolean doLookup;
    private String tos = null;
    private String df = null;

    /**
     * Arguments are stored exactly as passed, with no validation; tos and df may be null.
     */
    public TracerConfig(InetAddress host, InetAddress ownip, float interval, int count, int timeout, int hoplimit, int packetsize, boolean doLookup, String tos, String df) {
        this.targetHost = host;
        this.pingcount = count;
        this.timeout = timeout;
        this.interval = interval;
        this.hoplimit = hoplimit;
        this.ownAddress = ownip;
        this.hoplimit = hoplimit;
        this.packetsize = packetsize;
        this.doLookup = doLookup;
        this.tos = tos;
        this.df = df;
    }

    public boolean doLookup() {
        return doLookup;
    }

    public String getDf() {
        return df;
    }

    public int getHoplimit() {
        return hoplimit;
    }

    public float getInterval() {
        return interval;
    }

    public InetAddress getOwnAddress() {
        return ownAddress;
    }

    public int getPacketsize() {
        return packetsize;
    }

    public int getPingcount() {
        return pingcount;
    }

    public InetAddress getTargetHost() {
        return targetHost;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTos() {
        return tos;
    }

    public void setDoLookup(boolean doLookup) {
        this.doLookup = doLookup;
    }

    /**
     * Includes every field, which makes it suitable for logging the full parameter set of a trace.
     */
    @Override
    public String toString() {
        return "TracerConfig [pingcount=" + pingcount + ", timeout=" + timeout + ", hoplimit=" + hoplimit
                + ", ownAddress=" + ownAddress + ", targetHost=" + targetHost + ", interval=" + interval
                + ", packetsize=" + packetsize + ", doLookup=" + doLookup + ", tos=" + tos + ", df=" + df + "]";
    }
}
