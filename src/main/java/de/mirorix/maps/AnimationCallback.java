/*
 * Clears the controller's animating flag when a follow-location camera animation ends or is
 * cancelled, and notifies the callback only on a normal finish.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap.CancelableCallback;

class AnimationCallback implements CancelableCallback {
    final AnimationFinishCallback callback;

    final MapController controller;

    AnimationCallback(MapController controller, AnimationFinishCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        // This leaves animating false rather than null, so later followLocation calls jump with
        // moveCamera instead of animating.
        controller.animating = false;
    }

    @Override
    public void onFinish() {
        controller.animating = false;
        callback.onAnimationFinished();
    }
}
