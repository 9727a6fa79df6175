/*
 * Runs a Tracer on a background thread and, every 500 ms until the tracer reports finished,
 * publishes a progress tick that onProgressUpdate turns into a HopListChangedEvent on the shared
 * bus. Once the task completes, onPostExecute posts a TraceFinishedEvent carrying the tracer's
 * error text. Exceptions from tracing are logged and end the background work early.
 */
package com.dh.traceping.main;

import android.os.AsyncTask;

import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HopListChangedEvent;
import com.dh.traceping.eventbus.TraceFinishedEvent;
import com.squareup.otto.Produce;

public final class TraceAsyncTask extends AsyncTask<TracerConfig, Void, Void> {
	private Tracer tracer;
	private static final int SLEEP_CYCLE_MS = 500;
	
	@Override
	public Void doInBackground(TracerConfig... args) {
		try {
			this.tracer = new Tracer(args[0]);
			this.tracer.trace();
			Log.d("this.tracer.trace()");
			long expired = args[0].getTimeout()*1000;
			Log.d("expired:" + expired);
			while (!tracer.isFinished()) {
				try {
					this.publishProgress();
					Thread.sleep(SLEEP_CYCLE_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag that catching the exception cleared, then stops
					// polling.
					Thread.currentThread().interrupt();
					break;
				}
				expired -= SLEEP_CYCLE_MS;
				
			}
		} catch (Exception ex) {
			Log.e("Reported TraceAsyncTask ex: " + ex.getMessage());
		}
		return null;
	}
	
	@Override
	public void onPostExecute(Void arg0) {
		Log.d("onPostExecute : " + this.tracer.getError());
		try {
			// Runs on the UI thread after doInBackground returns, including when that return
			// followed a logged exception.
			BusProvider.getInstance().post(produceTraceFinishedEvent(this.tracer.getError()));
		}catch (Exception ex) {
			Log.e("in TraceAsyncTask post execute: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onProgressUpdate(Void... args) {
		try {
			BusProvider.getInstance().post(new HopListChangedEvent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Produce 
    public TraceFinishedEvent produceTraceFinishedEvent(String error) {
        return new TraceFinishedEvent(error);
    }
}
