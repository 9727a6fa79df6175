package com.dh.traceping.main;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The one hop list shared by the tracer, the pinger and the report.
 */
public final class Hops {

    /**
     * Ordered by hop number. A concurrent set, since trace and ping threads add and update hops
     * while other threads iterate it without locking.
     */
    private static final SortedSet<Hop> HOPS = new ConcurrentSkipListSet<>(new Hop.HopComparator());

    private Hops() {
    }

    public static SortedSet<Hop> getHops() {
        return HOPS;
    }
}
