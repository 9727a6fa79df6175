package com.dh.platform.channel.tools;

/**
 * The answer of a tools dialog: onSuccess with the dialog's own code (e.g. 1 done, 101 page
 * result), onFail with the reason.
 */
public interface MessageListener {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
