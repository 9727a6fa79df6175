/*
 * Runs a traceroute by sending one ping task per TTL, from FIRST_HOP to maxHops, to the shared
 * executor and keeping each task's Future in futures, keyed by its hop. When a task finishes, its
 * process callback enters the synchronized setTraceElement. That method removes the finished
 * Future and uses the ICMP response to decide whether to record the hop in the sorted hops set,
 * probe one more TTL, or abort with an error. Callers start with trace(), then poll isFinished()
 * until it returns true, and read getError() afterwards.
 */
package com.dh.traceping.main;

import com.dh.logsdk.log.Log;
import com.dh.traceping.Tools;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.concurrent.Future;

public class Tracer {

    /**
     * Set returned by Hops.getHops(); its last element is treated as the furthest recorded hop
     * when deciding how to handle a new reply.
     */
    private SortedSet<Hop> hops;
    /**
     * Pending ping tasks per hop; isFinished reports completion only once this map is empty, so
     * every finished task must remove its entry.
     */
    private SortedMap<Hop, Future<TracerTask>> futures;
    private TracerConfig config = null;
    public static final int DEFAULT_HOPS = 15;
    public static final int FIRST_HOP = 1;
    /**
     * Current highest TTL probed; it starts at min(hoplimit, 15) and may be raised one at a time
     * up to the configured hoplimit.
     */
    private int maxHops = DEFAULT_HOPS;

    private String error = null;

    public Tracer(TracerConfig conf) {
        hops = Hops.getHops();
        this.config = conf;
        // Caps the initial sweep at DEFAULT_HOPS: a hoplimit of 8 gives 8, and a hoplimit of 30
        // gives 15, with later TTLs added on demand.
        this.maxHops = config.getHoplimit() < DEFAULT_HOPS ? config.getHoplimit() : DEFAULT_HOPS;
        futures = new TreeMap<>(new Hop.HopComparator());
    }

    private synchronized void setTraceElement(final Hop hop) throws TraceException {
        // A failure reply that reports our own address means the target cannot be reached. Any
        // pending futures are dropped, which lets isFinished return true, and the thrown message
        // becomes the error through TracerTask.process.
        if (hop.getInetAddress().equals(config.getOwnAddress()) &&
                (hop.getIcmpResponse().equals(Hop.ICMP_RESPONSE.DEST_UNREACHABLE) ||
                        hop.getIcmpResponse().equals(Hop.ICMP_RESPONSE.NO_ANSWER) || hop.getIcmpResponse().equals(Hop.ICMP_RESPONSE.PING_ERROR))) {
            //Target unreachable
            if (!futures.isEmpty()) {
                futures.clear();
                throw new TraceException("Target is not reachable");
            }
        } else {
            Hop lastHop = null;
            if (!hops.isEmpty()) {
                lastHop = hops.last();
            }
            boolean hopAdded = false;
            futures.get(hop);
            // Removing the entry marks this TTL as done, which counts toward isFinished.
            futures.remove(hop);
            switch (hop.getIcmpResponse()) {
                case HIT:
                    //Add only if the last response was not a hit to this address
                    if (lastHop != null && lastHop.equals(hop)) {
                        Log.w("existing HIT " + hop);
                        //Check if this HIT is closer to source then the last HIT, OVERRIDE LAST
                        if (lastHop.getHop() > hop.getHop()) {
                            Log.w("existing HIT Last removed");
                            hops.remove(lastHop);
                            hops.add(hop);
                        }
                    } else {
                        Log.w("new HIT " + hop);
                        hops.add(hop);
                    }
                    break;
                case TTL_EXCEEDED:
                    Log.w("Normal router " + hop);
                    hops.add(hop);
                    break;
                case NO_ANSWER:
                    // Setting hopAdded here stops a silent hop from triggering the extension
                    // below, even when the hop itself is not recorded.
                    hopAdded = true;
                    if (lastHop != null && lastHop.getIcmpResponse() == Hop.ICMP_RESPONSE.HIT) {
                        //No answer in between hits
                        Log.w("no answer in between: " + hop);
                        hops.add(hop);
                    } else {
                        Log.w("no answer last " + hop);
                    }
                    break;
                // These responses are not recorded and leave hopAdded false, so at maxHops they
                // lead to an extension or to the hop-limit error.
                case DEST_UNREACHABLE:
                case PING_ERROR:
                    Log.w("Dest unreachable or ping error" + hop);
                    break;
                case FILTERED:
                case OTHER:
                    Log.w("Filtered or other " + hop);
                    hopAdded = true;
                    hops.add(hop);
                    break;

            }
            // The last TTL got some other non-hit reply, so the trace tries one more TTL while the
            // hop limit allows it. With hoplimit 8, a non-hit at TTL 8 throws. With hoplimit 30,
            // extension continues until TTL 30.
            if (!hopAdded && hop.getHop() == maxHops && hop.getIcmpResponse() != Hop.ICMP_RESPONSE.HIT) {
                //Try incrementing hop limit
                if (maxHops >= config.getHoplimit()) {
                    throw new TraceException("Hop limit reached");
                } else {
                    Log.w("Adding additional hop: " + maxHops + "1");
                    // The pre-increment passes the new maxHops as both start and end, so exactly
                    // one task is queued, for the next TTL.
                    traceHops(++maxHops, maxHops);
                }


            }


        }


    }

