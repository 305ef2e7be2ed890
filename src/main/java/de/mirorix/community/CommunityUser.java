/*
 * Profile data of a community user, marked @OAModel. Its getters turn missing values into
 * defaults: empty strings for text and image ids, empty lists for sports and qualifications, and
 * false for the newsletter flag. The full name comes from the author in meta, not from forename
 * and lastname.
 */
package de.mirorix.community;

import de.mirorix.framework.OAModel;
import de.mirorix.objects.Author;
import de.mirorix.objects.Id;
import de.mirorix.objects.Meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@OAModel
public class CommunityUser {
	private Id profileImage;
	private Id backgroundImage;
	private int[] favouredSports;
	private int[] outdoorQualifications;
	private String aboutMe;
	private String forename;
	private String lastname;
	private Configuration configuration;
	private Meta meta;

	public void deleteBackgroundId() {
		backgroundImage = null;
	}

	public void deleteImageId() {
		profileImage = null;
	}

	public String getAboutMe() {
		return aboutMe != null ? aboutMe : "";
	}

	public String getBackgroundImageId() {
		return backgroundImage != null ? backgroundImage.getId() : "";
	}

	private Author getAuthor() {
		return meta != null ? meta.getAuthorFull() : null;
	}

	/**
	 * Sports are turned into strings and de-duplicated through a HashSet, so the list order
	 * follows hash iteration and not the array order. For example, {3, 3, 5} yields two entries.
	 */
	public ArrayList<String> getFavouredSports() {
		Set<String> favouredSportSet = new HashSet<>();

		if (favouredSports != null) {
			for (int i : favouredSports) {
				favouredSportSet.add(Integer.toString(i));
			}
		}

		return new ArrayList<>(favouredSportSet);
	}

	public String getForename() {
		return forename != null ? forename : "";
	}

	/**
	 * Returns an empty string if meta, its author or the author's name is missing.
	 */
	public String getFullName() {
		Author author = getAuthor();
		return author != null && author.getName() != null ? author.getName() : "";
	}

	public String getImageId() {
		return profileImage != null ? profileImage.getId() : "";
	}

	public String getLastname() {
		return lastname != null ? lastname : "";
	}

	/**
	 * De-duplicates the same way as getFavouredSports, so the order of the source array is not
	 * kept. EditProfile compares these lists by index.
	 */
	public ArrayList<Integer> getQualifications() {
		HashSet<Integer> qualifications = new HashSet<>();

		if (outdoorQualifications != null) {
			for (int i : outdoorQualifications) {
				qualifications.add(i);
			}
		}

		return new ArrayList<>(qualifications);
	}

	public String getSourceName() {
		String sourceName = meta != null ? meta.getSourceName() : null;
		return sourceName == null ? "" : sourceName;
	}

	public boolean getSubscribesNewsletter() {
		// False when there is no configuration.
		return configuration != null && configuration.getSubscribesNewsletter();
	}

	@OAModel
	public static class Configuration {
		private boolean oaNewsletterCommon;
		private boolean oaNewsletterSpecial;

		public boolean getSubscribesNewsletter() {
			// The user counts as subscribed if either newsletter flag is set.
			return oaNewsletterCommon || oaNewsletterSpecial;
		}
	}
}
