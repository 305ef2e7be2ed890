package de.mirorix.api;

/**
 * Per run: onTaskStarted, then any number of onTaskUpdated calls, then onTaskUpdated with
 * show=true and finally onTaskFinished, both from showResult.
 */
public interface ElementLoaderListener {

	/**
	 * called before the task really starts
	 * 
	 * @param elementLoaderTask
	 */
	void onTaskStarted(ElementLoaderTask elementLoaderTask);

	/**
	 * called when the task has new data to show - by the time this is executed the task could already have finished
	 * 
	 * @param elementLoaderTask
	 *            the task
	 * @param show
	 *            whether the data should be displayed
	 * @param title
	 *            the title of the data
	 */
	void onTaskUpdated(ElementLoaderTask elementLoaderTask, boolean show, String title);

	/**
	 * called on completion after the task finished executing
	 * 
	 * @param elementLoaderTask
	 *            the task
	 * @param notification
	 *            either null or the resources for a notification
	 */
	void onTaskFinished(ElementLoaderTask elementLoaderTask, int notification[]);

}
