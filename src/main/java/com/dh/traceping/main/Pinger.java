/*
 * Starts one continuous ping task for each hop in the shared sorted hop set and lets them all be
 * stopped together. ping staggers submissions to the shared executor across one ping interval and
 * skips hops already marked as being processed. cancel sets a volatile flag that every
 * ContiniousPingTask reads through isCanceled, and it wakes ping from its staggered wait. Each
 * task folds its results into the hop's counters and statistics.
 */
package com.dh.traceping.main;

import com.dh.traceping.Tools;

import java.util.SortedSet;

public class Pinger {
	private TracerConfig config;
	private SortedSet<Hop> hops = Hops.getHops();
	private static final int MS_BETWEEN_PINGS = 1000;
	private volatile boolean isCanceled = false;
	
	public Pinger(TracerConfig config) {
		this.config = config;
	}
	
	public void cancel() {
		this.isCanceled = true;
		synchronized (this) {
			notifyAll();
		}
	}
	
	public void ping() throws PingerException {
		synchronized (this) {
			if (this.hops.isEmpty()) {
				throw this.new PingerException(this, "Trace failed, ping can't be started");
			}
			// The interval is rounded up to whole seconds before the integer division: an interval
			// of 1.5 with four hops gives 2 * 1000 / 4 = 500 ms between submissions.
			int delay = (int) Math.ceil(config.getInterval())*
					MS_BETWEEN_PINGS/this.hops.size();
			for (Hop hop : this.hops) {
				if (this.isCanceled) {
					break;
				}
				try {
					// wait releases the monitor so cancel can notify and cut the delay short.
					wait(delay);
				} 
				catch (InterruptedException e) {}
				if (!hop.isBeingProcessed()) {
					// The hop is marked before submission so a later ping call does not start a
					// second task for it.
					hop.setBeingProcessed(true);
					Tools.getExecutor().submit(new ContiniousPingTask(this, hop));
				}
			}
		}
	}

	public void setLookup(boolean isLookup) {
		this.config.setDoLookup(isLookup);
	}
	
	public class PingerException extends Exception {
		final Pinger pinger;
		
		public PingerException(Pinger pinger, String message) {
			super(message);
			this.pinger = pinger;
		}
	}
	
	public static class ContiniousPingTask extends PingTask {
		final Pinger pinger;
		
		public ContiniousPingTask(Pinger pinger, Hop hop) {
			// TTL 0 means no hop limit, and the parser keeps reading every reply.
			super(hop, 0, pinger.config);
			this.pinger = pinger;
		}
		
		private void processNormal(Hop hop) {
			int recvCount = hop.getRecvCount();
			++recvCount;
			
			hop.setRecvCount(recvCount);
			double curTime = hop.getCurrentTime();
			if (hop.getMaxTime() < curTime) {
				hop.setMaxTime(curTime);
			}
			if (hop.getMinTime() > curTime) {
				hop.setMinTime(curTime);
			}
			double mean = hop.getAvgTime();
			double oldMean = mean;
			
			// Running mean and sum of squared deviations (Welford). Example: mean 10 after one
			// reply and 14 as the second give mean 12, sum 0 + 4 * 2 = 8 and stdev sqrt(8 / 1) ≈
			// 2.83. The sum is truncated to a long at each step.
			mean += (curTime - mean)/recvCount;
			hop.setAvgTime(mean);
			
			double variancePart = (double)hop.getVariance();
			variancePart += (curTime - oldMean)*(curTime - mean);
			long variance = (long)variancePart;
			hop.setVariance(variance);
			
			hop.setStdev(recvCount > 1 ? Math.sqrt((double)variance/(recvCount - 1)) : 0.0);
			
			oldMean = hop.getAvgJitter();
			// Jitter is the absolute change from the previous reply's time; the maximum jitter is
			// not updated while the previous time is 0.0.
			curTime = Math.abs(curTime - hop.getOldCurrent());
			hop.setJitter(curTime);
			if (curTime > hop.getMaxJitter() && hop.getOldCurrent() != 0.0) {
				hop.setMaxJitter(curTime);
			}
			mean = oldMean;
			mean += (curTime - mean)/recvCount;
			hop.setAvgJitter(mean);
		}
		
		@Override
		public void process(Hop hop) {
			hop.setBeingProcessed(false);
			
			// Every process call counts one more sent packet; for replies, the parser has already
			// set the count to sequence − 1.
			int sentCount = hop.getSentCount();
			++sentCount;
			hop.setSentCount(sentCount);
			
			if (this.responseIp == null) {
				hop.setIcmpResponse(Hop.ICMP_RESPONSE.NO_ANSWER);
			}
			switch (hop.getIcmpResponse()) {
				case HIT:
					processNormal(hop);
					break;
				default:
					break;
			}
			
			if (pinger.config.doLookup() && hop.getCanonical() == null) {
				hop.setCanonical(hop.getInetAddress().getCanonicalHostName());
			}
			
			// Example: 3 replies out of 4 sent gives 25%; the value is floored and capped at 100.
			double loss = 100.0*(1.0 - (double)hop.getRecvCount()/sentCount);
			loss = Math.floor(loss);
			if (loss > 100.0) {
				hop.setLossPct(100.0);
			} else {
				hop.setLossPct(loss);
			}
		}
		
		@Override
		protected boolean isCanceled() {
			return pinger.isCanceled;
		}

		@Override
		public void run() {
			super.run();
		}
	}
}
