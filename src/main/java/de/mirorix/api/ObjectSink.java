/*
 * Receiver for objects filed under a domain, key and category. put and append take one object,
 * while putAll and appendAll take collections.
 */
package de.mirorix.api;

import java.util.Collection;

public interface ObjectSink {
    <T> void put(String domain, String key, String category, T object);

    <T> void putAll(String domain, String key, String category, Collection<T> entriesToAdd);

    <T> void append(String domain, String key, String category, T object);

    <T> void appendAll(String domain, String key, String category, Collection<T> entriesToAdd);
}
