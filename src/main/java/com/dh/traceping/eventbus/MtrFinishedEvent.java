package com.dh.traceping.eventbus;

/**
 * Posted once a trace and ping run has been reported and cleared.
 */
public class MtrFinishedEvent {
}
