package com.dh.traceping.tools.task;

import android.os.Handler;
import android.os.Looper;

import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A task run one at a time through a shared queue on the main thread. Tasks are taken by priority
 * and, within a priority, in the order they were enqueued. A task counts as running from doTask()
 * until duration ms later, or until it ends early through finishNow(), and the next one starts only
 * then. A TaskEvent (DO, then FINISH) is posted on the bus when a task starts and ends.
 */
public abstract class BaseTask implements ITask {

    private static final PriorityQueue<BaseTask> QUEUE = new PriorityQueue<>(11, new Comparator<BaseTask>() {
        @Override
        public int compare(BaseTask lhs, BaseTask rhs) {
            int result = lhs.getPriority().compareTo(rhs.getPriority());
            return result != 0 ? result : Long.compare(lhs.sequence, rhs.sequence);
        }
    });

    private static long sNextSequence = 0;
    private static Handler sHandler;

    /**
     * How long the task counts as running after doTask() starts, in ms.
     */
    protected long duration;

    private TaskPriority priority = TaskPriority.DEFAULT;
    private long sequence;
    private volatile boolean status = false;
    private Runnable finishRunnable;

    public BaseTask() {
    }

    /**
     * Created on first use, so that merely loading this class needs no main looper.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * Runs on the main thread: starts the next queued task unless one is running.
     */
    private static void runNext() {
        if (CurrentRunningTask.getCurrentShowingStatus()) {
            return;
        }
        BaseTask task;
        synchronized (QUEUE) {
            task = QUEUE.poll();
        }
        if (task != null) {
            task.start();
        }
    }

    private void start() {
        status = true;
        CurrentRunningTask.setCurrentShowingTask(this);
        postEvent(TaskEvent.EventType.DO);
        long delay = duration > 0 ? duration : 0;
        try {
            doTask();
        } catch (Exception e) {
            // A task that fails to start frees the queue at once.
            Log.e("task failed", e);
            delay = 0;
        }
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        getHandler().postDelayed(finishRunnable, delay);
    }

    private void finish() {
        // A task ended early is not finished again when its duration is up.
        if (!status) {
            return;
        }
        status = false;
        if (finishRunnable != null) {
            getHandler().removeCallbacks(finishRunnable);
            finishRunnable = null;
        }
        if (CurrentRunningTask.getCurrentShowingTask() == this) {
            CurrentRunningTask.removeCurrentShowingTask();
        }
        postEvent(TaskEvent.EventType.FINISH);
        runNext();
    }

    /**
     * Ends the task before its duration is up, once its work is done. Can be called from any
     * thread.
     */
    protected void finishNow() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void postEvent(int eventType) {
        TaskEvent event = new TaskEvent();
        event.setEventType(eventType);
        event.setTask(this);
        BusProvider.getInstance().post(event);
    }

    /**
     * Adds the task to the queue; it runs on the main thread once the tasks before it are done.
     * Can be called from any thread.
     */
    public void enqueue() {
        synchronized (QUEUE) {
            sequence = sNextSequence++;
            QUEUE.add(this);
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                runNext();
            }
        });
    }

    @Override
    public boolean getStatus() {
        return status;
    }

    @Override
    public TaskPriority getPriority() {
        return priority;
    }

    /**
     * Takes effect for the next enqueue; returns this task for chaining.
     */
    public BaseTask setPriority(TaskPriority priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public abstract void doTask();
}
