/*
 * Re-sends payment orders that were saved locally but never confirmed. uploadLostOrders reads
 * every saved record on the platform's transaction thread and sends each one at once through the
 * SDK config. A success callback deletes that record; a failure callback lowers its retry count
 * and sends it again after a wait chosen from the count. Once the count falls below zero the
 * retries stop and the record stays stored.
 */
package com.dh.platform.login;

import android.content.Context;

import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.TransDataDatabase;

import java.util.List;

public final class LostOrderUploader {

	private final static int DELAY_5M = 1000 * 60 * 5;

	private final static int DELAY_1M = 1000 * 60 * 1;

	private final static int DELAY_30S = 1000 * 30;

	private final static int DELAY_1S = 1000 * 1;

	/**
	 * Blocks the calling thread for delay milliseconds before sending; if the sleep is
	 * interrupted, the send is skipped and only an error is logged.
	 */
	private static void retryUpload(final DHTransData transData,
			final long delay, final Context context, final PayCallback callback) {
		try {
			Thread.sleep(delay);
			Log.d("tryUpload, sleep: " + delay + "ms, " + transData);
			DHPlatform.getInstance().getSDKCfg()
					.sendOrder(context, transData, false, false, callback);
		} catch (InterruptedException e) {
			Log.e("interrupt upload, delay:" + delay + "ms, " + transData);
		}
	}

	public static void uploadLostOrders(final Context context) {
		DHPlatform.getInstance().executeTransThread(new Runnable() {
			@Override
			public void run() {
				List<DHTransData> transDatas = TransDataDatabase.getInstance(
						context).getAllTransData();
				for (final DHTransData transData : transDatas) {
					retryUpload(transData, 0, context, new PayCallback() {

						@Override
						public void onResult(DHPlatformOrderResult ret) {
							TransDataDatabase.getInstance(context)
									.deleteTransDataById(transData.getId());
							Log.d("del the lost order, " + transData);
						}

						// the delay grows as the remaining retries shrink
						@Override
						public void onFailed(int errorNo, String strMsg) {
							Log.d("fail upload, errorNo:" + errorNo
									+ ", strMsg:" + strMsg);
							// Example: a record with retryCount 20 fails, drops to 19 and is
							// retried after 1 s; at 14 the wait is 1 min, at 6 it is 5 min, and at
							// -1 no branch matches, so nothing more is sent.
							transData.retryCount--;
							if (transData.retryCount >= 18)
								retryUpload(transData, DELAY_1S, context, this);
							else if (transData.retryCount >= 15)
								retryUpload(transData, DELAY_30S, context, this);
							else if (transData.retryCount >= 7)
								retryUpload(transData, DELAY_1M, context, this);
							else if (transData.retryCount >= 0)
								retryUpload(transData, DELAY_5M, context, this);
						}
					});
				}
			}
		});
	}

}
