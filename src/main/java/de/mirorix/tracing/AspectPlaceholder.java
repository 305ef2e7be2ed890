/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.mirorix.tracing;

class AspectPlaceholder
{
}
