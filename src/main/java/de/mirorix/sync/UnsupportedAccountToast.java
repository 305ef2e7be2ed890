/*
 * Runnable that shows a long toast with a fixed string resource, using the context of the
 * StubAccountAuthenticator that owns it.
 */
package de.mirorix.sync;

import android.widget.Toast;

import de.mirorix.alpregio.Emsland.R;

class UnsupportedAccountToast implements Runnable {
  final StubAccountAuthenticator owner;

  UnsupportedAccountToast(StubAccountAuthenticator owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Toast.makeText(owner.context, R.string.Das_manuelle_Erstellen_eines_Kontos_wird_aktuell_nicht_unterstuetzt_, Toast.LENGTH_LONG).show();
  }
}
