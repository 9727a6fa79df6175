/*
 * Implements the OkHttp Dns interface and chooses per host between the system resolver and the
 * DNSResolver library. When the first source returns no addresses, it falls back to the other.
 * getInstance records, for the parsed host key, whether DNSResolver should be tried first, and
 * returns one shared instance. lookup reads those static maps and the static initAliDns flag,
 * which must be true before DNSResolver is used at all. When both sources yield nothing, the
 * failure is logged and the plain system lookup is returned, including any UnknownHostException it
 * throws.
 */
package com.dh.framework.utils;

import android.text.TextUtils;

import com.alibaba.pdns.DNSResolver;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public class DhHttpDns implements Dns {

    private volatile static DhHttpDns instance = null;
    /**
     * While false, every lookup uses only the system resolver.
     */
    public static boolean initAliDns = false;

    private static Object lock = new Object();

    /**
     * Maps a parsed host key to whether DNSResolver is tried first; it is shared by all callers,
     * and the latest getInstance call for a key wins.
     */
    private static ConcurrentHashMap<String, Boolean> hostForceMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> desHostNameMap = new ConcurrentHashMap<>();

    private DhHttpDns() {
    }

    private List<InetAddress> forceAlidns(String key, StringBuffer log_buffer) {
        String address = "";
        try {
            //异常捕获，先检查缓存中是否存在IP，如果存在就不在这里请求了
            String[] ipv4s = DNSResolver.getInstance().getIpv4ByHostFromCache(key, true);
            //查看缓存中是否有缓存
            if (ipv4s == null || ipv4s.length == 0) {
                Log.d("aliDNS getIpv4ByHostFromCache 缓存为空");
                address = DNSResolver.getInstance().getIPV4ByHost(key);
            } else {
                Log.d("aliDNS getIpv4ByHostFromCache 缓存不为空");
                address = ipv4s[0];
            }
        } catch (Exception e) {
            Log.d("aliDNS 未初始化");
        }

        if (!TextUtils.isEmpty(address)) {
            log_buffer.append("add aliDNS " + address);
            try {
                // The address is an IP literal, so getAllByName returns it without another DNS
                // query.
                return Arrays.asList(InetAddress.getAllByName(address));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(key + " aliDNS 获取为空");
        }

        return Collections.emptyList();
    }

    public static DhHttpDns getInstance(String host, boolean enableAliDns) {
        String key = DHHttpUtils.parseHost(host);
        desHostNameMap.put(host, key);
        hostForceMap.put(key, enableAliDns);

        String openAliDNS = CacheManager.getString("dh_force_alidns");
        // When the cached "dh_force_alidns" flag is exactly "true", it overrides the caller's
        // choice for this key.
        if ("true".equals(openAliDNS)) {
            Log.d(key + "强制开启alidns");
            hostForceMap.put(key, true);//host是原生的域名，key是截取过的host
        }

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DhHttpDns();
                }
            }
        }
        return instance;
    }

    private boolean isHostIP(String hostName) {
        boolean ret = false;
        try {
            hostName = hostName.replace(".", "");
            Double.valueOf(hostName);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    private List<InetAddress> useSystemDns(String key, StringBuffer log_buffer) {
        List<InetAddress> address = new ArrayList<>();

        // Any failure, including UnknownHostException, yields an empty list so the fallback path
        // runs.
        try {
            address = Dns.SYSTEM.lookup(key);
        } catch (Exception e) {
            Log.e(e.toString());
        }

        if (address.size() != 0)
            log_buffer.append("use system ip ");
        return address;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {

        StringBuffer log_buffer = new StringBuffer();
        List<InetAddress> address = Collections.emptyList();

        //策略
        if (hostForceMap.containsKey(host) && hostForceMap.get(host)) {
            Log.d(host + "当前为强制开启alidns");
            if (initAliDns)
                address = forceAlidns(host, log_buffer);
            else
                address = useSystemDns(host, log_buffer);
        } else {
            Log.d(host + "当前为不开启alidns");
            address = useSystemDns(host, log_buffer);
        }

        //解析不成功，降级处理
        if (address.size() == 0) {
            //强制开启alidns时降级到系统，否则降级到ali
            if (hostForceMap.containsKey(host) && hostForceMap.get(host)) {
                if (initAliDns)
                    address = useSystemDns(host, log_buffer);
            } else {
                if (initAliDns)
                    address = forceAlidns(host, log_buffer);
            }

            //系统阿里均解析失败
            if (address.size() == 0) {
                if (initAliDns) {
                    DHLogger.e("000000::SDK_CLIENT_HTTP_DNS", "401", DHLogJson.Json().log(host + ", 系统+ali均解析失败").toJson());
                } else {
                    DHLogger.e("000000::SDK_CLIENT_HTTP_DNS", "401", DHLogJson.Json().log(host + ", 系统解析失败").toJson());
                }
                return Dns.SYSTEM.lookup(host);
            }
        }

        //日志拼装，上报
        log_buffer.append(",[");
        for (InetAddress addr : address) {
            Log.d(addr.getHostAddress());
            log_buffer.append(addr.getHostAddress() + ",");
        }
        String ips = log_buffer.toString().substring(0, log_buffer.length() - 1);
        ips += "]";
        DHLogger.d("000000::SDK_CLIENT_HTTP_DNS", "401", DHLogJson.Json().log(host + ", " + ips).toJson());
        return address;
    }

}
