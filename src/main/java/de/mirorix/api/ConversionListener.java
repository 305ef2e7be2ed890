/*
 * Client callbacks for conversion; returning true from confirmNotification suppresses the storage
 * notification.
 */
package de.mirorix.api;

public interface ConversionListener {
	void onConversionStarted ();
	boolean confirmNotification (String title, String message);
}
