/*
 * Receives the result of an asynchronous operation.
 */
package com.drasator.common;

public interface ResultCallback<T> {
    void onResult(T result);
}
