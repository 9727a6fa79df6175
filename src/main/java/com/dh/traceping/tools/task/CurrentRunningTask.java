/*
 * Keeps a single static slot for the task whose popup is showing; callers set, read or clear it
 * without any synchronization.
 */
package com.dh.traceping.tools.task;

public class CurrentRunningTask {

	// 当前运行的弹窗Task
	private static ITask sCurrentShowingTask;

	/**
	 * 获取当前弹窗状态
	 */
	public static boolean getCurrentShowingStatus() {
		if (null != sCurrentShowingTask) {
			return sCurrentShowingTask.getStatus();
		} else {
			// With no task registered, the popup reads as not showing.
			return false;
		}
	}

	public static ITask getCurrentShowingTask() {
		return sCurrentShowingTask;
	}

	public static void removeCurrentShowingTask() {
		sCurrentShowingTask = null;
	}

	public static void setCurrentShowingTask(ITask task) {
		sCurrentShowingTask = task;
	}

}
