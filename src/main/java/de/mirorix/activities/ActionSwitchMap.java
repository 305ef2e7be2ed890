/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.mirorix.activities;

class ActionSwitchMap {
}
