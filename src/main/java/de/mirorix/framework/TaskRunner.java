/*
 * Holds one CallbackProgressTask and routes a ProgressCallback to it. setTask cancels the previous
 * task. execute attaches the callback and then starts the task. setCallback attaches the callback
 * again, which delivers a finished result again, and then drops the finished task.
 */
package de.mirorix.framework;

/**
 * Runner class for tasks.
 * 
 */
public class TaskRunner<TParams, TResult> {
	private CallbackProgressTask<TParams, TResult> task;

	/**
	 * Detaches the current task from its activity and callbacks.
	 */
	public void cancel() {
		// Only detaches; the background work itself is not cancelled here.
		if (task != null) task.detach();
	}

	public void setCallback(ProgressCallback<TResult> callback) {
		if (task != null) {
			task.attachProgressCallback(callback);
			if (task.isFinished()) task = null;
		}
	}

	public void execute(ProgressCallback<TResult> callback, TParams... params) {
		if (task != null) {
			task.attachProgressCallback(callback);
			task.execute(params);
		}
	}

	public void setTask(CallbackProgressTask<TParams, TResult> task) {
		if (this.task != null) {
			this.task.cancel(true);
			this.task = null;
		}
		this.task = task;
	}
}
