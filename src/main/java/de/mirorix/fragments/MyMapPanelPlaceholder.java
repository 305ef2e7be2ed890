/*
 * Empty package-private class with no members or behavior.
 */
package de.mirorix.fragments;

class MyMapPanelPlaceholder {

}
