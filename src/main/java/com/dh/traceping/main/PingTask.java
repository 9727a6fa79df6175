/*
 * Runs one ping command for a hop as a child process and turns its output lines into updates on
 * that Hop, handing the Hop to the subclass's process hook. run builds the command from the
 * config, merges stderr into stdout and passes the reader to StreamParser. Lines starting "From "
 * are ICMP errors from a router, and lines containing "from" are echo replies with a sequence
 * number and round-trip time. If the task was canceled or parsing failed, the process is
 * destroyed; it is then awaited and its streams closed. Subclasses end parsing early by overriding
 * isCanceled.
 */
package com.dh.traceping.main;

import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

public abstract class PingTask implements Runnable {
	private String df;

	private String tos;

	private Hop hop;
	private int ttl;
	
	/**
	 * A ttl of 0 leaves out the -t option and makes the parser keep reading after each reply
	 * instead of stopping at the first one.
	 */
	public PingTask(Hop hop, int ttl, TracerConfig config) {
		this.hop = hop;
		count = config.getPingcount();
		packetsize = config.getPacketsize();
		this.ttl = ttl;
		ownAddress = config.getOwnAddress();
		interval = config.getInterval();
		tos = config.getTos();
		this.df = config.getDf();
	}

	/**
	 * Called by the parser after every reply, error or unrecognised line, and once more at the end
	 * if no responding address was parsed.
	 */
	public abstract void process(Hop hop) throws Exception;

	/**
	 * True once the ping should stop: its command is then ended at its next output line, since
	 * ProcessKiller's "ps ping" lists nothing outside Android.
	 */
	protected boolean isCanceled() {
		return false;
	}
	
	private int count;
	private int packetsize;
	private float interval;
	private InetAddress ownAddress;
	
	protected String responseIp;
	
	/**
	 * The first matching substring wins, so the order of the tests matters; "nreachable" matches
	 * both "Unreachable" and "unreachable".
	 */
	private Hop.ICMP_RESPONSE parseErrorString(String errorString) throws Exception {
		if (errorString.contains("Time to live exceeded")) {
			return Hop.ICMP_RESPONSE.TTL_EXCEEDED;
		} else if (errorString.contains("filtered")) {
			return Hop.ICMP_RESPONSE.FILTERED;
		} else if (errorString.contains("nreachable")) {
			return Hop.ICMP_RESPONSE.DEST_UNREACHABLE;
		} else if (errorString.contains("ping:")) {
			return Hop.ICMP_RESPONSE.PING_ERROR;
		} else
			return Hop.ICMP_RESPONSE.OTHER;
	}
	
	@Override
	public void run() {
		try{
			InetAddress target = hop.getInetAddress();
			boolean ipv6 = false;
			StringBuilder command;
			// IPv6 goes through su and ping6; both ping and ping6 take the hop limit as -t.
			if(target instanceof Inet6Address){
				ipv6 = true;
				command = new StringBuilder("su -c ping6");
			}else{
				command = new StringBuilder("ping");
			}
			if (this.ttl != 0) {
				command.append(" -t").append(ttl);
			}
			
			if(count != 0){
				command.append(" -c").append(count);
			}
			
			if (interval != 0) {
				command.append(" -i ").append(interval);
			}
			
			if (!"".equals(tos)) {
				command.append(" -Q ").append(tos);
			}
			
			if (!"".equals(df)) {
				command.append(" -M ").append(df);
			}
			
			command.append(" -s ").append(packetsize).append(' ');
			// append address
			command.append(target.getHostAddress());
			if(ipv6){
				// link-local addresses need the interface name
				if(target.isLinkLocalAddress()){
					command.append("%").append(NetworkInterface.getByInetAddress(ownAddress).getName());
				}
			}
			Log.d(command.toString());
	    	// The command is split on single spaces, so no argument may contain a space; for IPv6
	    	// everything after "su -c" goes to su as one argument.
	    	String[] args = ipv6
	    			? new String[] {"su", "-c", command.substring("su -c ".length())}
	    			: command.toString().split(" ");
	    	ProcessBuilder pb = new ProcessBuilder(args);
	    	// With stderr merged, ping's error messages reach the parser and are classified as
	    	// unusual lines.
	    	pb.redirectErrorStream(true); 
			Process process = pb.start();
			BufferedReader output =
	                new BufferedReader
	                  (new InputStreamReader(process.getInputStream()), 2048);
	        StreamParser sp = new StreamParser(output);
	        sp.parse();
	        // Parsing can return while ping is still running, after a break or on cancel. Unless
	        // the task was canceled or parsing failed, waitFor then blocks until ping exits by
	        // itself.
	        if (isCanceled() || sp.failed) {
	        	process.destroy();
	        }
	        process.waitFor();
	    	if(process!=null) {
	    		try {
					process.getInputStream().close();
				} catch (IOException e) { } 
	    		try {
	    			process.getOutputStream().close();
	    		} catch (IOException e){}
	    		try {
	    			process.getErrorStream().close();
	    		} catch (IOException e){}		    	
	    	}
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			System.out.print("in run():" + e.getMessage());
			e.printStackTrace();
		}
		catch (Throwable ex) {
			throw ex;
		}
	}
	
