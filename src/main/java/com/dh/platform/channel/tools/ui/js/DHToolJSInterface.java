package com.dh.platform.channel.tools.ui.js;

/**
 * What the tools pages' JS bridge (CDLAndroid) offers every page.
 */
public interface DHToolJSInterface {
    /** The JS that calls the page's function method with content. */
    String getJSCallback(String method, String content);

    /** The JS that calls the page's onDHSDKResult with content. */
    String getJSDefaultCallback(String content);

    /** The current login, as JSON. */
    String findSigninInfo();
}
