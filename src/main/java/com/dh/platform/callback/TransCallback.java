package com.dh.platform.callback;

import com.dh.platform.entities.DHTransData;

/**
 * The answer of an order placed with its own loading dialog.
 */
public interface TransCallback {
    void onResult(DHTransData transData);

    void onFailed(int errCode, String errMsg);
}
