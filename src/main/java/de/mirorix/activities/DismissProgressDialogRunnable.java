/*
 * Dismisses the progress dialog, found by its class-name tag, when run; dismissAllowingStateLoss
 * lets it run after state is saved, and nothing happens when none is shown.
 */
package de.mirorix.activities;

import android.support.v4.app.DialogFragment;

import de.mirorix.fragments.MessageDialogFragment;

class DismissProgressDialogRunnable implements Runnable {
   final BaseActivity activity;

   DismissProgressDialogRunnable(BaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      DialogFragment fragment = this.activity.findFragmentByClass(MessageDialogFragment.class);
      if(fragment != null) {
         fragment.dismissAllowingStateLoss();
      }

   }
}
