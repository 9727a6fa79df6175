/*
 * Builds a text report made of up to three pipe-delimited tables, in a Markdown-like layout: basic
 * info, per-URL connectivity, and route data. Each section is rendered by its own setter into a
 * string field, and getReportInfo joins the non-empty ones. setHttpCheckMsg reads the shared
 * network trace map from IDataPoolHandleImpl. Call setUrl before setNetInfo, because the URL is
 * read when that section is built.
 */
package com.dh.traceping.tools.bean;

import android.text.TextUtils;

import com.dh.traceping.detection.IDataPoolHandleImpl;
import com.dh.traceping.detection.NetworkTraceBean;

import java.util.concurrent.ConcurrentHashMap;

public class ReportBean {

    private String url = "";
    private String netInfo = "";
    private String mtrMsg = "";
    private String httpCheckMsg = "";


    private String getTableHead() {
        // With two empty headings, the output is "|||" followed by "|-|-|". This gives the
        // key/value rows in setNetInfo a blank two-column header.
        return getTableHead("", "");
    }


    /**
     * Produces a header row plus a separator with one "-|" per column. For example,
     * ("URL","DNS","延迟") yields "|URL|DNS|延迟|" followed by "|-|-|-|".
     */
    private String getTableHead(Object... heads) {
        final StringBuffer sb = new StringBuffer();
        sb.append(getTableItem(heads));
        sb.append("|");
        for (Object head : heads) {
            sb.append("-|");
        }

        sb.append("\n");
        return sb.toString();
    }

    private String getTableItem(Object... heads) {
        final StringBuffer sb = new StringBuffer();
        sb.append("|");
        for (Object head : heads) {
            // String.valueOf turns a null into "null" and a boolean into "true" or "false".
            sb.append(String.valueOf(head) + "|");
        }

        sb.append("\n");
        return sb.toString();
    }


    public String getHttpCheckMsg() {
        return httpCheckMsg;
    }





    public String getMtrMsg() {
        return mtrMsg;
    }

    public String getNetInfo() {
        return netInfo;
    }

    /**
     * Skips any section that has not been set or is empty. The route section comes last and gets
     * no trailing newline.
     */
    public String getReportInfo() {
        final StringBuffer sb = new StringBuffer();

        if (!TextUtils.isEmpty(getNetInfo())) {
            sb.append(getNetInfo());
            sb.append("\n");
        }


        if (!TextUtils.isEmpty(getHttpCheckMsg())) {
            sb.append(getHttpCheckMsg());
            sb.append("\n");
        }


        if (!TextUtils.isEmpty(getMtrMsg())) {
            sb.append(getMtrMsg());
        }

        return sb.toString();

    }

    public void setHttpCheckMsg() {
        final StringBuffer sb = new StringBuffer();

        sb.append("域名连通性信息" + "\n");
        sb.append("----------" + "\n");
        sb.append(getTableHead("URL", "DNS", "延迟"));

        final ConcurrentHashMap<String, NetworkTraceBean> networkTraceMap = IDataPoolHandleImpl.getInstance().getNetworkTraceMap();

        long totalTime = 0;
        int okCount = 0;


        long totalAliDnsTime = 0;
        int aliDnsOkCount = 0;

        // ConcurrentHashMap iteration order is not defined, so the row order can vary between
        // reports.
        for (String key : networkTraceMap.keySet()) {

            final NetworkTraceBean networkTraceBean = networkTraceMap.get(key);

            String tipStr = null;
            if (networkTraceBean.isUseAliDns()) {
                // A time of 0 is treated as a failed request and shows its code. A non-zero time
                // counts toward the average for its group, public-DNS or normal.
                if (networkTraceBean.getTime() == 0) {
                    tipStr = "使用阿里公共DNS,网络异常 code:" + networkTraceBean.getCode();
                } else {
                    tipStr = "使用阿里公共DNS,网络正常,延迟" + networkTraceBean.getTime() + "ms";
                    totalAliDnsTime = totalAliDnsTime + networkTraceBean.getTime();
                    aliDnsOkCount++;
                }

            } else {
                if (networkTraceBean.getTime() == 0) {
                    tipStr = "网络异常 code:" + networkTraceBean.getCode();
                } else {
                    tipStr = "网络正常,延迟" + networkTraceBean.getTime() + "ms";
                    totalTime = totalTime + networkTraceBean.getTime();
                    okCount++;
                }
            }


            sb.append(getTableItem(networkTraceBean.getUrl(), networkTraceBean.getDns(), tipStr));


        }

        if (okCount != 0) {
            // Uses integer division: times of 100 and 151 give 125ms. The line is skipped when
            // there are no successful requests, which avoids dividing by zero.
            sb.append(">有效请求平均延迟" + totalTime / okCount + "ms" + "\n");
        }

        if (aliDnsOkCount != 0) {
            sb.append("\n" + ">使用阿里公共DNS,有效请求平均延迟" + totalAliDnsTime / aliDnsOkCount + "ms" + "\n");
        }


        httpCheckMsg = sb.toString();

    }

    public void setMtrMsg(String msgInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("路由信息" + "\n");
        sb.append("----------" + "\n");

        sb.append(getTableHead("序号", "Hop IP address", "发送/收到", "丢失%", "标准偏差", "延迟  最小ms/平均ms/最大ms", "波动  平均ms/最大ms"));


        // replaceAll takes a regex, but "-" and ":" match literally here, so every hyphen and
        // colon in msgInfo becomes a cell separator.
        sb.append(msgInfo.replaceAll("-", "|").replaceAll(":", "|"));


        // Drop the trailing character
        mtrMsg = sb.toString().substring(0, sb.length() - 1);

    }

    /**
     * The flags are rendered as true/false cells under a blank two-column header.
     */
    public void setNetInfo(boolean useVpn, boolean useProxy) {
        StringBuffer sb = new StringBuffer();

        sb.append("基础信息\n");
        sb.append("----------\n");


        sb.append(getTableHead());


        sb.append(getTableItem("检测Url", url));
        sb.append(getTableItem("使用VPN", useVpn));
        sb.append(getTableItem("使用代理", useProxy));

        netInfo = sb.toString();

    }


    public void setUrl(String url) {
        this.url = url;
    }
}
