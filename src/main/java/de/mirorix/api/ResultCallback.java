/*
 * Reports an outcome: onSuccess, or onFailure carrying an error id.
 */
package de.mirorix.api;

public interface ResultCallback {

    void onSuccess();

    void onFailure(int errorId);
}
