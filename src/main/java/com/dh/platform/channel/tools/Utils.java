/*
 * Static helpers that turn a string into a UTF-8 byte stream, find the device's first non-loopback
 * IPv4 address and read an application meta-data string. They also check strings for emptiness or
 * for an allowed character set, and reduce a matching URL to its protocol and host. The helpers
 * share no state and can be called in any order.
 */
package com.dh.platform.channel.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.logsdk.log.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {
    /**
     * String转IntpustSteam
     * @param sInputString 待转换字符串
     * @return InputSteam对象
     * @throws UnsupportedEncodingException
     */
    public static InputStream String2InpustStream(String sInputString) throws UnsupportedEncodingException {
        // Bytes are encoded once here, so the stream reflects the string as it was at call time; a
        // null argument throws before any stream is made.
        return new ByteArrayInputStream(sInputString.getBytes("UTF-8"));
    }
    /**
     * 获取本地IP
     */
    public static String getLocalHostIp() {
        String ipaddress = "";
        try {
            // Interfaces and their addresses are scanned in enumeration order, and the first IPv4
            // address that is not loopback is returned; if none qualifies or listing fails, the
            // empty string is returned.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // 遍历网络接口
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口
                Enumeration<InetAddress> inet = nif.getInetAddresses();// 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("get local ip fail");
            e.printStackTrace();
        }
        return ipaddress;
    }
    /**
     * 获取配置项
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaDataFromApplication(Context context, String key) {
        String value = null;
        try {
            // A null context or an empty key yields null without touching the package manager.
            if (context == null || isEmpty(key)) {
                return value;
            }

            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;

            // When the manifest declares no meta-data the bundle is null and this throws; the
            // catch below turns that, and an unknown package, into a null result.
            value = bundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * 判断字符串是否为空
     * @param str
     * @return
     */
    public static boolean isEmpty(String str){
        return TextUtils.isEmpty(str);
    }
    /**
     * 判断字符串是否只由数字、字母、@、.和_组成
     * @param str
     * @return
     */
    public static boolean isNumAndLetter(String str){
        Boolean isNumberAndCharacter=false;
        String reg="^[0-9a-zA-Z@._]+$"; //数字和字母和@和._
        Pattern p=Pattern.compile(reg);
        // A null str throws here. The pattern needs at least one character, so "" gives false,
        // while "a.b@c_1" gives true and "a-b" gives false.
        Matcher m = p.matcher(str);
        if (m.matches()) {
            isNumberAndCharacter=true;
        }
        return isNumberAndCharacter;

    }
    public static String parseHost(String url) {
        String sReg = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";
        Pattern sPattern = Pattern.compile(sReg);
        Matcher uMatcher = sPattern.matcher(url);
        if(uMatcher.matches()){
            URL  aURL = null;
            try {
                aURL = new URL(url);
                url = aURL.getProtocol() + "://" + aURL.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return url;
    }
}
