package de.mirorix.views;

/** Callback after completion. */
public interface CompletionCallback {
    /**
     * Takes no arguments, so completion carries no result.
     */
    void onComplete();
}
