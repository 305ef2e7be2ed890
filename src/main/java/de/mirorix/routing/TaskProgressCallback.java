/*
 * Base for task callbacks of TourPlanningFragment that send the progress and empty-result events
 * to the fragment's host, doing nothing once the fragment has no host; subclasses supply onResult.
 */
package de.mirorix.routing;

import de.mirorix.framework.ProgressCallback;

abstract class TaskProgressCallback<T> implements ProgressCallback<T> {
    final TourPlanningFragment owner;
    private int messageId;
    /**
     * Message resource shown when no result came; zero or below means onNoResult shows nothing.
     */
    private int maxProgress;

    public TaskProgressCallback(TourPlanningFragment owner, int resourceId, int resourceIdOnStart) {
        this.owner = owner;
        // The resourceId is later shown through showError when progress starts.
        this.messageId = resourceId;
        this.maxProgress = resourceIdOnStart;
    }

    @Override
    public void onNoResult() {
        if ((owner.listener != null) && (maxProgress > 0)) {
            owner.listener.showMessage(maxProgress);
        }
    }

    @Override
    public void showProgress() {
        if (owner.listener != null) {
            owner.listener.showError(messageId);
        }
    }

    @Override
    public void hideProgress() {
        if (owner.listener != null) {
            // Hiding progress is delegated to onBackPressed2 on the host.
            owner.listener.onBackPressed2();
        }
    }
}
