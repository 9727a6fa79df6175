package com.dh.server;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.utils.DhHttpDns;
import com.dh.logsdk.log.Log;

/**
 * Set-up of the SDK's server side at start.
 */
public final class DHServer {
    private static final DHServer INSTANCE = new DHServer();

    private DHServer() {
    }

    public static DHServer getInstance() {
        return INSTANCE;
    }

    /**
     * Makes the public-DNS resolver the fallback (or, where "dh_force_alidns" says so, the first
     * choice) of the SDK's HTTP lookups.
     */
    public void initAliyunDNS(Context context) {
        DhHttpDns.initAliDns = true;
        Log.d("initAliyunDNS");
    }

    /**
     * The app's common config is no longer fetched (DHUrl.appCfgUrl is empty): the values come
     * from assets/dh_config.json.
     */
    public void initCommonCfg(Activity activity) {
        Log.d("initCommonCfg: " + DHUrl.appCfgUrl(activity));
    }
}
