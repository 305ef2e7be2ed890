/*
 * Declares an empty package-private class with no members or behavior.
 */
package de.mirorix.util;

class Placeholder {
}
