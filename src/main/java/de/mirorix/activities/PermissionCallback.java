/*
 * Receives the result of a BaseActivity permission request: true if granted, false otherwise.
 */
package de.mirorix.activities;

public interface PermissionCallback {
   void onPermissionResult(boolean granted);
}
