/*
 * Passes each Intent to the owner's submitListener, read at delivery time, and drops it when none
 * is set.
 */
package de.mirorix.util;

import android.content.Intent;

class IntentForwarder implements IntentCallback {
  final FormSubmitWebViewClient owner;

  IntentForwarder(FormSubmitWebViewClient formSubmitWebViewClient) {
    this.owner = formSubmitWebViewClient;
  }

  @Override
  public void deliver(Intent intent) {
    if (owner.submitListener != null) {
      owner.submitListener.deliver(intent);
    }
  }
}
