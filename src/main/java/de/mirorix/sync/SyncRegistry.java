/*
 * Declares a public class with no members of its own.
 */
package de.mirorix.sync;

public class SyncRegistry {
}
