/*
 * Polled by a delayed check until it reports true.
 */
package com.drasator.common;

public interface Condition {
    boolean isReady();
}
