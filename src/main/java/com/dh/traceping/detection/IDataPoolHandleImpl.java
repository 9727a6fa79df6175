package com.dh.traceping.detection;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The one pool of HTTP check results, filled by concurrent check threads and read for the report.
 */
public class IDataPoolHandleImpl {

    private static final IDataPoolHandleImpl INSTANCE = new IDataPoolHandleImpl();

    private final ConcurrentHashMap<String, NetworkTraceBean> networkTraceMap = new ConcurrentHashMap<>();

    private IDataPoolHandleImpl() {
    }

    public static IDataPoolHandleImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Empties the pool before a new round of checks.
     */
    public void initDataPool() {
        networkTraceMap.clear();
    }

    public ConcurrentHashMap<String, NetworkTraceBean> getNetworkTraceMap() {
        return networkTraceMap;
    }
}
