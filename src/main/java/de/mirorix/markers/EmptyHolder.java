/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.mirorix.markers;

class EmptyHolder{
}
