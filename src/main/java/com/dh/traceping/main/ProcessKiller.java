/*
 * Sends signals to running ping and ping6 processes through shell commands. getPids runs "ps ping"
 * or "ps ping6" and collects the second whitespace-separated column of each line, skipping the
 * header's PID. runCommands, on a new thread, splits that list into groups and runs "kill -N" on
 * each group, 100 ms apart. execute runs one command and reports whether it exited with status 0.
 * killall, sigstop and sigcont send signals 15, 19 and 18.
 */
package com.dh.traceping.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class ProcessKiller {
	private static final String KILL = "kill";
	private static final String SPACES = "\\s+";
	private static final String TERM_COMMAND = KILL + " -15";
	private static final String CONT_COMMAND = KILL + " -18";
	private static final String STOP_COMMAND = KILL + " -19";
	
	/**
	 * Returns false on a non-zero exit, an I/O error or an interruption; the process streams are
	 * closed in every case.
	 */
	public static boolean execute(String command) {
		Process process = null;
		boolean succeed = false;
		try {
			System.out.println("Executing command: " + command);
			process = Runtime.getRuntime().exec(command);
			if (process.waitFor() == 0) {
				succeed = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if(process!=null) {
	    		try {
	    			process.getInputStream().close();
	    		} catch (IOException e){}
	    		try {
	    			process.getOutputStream().close();
	    		} catch (IOException e){}	
	    		try {
					process.getErrorStream().close();
				} catch (IOException e) {}
	    	}	
		}
		return succeed;
	}
	
	
	private static String getPids(String pingType) {
		StringBuilder pids = new StringBuilder();
		try {
			Process ps = Runtime.getRuntime().exec(pingType);
			BufferedReader psOut = new BufferedReader(
	                new InputStreamReader(ps.getInputStream()), 2048);
			int i = 0;
	        String line;
	        while ((line = psOut.readLine()) != null) {
	        	String id = line.split(SPACES)[1];
	        	if (!id.equals("PID")) {
	        		++i;
	        		// Every fourth PID is preceded by three spaces instead of one, which marks a
	        		// group break for the split on two spaces in runCommands.
	        		if (i % 4 == 0) {
	        			pids.append("   ");
	        		} else {
	        			pids.append(' ');
	        		}
	        		pids.append(id);
	        	}
	        }
	        psOut.close();
	        String result = pids.toString();
	    	if(ps!=null) {
	    		try {
					ps.getInputStream().close();
				} catch (IOException e) { } 
	    		try {
	    			ps.getOutputStream().close();
	    		} catch (IOException e){}
	    		try {
	    			ps.getErrorStream().close();
	    		} catch (IOException e){}
	    	}
	        return result;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public static String getProcessIds() {
		return getPids("ps ping") + getPids("ps ping6");
	}
	
	public static void killall() {
		runCommands(TERM_COMMAND);
	}
	
	
	private static void runCommands(final String command) {
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Example: PIDs a to e give " a b c   d e", which splits into " a b c" and " d
					// e", so the commands are "kill -15 a b c" and "kill -15 d e". The leading
					// space of each group separates it from the signal.
					String[] pids = getProcessIds().split("  ");
					for (String pid : pids) {
						execute(command + pid);
						try {
							TimeUnit.MILLISECONDS.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	
	public static void sigcont() {
		runCommands(CONT_COMMAND);
	}
	
	public static void sigstop() {
		runCommands(STOP_COMMAND);
	}
}
