package com.dh.traceping.detection;

/**
 * Result of one HTTP check.
 */
public class NetworkTraceBean {

    private final String url;
    private final int code;
    private final long time;
    private final String dns;
    private final boolean useAliDns;

    /**
     * @param code      HTTP response code, -1 when no response came
     * @param time      time taken in ms; 0 means the check failed
     * @param dns       the address the host resolved to, empty when resolving failed
     * @param useAliDns whether the public-DNS resolver was in use
     */
    public NetworkTraceBean(String url, int code, long time, String dns, boolean useAliDns) {
        this.url = url;
        this.code = code;
        this.time = time;
        this.dns = dns;
        this.useAliDns = useAliDns;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public String getDns() {
        return dns;
    }

    public boolean isUseAliDns() {
        return useAliDns;
    }
}
