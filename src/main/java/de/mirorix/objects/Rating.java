/*
 * Holds rating values for an item; each getter returns its field unchanged except the community
 * rating.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Rating {

	private float communityRating;
	private int communityRatingCount;
	private int condition;
	private int difficulty;
	private int landscape;
	private int qualityOfExperience;
	private int technique;

	public int getCommunityRating() {
		// Math.round rounds to the nearest int with halves going up, so 3.5 returns 4 and 3.4
		// returns 3.
		return Math.round(communityRating);
	}

	public int getCommunityRatingCount() {
		return communityRatingCount;
	}

	public int getCondition() {
		return condition;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getLandscape() {
		return landscape;
	}

	public int getQualityOfExperience() {
		return qualityOfExperience;
	}

	public int getTechnique() {
		return technique;
	}
}
