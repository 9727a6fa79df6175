package com.dh.traceping.tools.task;

/**
 * A task run one at a time by the task queue.
 */
public interface ITask {

    /**
     * True while the task runs.
     */
    boolean getStatus();

    /**
     * Tasks of a higher priority are taken from the queue first.
     */
    TaskPriority getPriority();

    void doTask();
}
