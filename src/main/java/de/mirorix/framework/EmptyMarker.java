/*
 * Declares an empty package-private class with no members.
 */
package de.mirorix.framework;

class EmptyMarker {
}
