package com.dh.traceping.detection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.dh.logsdk.log.Log;

/**
 * Tells how the device reaches the network, for the report's basic information.
 */
public class NetWorkUtils {

    /**
     * Whether the active network goes through a VPN. False when that cannot be read.
     */
    public static boolean isVPN(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            Log.e("isVPN failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Whether an HTTP proxy is set, read from the http.proxyHost and http.proxyPort system
     * properties, or from android.net.Proxy when those are not set.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        int port = -1;
        String portStr = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(portStr)) {
            try {
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException e) {
                port = -1;
            }
        }
        if (TextUtils.isEmpty(host)) {
            host = android.net.Proxy.getHost(context);
            port = android.net.Proxy.getPort(context);
        }
        return !TextUtils.isEmpty(host) && port != -1;
    }
}
