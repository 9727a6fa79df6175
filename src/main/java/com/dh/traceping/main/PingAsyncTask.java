/*
 * Drives continuous pinging from a background thread and notifies listeners about once a second.
 * doInBackground builds a Pinger from the first config, waits while paused, starts the per-hop
 * pings, then loops on one-second waits. Each wait is followed by a progress tick, which
 * onProgressUpdate turns into a HopListChangedEvent on the shared bus. setPaused and stop wake
 * that thread through notifyAll on this task's monitor, and stop also cancels the Pinger and the
 * AsyncTask.
 */
package com.dh.traceping.main;

import android.os.AsyncTask;

import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HopListChangedEvent;
import com.squareup.otto.Produce;

public class PingAsyncTask extends AsyncTask<TracerConfig, Void, Void> {
	private volatile Pinger pinger;
	private static final long SLEEP_CYCLE_MS = 1000;
	
	public PingAsyncTask() {
		this.isPaused = false;
		this.isStopped = true;
		this.pinger = null;
	}
	
	private boolean isPaused;
	private volatile boolean isStopped;
	
	@Override
	public synchronized Void doInBackground(TracerConfig... args) {
		this.isStopped = false;
		this.pinger = new Pinger(args[0]);
		
		// wait if need to
        while(this.isPaused){
            try {
                // wait() releases this monitor so the synchronized setPaused can run and notify;
                // the pause is checked only here, before pinging starts.
                wait();
            } catch (InterruptedException e) {}
            catch (Exception e1) {
				e1.printStackTrace();
			}
        }
		
		try {
			this.pinger.ping();
			
			while (!this.isStopped) {			
				// A timed wait rather than sleep frees the monitor for doLookup and lets the
				// notifyAll in stop end the wait early.
				wait(SLEEP_CYCLE_MS);				
				publishProgress();
			}
		} catch (Pinger.PingerException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		this.pinger.cancel();
		return null;
	}
	
	public synchronized void doLookup(boolean doLookup) {
		this.pinger.setLookup(doLookup);
	}
			
	public boolean isPaused() {
		return this.isPaused;
	}
	
	public boolean isStopped() {
		return this.isStopped;
	}
	
	@Override
	public void onProgressUpdate(Void... args) {
		try {
			BusProvider.getInstance().post(produceHopChangedEvent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Produce 
    public HopListChangedEvent produceHopChangedEvent() {
        return new HopListChangedEvent();
    }
	
	public synchronized void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
		notifyAll();
	}
	
	public boolean stop() {
		this.isStopped = true;
		Pinger p = this.pinger;
		if(p!=null)
			p.cancel();
		synchronized (this) {
			notifyAll();
		}
		// cancel(true) interrupts the background thread; the InterruptedException is caught there
		// and the Pinger is still canceled.
		return super.cancel(true);
	}

}
