package com.dh.traceping.tools.task;

/**
 * Queue order of tasks: DEFAULT tasks run before LOW ones.
 */
public enum TaskPriority {
    DEFAULT,
    LOW
}
