/*
 * Pairs an event type, DO or FINISH, with a weakly held task, so the event never keeps the task
 * alive.
 */
package com.dh.traceping.tools.task;

import java.lang.ref.WeakReference;

public class TaskEvent {
	int mEventType;
	private WeakReference<ITask> mTask;

	public int getEventType() {
		return mEventType;
	}

	public ITask getTask() {
		// This returns null once the task is collected, and it throws if called before setTask
		// because mTask starts null.
		return mTask.get();
	}

	public void setEventType(int eventType) {
		mEventType = eventType;
	}

	public void setTask(ITask task) {
		mTask = new WeakReference<>(task);
	}

	public static class EventType {
		public static final int DO = 0;
		public static final int FINISH = 1;
	}
}
