package de.mirorix.maps;

/**
 * Called only when the follow animation finishes, never when it is cancelled.
 */
public interface AnimationFinishCallback {
	/**
	 * Implementers of this interface are notified when the follow location animation ends.
	 */
	void onAnimationFinished();
}
