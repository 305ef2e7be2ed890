/*
 * Declares an empty package-private class with no members.
 */
package de.mirorix.views;

class EmptyPlaceholder {
}
