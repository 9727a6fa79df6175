package com.dh.platform.listener;

/**
 * What a web page asks of the dialog or activity that shows it.
 */
public interface DialogListener {
    void onBack();

    void webClose();
}