    /**
     * Creates a Hop and TracerTask for each TTL in the inclusive range and submits the task, with
     * the task itself as the Future result. If a hop already had a pending Future, the new one
     * replaces it in the map. If a submit throws, that TTL gets no entry.
     */
    private synchronized void traceHops(int startHop, int endHop) {
        Log.d("traceHops:" + this.config.getTargetHost());
        for (int i = startHop; i <= endHop; i++) {
            Hop hop = new Hop(i, this.config.getTargetHost());
            TracerTask task = new TracerTask(hop);
            try {
                Future future;
                future = Tools.getExecutor().submit(task, task);
                Future old = futures.put(hop, future);
                if (old != null) {
                    Log.w("Failed to insert future for hop " + hop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized String getError() {
        return error;
    }

    /**
     * Returns false while any task is pending. After that, if the last recorded hop is not the
     * target, it appends a NO_ANSWER hop flagged as the target, numbered size+1 (five recorded
     * hops give hop 6). If no hops were recorded, it sets "No route to host".
     */
    public synchronized boolean isFinished() {
        if (!futures.isEmpty()) {
            return false;
        }
        Log.w("TRACE FINISHED hops number " + hops.size());
        if (!hops.isEmpty() && !hops.last().getInetAddress().equals(config.getTargetHost())) {
            //Add final element
            Hop finalHop = new Hop(hops.size() + 1, config.getTargetHost(), Hop.ICMP_RESPONSE.NO_ANSWER);
            if (!hops.add(finalHop)) {
                Log.w("ADD LAST HOP FAILED");
            } else {
                Log.w("ADD LAST HOP SUCCEDED " + finalHop.toString());
                finalHop.setTarget(true);
            }
        } else if (hops.isEmpty()) {
            Log.w("HOPS IS EMPTY");
            setError("No route to host");
        } else if (hops.last().getInetAddress().equals(config.getTargetHost())) {
            Log.w("LAST IS TARGET");
            hops.last().setTarget(true);
        }
        return true;
    }

    public synchronized void setError(String error) {
        this.error = error;
    }

    public synchronized void trace() {
        traceHops(FIRST_HOP, maxHops);
    }

    public class TracerTask extends PingTask {
        public TracerTask(Hop hop) {
            super(hop, hop.getHop(), config);
        }

        @Override
        public void process(Hop hop) {
            //Check if we have a responseIp
            if (responseIp == null) {
                hop.setInetAddress(Hop.NULL_ADDRESS);
                hop.setIcmpResponse(Hop.ICMP_RESPONSE.NO_ANSWER);
            }
            try {
                setTraceElement(hop);
            } catch (TraceException e) {
                e.printStackTrace();
                // Trace failures are stored rather than rethrown, so callers see them only through
                // getError.
                setError(e.getMessage());
            }
        }

        @Override
        public void run() {
            super.run();
        }
    }

    public class TraceException extends Exception {

        private static final long serialVersionUID = 4655550706971738604L;

        public TraceException(String message) {
            super(message);
        }

    }

}
