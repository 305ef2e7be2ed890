/*
 * Work run inside a background task, which gets the task running it.
 */
package com.drasator.common;

public interface Computation<T> {
    T compute(AsyncJob<Void, Void, T> task);
}
