/*
 * Holds editable profile fields together with the images wrapped as Image objects. The copy
 * constructor builds new lists, so changing the copy's sports or qualifications leaves the source
 * untouched. hasChanges compares this instance field by field against an older one. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package de.mirorix.community;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.bundles.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Class wrapping a temporary copy of a community user. To be used while editing
 * a user profile.
 */
public class EditProfile implements Parcelable {
	public static final Creator<EditProfile> CREATOR = new EditProfileCreator();
	private String forename;
	private String lastname;
	private String fullName;
	private String aboutMe;
	private boolean subscribesNewsletter;
	private Image profileImage;
	private ArrayList<String> favouredSports;
	private ArrayList<Integer> qualifications;
	private Image backgroundImage;

	/**
	 * Reads in writeToParcel's order. Strings and Integers in the lists need no special class
	 * loader.
	 */
	EditProfile(Parcel source) {
		forename = source.readString();
		lastname = source.readString();
		fullName = source.readString();
		aboutMe = source.readString();
		subscribesNewsletter = source.readByte() != 0;
		profileImage = source.readParcelable(Image.class.getClassLoader());
		favouredSports = new ArrayList<>();
		source.readList(favouredSports, List.class.getClassLoader());
		qualifications = new ArrayList<>();
		source.readList(qualifications, List.class.getClassLoader());
		backgroundImage = source.readParcelable(Image.class.getClassLoader());
	}

	public EditProfile(CommunityUser user) {
		// CommunityUser getters never return null text, so these fields start non-null, and
		// hasChanges relies on that when it calls equals on the old instance.
		forename = new String(user.getForename());
		lastname = new String(user.getLastname());
		fullName = new String(user.getFullName());
		aboutMe = new String(user.getAboutMe());
		subscribesNewsletter = user.getSubscribesNewsletter();
		// Image ids are empty strings when the user has no image, and Image wraps them as they
		// are.
		profileImage = new Image(user.getImageId());
		backgroundImage = new Image(user.getBackgroundImageId());
		// CommunityUser returns a fresh list on each call, so these lists belong to this instance
		// alone.
		favouredSports = user.getFavouredSports();
		qualifications = user.getQualifications();
	}

	public EditProfile(EditProfile source) {
		forename = new String(source.getForename());
		lastname = new String(source.getLastname());
		fullName = new String(source.getFullName());
		aboutMe = new String(source.getAboutMe());
		subscribesNewsletter = source.isSubscribesNewsletter();
		profileImage = new Image(source.getProfileImageId());
		backgroundImage = new Image(source.getBackgroundImageId());
		// Copies the lists so edits to one instance do not show up in the other.
		favouredSports = new ArrayList<>(source.getFavouredSports());
		qualifications = new ArrayList<>(source.getQualifications());
	}

	private String getBackgroundImageId() {
		return backgroundImage != null ? backgroundImage.getId() : null;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	/**
	 * The comparison depends on order: ["1","2"] against ["2","1"] counts as changed, and so does
	 * any difference in size.
	 */
	public boolean hasSportsChanged(EditProfile old) {
		boolean changed = false;
		ArrayList<String> oldSports = old.getFavouredSports();
		if (oldSports.size() == favouredSports.size()) {
			for (int i = 0; i < favouredSports.size(); i++) {
				if (!favouredSports.get(i).equals(oldSports.get(i))) {
					changed = true;
					break;
				}
			}
		} else {
			changed = true;
		}

		return changed;
	}

	/**
	 * Replaces the contents in place, keeping the same list object, and always returns true.
	 */
	public boolean replaceSports(ArrayList<String> sports) {
		favouredSports.clear();
		favouredSports.addAll(sports);
		return true;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	/**
	 * Compares by index, so the same qualifications in a different order count as changed.
	 */
	public boolean hasQualificationsChanged(EditProfile old) {
		boolean changed = false;
		ArrayList<Integer> oldQualifications = old.getQualifications();
		if (oldQualifications.size() == qualifications.size()) {
			for (int i = 0; i < qualifications.size(); i++) {
				if (!qualifications.get(i).equals(oldQualifications.get(i))) {
					changed = true;
					break;
				}
			}
		} else {
			changed = true;
		}

		return changed;
	}

	/**
	 * Adds only missing values and returns true if at least one was added. For example, [1,2] plus
	 * [2,3] gives [1,2,3] and true.
	 */
	public boolean addQualifications(ArrayList<Integer> additional) {
		boolean changed = false;
		for (Integer newQualification : additional) {
			if (!qualifications.contains(newQualification)) {
				qualifications.add(newQualification);
				changed = true;
			}
		}
		return changed;
	}

	public String getFullName() {
		return fullName;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	/**
	 * Stops at the first difference. The old instance's text fields must be non-null because
	 * equals is called on them. Images are checked through needsUpdate against the old ids.
	 */
	public boolean hasChanges(EditProfile old) {
		return !old.getForename().equals(forename)
				|| !old.getLastname().equals(lastname)
				|| !old.getAboutMe().equals(aboutMe)
				|| profileImage.needsUpdate(old.getProfileImageId())
				|| backgroundImage.needsUpdate(old.getBackgroundImageId())
				|| hasSportsChanged(old) || hasQualificationsChanged(old);

	}

	public boolean removeQualifications(ArrayList<Integer> qualifications) {
		// The parameter hides the field, hence this.qualifications. Removes every matching value
		// and returns true if the list changed.
		return this.qualifications.removeAll(qualifications);
	}

	public String getAboutMe() {
		return aboutMe;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isSubscribesNewsletter() {
		return subscribesNewsletter;
	}

	public String getProfileImageId() {
		return profileImage != null ? profileImage.getId() : null;
	}

	public Image getProfileImage() {
		return profileImage;
	}

	public boolean hasProfileImage() {
		// True only when an image exists, has content and is not marked as removed.
		return (profileImage != null) && profileImage.hasContent()
				&& !profileImage.isRemoved();
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	public boolean hasBackgroundImage() {
		return (backgroundImage != null) && backgroundImage.hasContent()
				&& !backgroundImage.isRemoved();
	}

	public ArrayList<String> getFavouredSports() {
		return favouredSports;
	}

	public ArrayList<Integer> getQualifications() {
		return qualifications;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(forename);
		dest.writeString(lastname);
		dest.writeString(fullName);
		dest.writeString(aboutMe);
		// The boolean is written as the byte 1 or 0, which the Parcel constructor reads back as !=
		// 0.
		dest.writeByte((byte) (subscribesNewsletter ? 1 : 0));
		dest.writeParcelable(profileImage, 0);
		dest.writeList(favouredSports);
		dest.writeList(qualifications);
		dest.writeParcelable(backgroundImage, 0);
	}
}
