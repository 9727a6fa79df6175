/*
 * An Activity that takes request and response callbacks as untyped objects and only logs each one.
 */
package com.dh.openapi.wechat;

import android.app.Activity;
import android.util.Log;

public class WXProxyCallback extends Activity
{

    public void onReq(Object req)
    {
        Log.i("WXProxyCallback", "onReq");
    }

    public void onResp(Object resp)
    {
        Log.i("WXProxyCallback", "onResp");
    }
}
