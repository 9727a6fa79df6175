package com.dh.traceping.eventbus;

/**
 * Posted after each HTTP check has stored its result in the data pool.
 */
public class HttpCheckChangeEvent {
}
