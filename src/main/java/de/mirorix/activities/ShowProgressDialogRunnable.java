/*
 * Shows a progress dialog with the stored message and cancelable flag, tagged by class name so
 * findFragmentByClass and DismissProgressDialogRunnable can find it; BaseActivity posts it to a
 * Handler.
 */
package de.mirorix.activities;

import de.mirorix.fragments.MessageDialogFragment;

class ShowProgressDialogRunnable implements Runnable {
   final BaseActivity activity;
   final int messageId;
   final boolean cancellable;

   ShowProgressDialogRunnable(BaseActivity activity, int messageId, boolean cancellable) {
      this.activity = activity;
      this.messageId = messageId;
      this.cancellable = cancellable;
   }

   @Override
   public void run() {
      MessageDialogFragment.newInstance(this.messageId, this.cancellable).show(this.activity.getSupportFragmentManager(), MessageDialogFragment.class.getName());
   }
}
