package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * The content source (partner) of an object, part of its meta data:
 * {"id":..,"name":..,"url":..,"favicon":{"id":..},"logo":{"id":..,"logo":true}}.
 */
@OAModel
public class Source {

	private String id;
	private String name;
	private String url;
	private Favicon favicon;
	private Logo logo;

	public Favicon getFavicon() {
		return favicon;
	}

	public String getId() {
		return id;
	}

	public Logo getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The source's logo image. The flag tells whether the image is a real logo.
	 */
	@OAModel
	public static class Logo {

		private String id;
		private boolean logo;

		public String getId() {
			return id;
		}

		public boolean isLogo() {
			return logo;
		}
	}
}
