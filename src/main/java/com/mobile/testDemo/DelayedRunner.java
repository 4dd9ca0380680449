package com.mobile.testDemo;

import android.os.Handler;

/**
 * Wraps an Android Handler to run a task repeatedly with a fixed delay.
 */
public class DelayedRunner {

	/**
	 * Created on the thread that first calls schedule, which needs a Looper. Tasks run on that
	 * thread.
	 */
	private Handler handler = null;
	private boolean enabled = false;
	private Runnable task = null;
	private int delay = 0;
	
	/**
	 * Schedule a task with specified delay
	 * @param task  A callback task
	 * @param delay Time delay between task executions. Unit millisecond
	 */
	public void schedule(final Runnable task, final int delay) {
		if (task == null || delay < 0)
			return;
		
		// Only the first call sets up the handler, task and delay
		if (null == handler) {
			this.handler = new Handler();
			this.task = task;
			this.delay = delay;
			enabled = true;
		}

		if (enabled) {
			handler.postDelayed(this.task, delay);
		} else {
			handler.postDelayed(null, 0);
		}
	}
	
	/**
	 * Called by the task itself to repeat with the stored delay.
	 */
	public void reschedule() {
		if (enabled) {
			this.handler.postDelayed(this.task, this.delay);
		} else if (handler != null) {
			handler.postDelayed(null, 0);
		}
	}
	
	/**
	 * Cancel current task queue
	 */
	public void cancel() {
		enabled = false;
		if (handler != null) {
			handler.removeCallbacks(task);
			// With the handler cleared, a later schedule call starts afresh with a new handler,
			// task and delay.
			handler = null;
		}
	}
}
