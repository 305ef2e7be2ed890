package de.mirorix.framework;

/**
 * Callback interface including a progress indicator.
 * 
 */
public interface ProgressCallback<TData> extends ResultCallback<TData> {
	/**
	 * Called when the asynchronous request has started.
	 */
	void showProgress();

	/**
	 * Called when the asynchronous request has ended.
	 */
	void hideProgress();
}
