package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A booking link of an offer or accommodation: {"bookingUrl":..,"title":..}.
 */
@OAModel
public class Booking {

	private String bookingUrl;
	private String title;

	public String getBookingUrl() {
		return bookingUrl;
	}

	public String getTitle() {
		return title;
	}
}
