/*
 * Holds one bookable offer and decides, from its booking URL and two date windows, whether a
 * booking link may be shown. Setters fill every field. Getters expose only the display texts and
 * the offerer, so the four window strings are read only by showBookingLink.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.util.DateFormats;

@OAModel
public class Offer {

	private String bookingUrl;
	private int duration;
	private String durationText;
	private String offerBegin;
	private String offerEnd;
	private int offererId;
	private String offererName;
	private String onlineBegin;
	private String onlineEnd;
	private String priceText;
	private String services;
	private String terms;

	public String getBookingUrl() {
		return bookingUrl;
	}

	public String getDurationText() {
		return durationText;
	}

	public int getOffererId() {
		return offererId;
	}

	public String getOffererName() {
		return offererName;
	}

	public String getPriceText() {
		return priceText;
	}

	public String getServices() {
		return services;
	}

	public String getTerms() {
		return terms;
	}

	/**
	 * A zero or negative duration counts as no duration; hasOfferer applies the same rule to the
	 * offerer id.
	 */
	public boolean hasDuration() {
		return duration > 0;
	}

	public boolean hasOfferer() {
		return offererId > 0;
	}

	/**
	 * Text made only of whitespace counts as absent, here and in hasServices and hasTerms.
	 */
	public boolean hasPriceText() {
		return priceText != null && !priceText.trim().equals("");
	}

	public boolean hasServices() {
		return services != null && !services.trim().equals("");
	}

	public boolean hasTerms() {
		return terms != null && !terms.trim().equals("");
	}

	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	public void setOfferBegin(String offerBegin) {
		this.offerBegin = offerBegin;
	}

	public void setOfferEnd(String offerEnd) {
		this.offerEnd = offerEnd;
	}

	public void setOffererId(int offererId) {
		this.offererId = offererId;
	}

	public void setOffererName(String offererName) {
		this.offererName = offererName;
	}

	public void setOnlineBegin(String onlineBegin) {
		this.onlineBegin = onlineBegin;
	}

	public void setOnlineEnd(String onlineEnd) {
		this.onlineEnd = onlineEnd;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	/**
	 * True only when the URL is non-blank and the current time lies inside both the offer window
	 * and the online window. Each bound is inclusive, and a null bound leaves that side open.
	 * Example: with only offerEnd set, the link shows up to that instant and is hidden after it.
	 * Every set bound is parsed again on each call.
	 */
	public boolean showBookingLink() {
		boolean showBookingLink = false;
		if (bookingUrl != null && !bookingUrl.trim().equals("")) {
			long now = System.currentTimeMillis();
			if (offerBegin == null || now >= DateFormats.parseIsoTime(offerBegin)) {
				if (offerEnd == null || now <= DateFormats.parseIsoTime(offerEnd)) {
					if (onlineBegin == null || now >= DateFormats.parseIsoTime(onlineBegin)) {
						if (onlineEnd == null || now <= DateFormats.parseIsoTime(onlineEnd)) {
							showBookingLink = true;
						}
					}
				}
			}
		}
		return showBookingLink;
	}
}
