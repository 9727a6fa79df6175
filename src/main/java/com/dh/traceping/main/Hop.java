package com.dh.traceping.main;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.Locale;

/**
 * One router on the route, identified by its hop number (TTL). The trace fills in its address and
 * ICMP response; the pinger then keeps sent/received counts, times and jitter for it. Two hops are
 * equal when they have the same address; sets and maps of hops order them by hop number instead.
 */
public class Hop {

    public enum ICMP_RESPONSE {
        HIT, TTL_EXCEEDED, NO_ANSWER, DEST_UNREACHABLE, PING_ERROR, FILTERED, OTHER
    }

    /**
     * Address of a hop that gave no answer (0.0.0.0); toString shows it as "*".
     */
    public static final InetAddress NULL_ADDRESS;

    static {
        InetAddress address = null;
        try {
            address = InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
        } catch (UnknownHostException e) {
            // Cannot happen: a 4-byte address is always valid.
        }
        NULL_ADDRESS = address;
    }

    private static final double MIN_TIME_RESET = 200000;

    private final int hop;
    private InetAddress inetAddress;
    private ICMP_RESPONSE icmpResponse;
    private String canonical;
    private boolean target;
    private volatile boolean beingProcessed;

    private int sentCount;
    private int recvCount;
    private double currentTime;
    private double oldCurrent;
    private double maxTime;
    private double minTime = MIN_TIME_RESET;
    private double avgTime;
    private double stdev;
    private double lossPct;
    private long variance;
    private double jitter;
    private double avgJitter;
    private double maxJitter;

    /**
     * A hop not answered yet: its address is the one to ping, its response NO_ANSWER.
     */
    public Hop(int hop, InetAddress inetAddress) {
        this(hop, inetAddress, ICMP_RESPONSE.NO_ANSWER);
    }

    public Hop(int hop, InetAddress inetAddress, ICMP_RESPONSE icmpResponse) {
        this.hop = hop;
        this.inetAddress = inetAddress;
        this.icmpResponse = icmpResponse;
    }

    public int getHop() {
        return hop;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public void setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    public ICMP_RESPONSE getIcmpResponse() {
        return icmpResponse;
    }

    public void setIcmpResponse(ICMP_RESPONSE icmpResponse) {
        this.icmpResponse = icmpResponse;
    }

    public String getCanonical() {
        return canonical;
    }

    public void setCanonical(String canonical) {
        this.canonical = canonical;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }

    public boolean isBeingProcessed() {
        return beingProcessed;
    }

    public void setBeingProcessed(boolean beingProcessed) {
        this.beingProcessed = beingProcessed;
    }

    public int getSentCount() {
        return sentCount;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    public int getRecvCount() {
        return recvCount;
    }

    public void setRecvCount(int recvCount) {
        this.recvCount = recvCount;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public double getOldCurrent() {
        return oldCurrent;
    }

    public void setOldCurrent(double oldCurrent) {
        this.oldCurrent = oldCurrent;
    }

    public double getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(double maxTime) {
        this.maxTime = maxTime;
    }

    public double getMinTime() {
        return minTime;
    }

    public void setMinTime(double minTime) {
        this.minTime = minTime;
    }

    public double getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(double avgTime) {
        this.avgTime = avgTime;
    }

    public void setStdev(double stdev) {
        this.stdev = stdev;
    }

    public void setLossPct(double lossPct) {
        this.lossPct = lossPct;
    }

    public long getVariance() {
        return variance;
    }

    public void setVariance(long variance) {
        this.variance = variance;
    }

    public void setJitter(double jitter) {
        this.jitter = jitter;
    }

    public double getAvgJitter() {
        return avgJitter;
    }

    public void setAvgJitter(double avgJitter) {
        this.avgJitter = avgJitter;
    }

    public double getMaxJitter() {
        return maxJitter;
    }

    public void setMaxJitter(double maxJitter) {
        this.maxJitter = maxJitter;
    }

    /**
     * The report columns after the address, joined by '-':
     * "sent/recv-loss%-stdev-min/avg/max-avgJitter/maxJitter", e.g. "10/9-10-1.2-10.1/12.3/15.0-0.8/2.1".
     * Every value is non-negative so no '-' appears inside a column. A minimum never set (no reply
     * yet) and an undefined deviation print as 0.
     */
    public String getTotalStats() {
        double min = recvCount == 0 ? 0 : minTime;
        double dev = Double.isNaN(stdev) || Double.isInfinite(stdev) ? 0 : stdev;
        return sentCount + "/" + recvCount
                + "-" + String.format(Locale.US, "%.0f", lossPct)
                + "-" + format(dev)
                + "-" + format(min) + "/" + format(avgTime) + "/" + format(maxTime)
                + "-" + format(avgJitter) + "/" + format(maxJitter);
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * "N:ip", e.g. "3:10.0.0.1"; a hop without an address shows "*". The IP is used rather than
     * the canonical name, since names may hold '-', which the report reads as a column break.
     */
    @Override
    public String toString() {
        String address;
        if (inetAddress == null || inetAddress.equals(NULL_ADDRESS)) {
            address = "*";
        } else {
            address = inetAddress.getHostAddress();
        }
        return hop + ":" + address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Hop)) {
            return false;
        }
        InetAddress other = ((Hop) o).inetAddress;
        return inetAddress == null ? other == null : inetAddress.equals(other);
    }

    @Override
    public int hashCode() {
        return inetAddress == null ? 0 : inetAddress.hashCode();
    }

    /**
     * Orders hops by hop number, so two hops with the same number count as the same entry.
     */
    public static class HopComparator implements Comparator<Hop> {
        @Override
        public int compare(Hop lhs, Hop rhs) {
            return Integer.compare(lhs.getHop(), rhs.getHop());
        }
    }
}
