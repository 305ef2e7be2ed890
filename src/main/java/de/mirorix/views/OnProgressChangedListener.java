package de.mirorix.views;

/**
 * Both user drags and programmatic updates arrive here, told apart by fromUser.
 */
public interface OnProgressChangedListener {
	
	/**
	 * Gets called when the progress of the {@link MediaPlayerView}'s seek bar
	 * has been changed.
	 * 
	 * @param progress
	 *            the new progress
	 */
	public void onProgressChanged(final int progress, final boolean fromUser);
}
