package com.dh.traceping.eventbus;

/**
 * Posted while a trace or ping runs, whenever the shared hop list may have changed.
 */
public class HopListChangedEvent {
}
