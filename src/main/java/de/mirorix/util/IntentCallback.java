/*
 * Receives an Intent, here the submitted form data from FormSubmitWebViewClient.
 */
package de.mirorix.util;

import android.content.Intent;

public interface IntentCallback {

  void deliver(Intent intent);

}
