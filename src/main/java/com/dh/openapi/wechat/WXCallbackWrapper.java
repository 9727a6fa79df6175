/*
 * Abstract subclass whose request and response overrides only forward to the logging base methods.
 */
package com.dh.openapi.wechat;

public abstract class WXCallbackWrapper extends WXProxyCallback
{

    @Override
    public void onReq(Object req)
    {
        super.onReq(req);
    }

    @Override
    public void onResp(Object resp)
    {
        super.onResp(resp);
    }

}
