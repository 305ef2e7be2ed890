package de.mirorix.objects;

import java.util.Date;

/**
 * One item of an RSS news feed: title, link, publication date, description (HTML) and the URL of
 * its enclosure image.
 */
public class FeedItem {

	private final String title;
	private final String link;
	private final Date date;
	private final String description;
	private final String imageUrl;

	public FeedItem(String title, String link, Date date, String description, String imageUrl) {
		this.title = title;
		this.link = link;
		this.date = date;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	public Date getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}
}
