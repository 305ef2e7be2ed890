/*
 * Receives a task's result; ApiTask passes only non-null results.
 */
package de.mirorix.api;

public interface TaskResultCallback<TResult> {

    void onResult(TResult result);

}
