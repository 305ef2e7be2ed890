/*
 * Exposes the name string that NameComparator trims and compares.
 */
package de.mirorix.sort;

public interface Named {
    String getName();
}