	 public class StreamParser {
		BufferedReader output;
		boolean failed;

		StreamParser(BufferedReader stdOut){
			this.output = stdOut;
		}

		public void parse() {
			try {
				String line;
				String character;
				// Reset for each run so the check after the loop can tell whether any reply or
				// error line named a responder.
				responseIp = null;
				while (!isCanceled() && (line = output.readLine()) != null) {
					
					if (line.startsWith("From ")) {
						
						int i = line.indexOf(' ') + 1;
						int j = line.indexOf("icmp") - 1;
						
						character = line.substring(j-1, j);
						
						if (character.equals(":"))
							j--;
						if (line.indexOf('%') != -1) {
							j = line.indexOf('%');
						} 
						
						responseIp = line.substring(i, j);
						
						String errorString = line.substring(line.substring(line.lastIndexOf('=')).indexOf(' '));
						hop.setInetAddress(InetAddress.getByName(responseIp));
						hop.setIcmpResponse(parseErrorString(errorString));
						process(hop);
						// Continuous tasks (ttl 0) keep reading further replies; a TTL-limited
						// probe stops at its first answer.
						if (ttl == 0)
							continue;
						break; // For our purposes we can break here
					}
					
					if (line.contains("from")) {
						int i = line.indexOf('m') + 2;
						int j = line.indexOf("icmp") - 1;
						
						character = line.substring(j-1, j);
						
						if (character.equals(":"))
							j--;
						if (line.indexOf('%') != -1) {
							j = line.indexOf('%');
						} 
						
						responseIp = line.substring(i, j);
						
						// Only a reply from the hop's own address counts as HIT; a reply from
						// another address leaves the previous response type.
						if (InetAddress.getByName(responseIp).equals(hop.getInetAddress())) {
							hop.setIcmpResponse(Hop.ICMP_RESPONSE.HIT);
						}
						
						try {
							int seqStart = line.indexOf("eq=") + 3;
							if (seqStart != -1) {
								int seqEnd = line.indexOf(" ", seqStart);
								// process() counts this reply's own packet, so the packets before it are set
								hop.setSentCount(Integer.parseInt(line.substring(seqStart, seqEnd)) - 1);
							}
						} 
						catch (NumberFormatException n) {}
						
						double cur = Double.parseDouble(line.substring(line.lastIndexOf('=') + 1, 
									line.lastIndexOf(' ')));
						// The previous round-trip time is kept so that process can compute jitter.
						hop.setOldCurrent(hop.getCurrentTime());
						hop.setCurrentTime(cur);
						process(hop);
						if (ttl == 0)
							continue;
						break;
					}
					
					// The statistics summary ends the parse.
					if (line.contains("ping statistics")) {						
						break;
					}
					
					if (line.contains("PING") || line.isEmpty()) {
						continue;
					}
					
					// Any other line is treated as an error message and classified by
					// parseErrorString.
					System.out.println("UNNORMAL: " + hop.getHop() + " LINE: " + line);
					hop.setIcmpResponse(parseErrorString(line));
					process(hop);
				}
				// If no reply or error line appeared at all, process still runs once so the
				// subclass can record the result.
				if (responseIp == null) {
					process(hop);
				}
				output.close();
			} catch (Exception e) {
				// Marks the parse as failed so that run destroys the process.
				failed = true;
				System.out.print(e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
