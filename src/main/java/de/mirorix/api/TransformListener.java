/*
 * Notified with a transformer and its source object.
 */
package de.mirorix.api;

public interface TransformListener
{
    void onTransformed(Transformer<?> transformer, Object source);
}
