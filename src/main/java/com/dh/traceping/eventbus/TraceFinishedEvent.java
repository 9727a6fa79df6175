package com.dh.traceping.eventbus;

/**
 * Posted when a trace ends; a null error means it succeeded.
 */
public class TraceFinishedEvent {

    private final String error;

    public TraceFinishedEvent(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccessful() {
        return error == null;
    }
}
