/*
 * Resends stored payment orders that have not yet been settled. An ACTION_QUERY_AND_CONSUME intent
 * hands a runnable to DHPlatform's trans thread. That runnable claims the static sPassRunning
 * flag, loads every DHTransData from TransDataDatabase and sends each through the SDK config's
 * sendOrder with its own PayCallback. A success deletes the row; a failure spends one retry and
 * sends again after a delay that grows as retries run out. An AtomicInteger counts the unsettled
 * orders of the pass and clears sPassRunning when it reaches zero, so a new pass can start.
 */
package com.dh.platform.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHTransData;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DHTransService extends IntentService{
	
	public static final String ACTION_QUERY_AND_CONSUME = "action.dh.queryandconsume";
	
	private static final int DELAY_ONE_SECOND = 1 * 1000;	//delay one second
	private static final int DELAY_30_SECONDS = 30 * 1000;	//delay half a minute
	private static final int DELAY_ONE_MINUTE = 60 * 1000;	//delay one minute
	private static final int DELAY_5_MINUTES = 5 * 60 * 1000;//delay five minute
	/**
	 * Application context taken in onCreate; the background runnable reaches the database through
	 * it after onHandleIntent has returned.
	 */
	private Context mContext;
	
	
	/**
	 * Per-instance guard that turns away a second intent reaching the same service instance;
	 * onDestroy and onUnbind reset it. sPassRunning is the guard shared across instances.
	 */
	private boolean transRunning = false;
	
	//shared by every instance; stays set until all stored orders of a pass are settled
	private static final AtomicBoolean sPassRunning = new AtomicBoolean(false);

	/**
	 * Called once per order when it is deleted or out of retries, and the last call clears
	 * sPassRunning. Example: with three orders, pending starts at 3 and the flag clears on the
	 * third call.
	 */
	private static void finishOne(AtomicInteger pending) {
		if (pending.decrementAndGet() <= 0) {
			sPassRunning.set(false);
		}
	}

	public DHTransService() {
		super("DHTransService");
	}
	
	
	/**
	 * Blocks the calling thread for delayMillis before sending, so each retry wait holds whichever
	 * thread invokes onFailed. The same callback is passed again, which keeps one order's whole
	 * retry chain on a single PayCallback.
	 */
	public void uploadWithDelay(final DHTransData transData, long delayMillis, final PayCallback payCallback){
		try {
			Thread.sleep(delayMillis);
			Log.d("tryUpload, sleep: " + delayMillis + "ms, " + transData);
			
			DHPlatform.getInstance().getSDKCfg().sendOrder(getApplicationContext(), transData, false, false, payCallback);
		} catch (InterruptedException e) {
			Log.e("interrupt upload, delay:" + delayMillis + "ms, " + transData);
			//the pool was shut down: this pass ends here
			sPassRunning.set(false);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("create trans service");
		mContext = getApplicationContext();
	}
	
	@Override
	public void onDestroy() {
		Log.d("destroy trans service");
		transRunning = false;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (transRunning) {
			return;
		}
		
		if (intent != null) {
			final String action = intent.getAction();
			// IntentService runs this method on its worker thread; the pass itself goes to
			// executeTransThread so it can outlive this call.
			if (ACTION_QUERY_AND_CONSUME.equals(action)) {
				Log.d("onHandleIntent");
				transRunning = true;
				DHPlatform.getInstance().executeTransThread(new Runnable() {
					@Override
					public void run() {
						// Only one pass runs at a time across all instances; a run that finds one
						// in progress returns without loading anything.
						if (!sPassRunning.compareAndSet(false, true)) {
							return;
						}
						List<DHTransData> alltrans = TransDataDatabase.getInstance(mContext).getAllTransData();
						final AtomicInteger pending = new AtomicInteger(alltrans.size());
						// With no orders no callback ever calls finishOne, so the flag has to be
						// cleared here.
						if (alltrans.isEmpty()) {
							sPassRunning.set(false);
						}
						for (final DHTransData transData : alltrans) {
							
							//create a callback to handle pay result
							final PayCallback payCallback = new PayCallback() {
								@Override
								public void onFailed(int errorNo, String strMsg) {
									Log.d("fail upload, errorNo:" + errorNo + ", strMsg:" + strMsg);
									
									//wait longer as fewer retries remain
									transData.retryCount--;
									// Thresholds apply to the count after the decrement: 18 or
									// more waits 1 s, 15 to 17 waits 30 s, 7 to 14 one minute, 0
									// to 6 five minutes. Example: an order at 19 fails, drops to
									// 18 and retries in 1 s; a second failure gives 17 and a 30 s
									// wait. Below 0 the order stays in the database and is only
									// counted as settled.
									if (transData.retryCount >= 18) {
										//delay one second
										uploadWithDelay(transData, DELAY_ONE_SECOND, this);
									} else if (transData.retryCount >= 15){
										//delay half a minute
										uploadWithDelay(transData, DELAY_30_SECONDS, this);
									} else if (transData.retryCount >= 7){
										//delay one minute
										uploadWithDelay(transData, DELAY_ONE_MINUTE, this);
									} else if (transData.retryCount >= 0){
										//delay five minute
										uploadWithDelay(transData, DELAY_5_MINUTES, this);
									} else {
										finishOne(pending);
									}
								}
								
								@Override
								public void onResult(DHPlatformOrderResult playStripeResult) {
									// Any result counts as success: the row is removed by id
									// before the pass counter moves on.
									TransDataDatabase.getInstance(mContext).deleteTransDataById(transData.getId());
									Log.d("del the lost order, " + transData);
									finishOne(pending);
								}
							};
							// Every order's first attempt goes out with no delay.
							uploadWithDelay(transData, 0, payCallback);
						}
					}
				});
			}
		}
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("unbind trans service");
		transRunning = false;
		return super.onUnbind(intent);
	}

}
