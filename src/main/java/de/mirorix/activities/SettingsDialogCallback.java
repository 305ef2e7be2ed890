/*
 * Handles the rationale dialog from BaseActivity.requestPermission. The negative button opens the
 * app's settings without calling the pending callback, and any other action reports denial. The
 * callback is cleared either way, and returning true marks the action handled.
 */
package de.mirorix.activities;

import android.content.Intent;

import de.mirorix.framework.DialogAction;
import de.mirorix.framework.DialogActionListener;

class SettingsDialogCallback implements DialogActionListener {
   final BaseActivity activity;

   SettingsDialogCallback(BaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onDialogAction(int requestCode, DialogAction action, Intent extras) {
      if(action == DialogAction.NEGATIVE) {
         this.activity.onDialogCancelled();
      } else if(this.activity.pendingPermissionCallback != null) {
         this.activity.pendingPermissionCallback.onPermissionResult(false);
      }

       this.activity.pendingPermissionCallback = null;
      return true;
   }
}
