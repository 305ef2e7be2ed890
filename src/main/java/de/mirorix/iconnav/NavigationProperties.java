/*
 * Parcelable bundle carrying what the navigation fragments need: the parent item whose children
 * are shown, a position, the display mode and the device configuration. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, so the two must change together.
 * The display mode travels as its enum name.
 */
package de.mirorix.iconnav;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.MenuLayout;
import de.mirorix.navigation.NavigationItem;

import java.util.List;

public class NavigationProperties implements Parcelable {
	public static final Parcelable.Creator<NavigationProperties> CREATOR = new NavigationPropertiesCreator();
	private NavigationItem item;
	private int position;
	private MenuLayout displayMode;
	private Configuration configuration;

	public NavigationProperties() {

	}

	NavigationProperties(Parcel in) {
		this.item = in.readParcelable(NavigationItem.class.getClassLoader());
		this.position = in.readInt();
		// valueOf throws for a name that matches no MenuLayout constant. Writing calls name(), so
		// displayMode must be set before the object is parcelled.
		this.displayMode = MenuLayout.valueOf(in.readString());
		this.configuration = in.readParcelable(Configuration.class.getClassLoader());
	}

	public void setPosition(final int position) {
		this.position = position;
	}

	public void setConfiguration(final Configuration configuration) {
		this.configuration = configuration;
	}

	public void setDisplayMode(final MenuLayout displayMode) {
		this.displayMode = displayMode;
	}

	public void setItem(final NavigationItem item) {
		this.item = item;
	}

	public boolean hasItem() {
		return this.item != null;
	}

	public NavigationItem getItem() {
		return this.item;
	}

	/**
	 * Needs a non-null item, which is why callers check hasItem first.
	 */
	public List<NavigationItem> getItems() {
		return this.item.getChildren();
	}

	public int getPosition() {
		return this.position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public MenuLayout getDisplayMode() {
		return this.displayMode;
	}

	public boolean usesGridLayout() {
		return !this.displayMode.isNotGrid();
	}

	public boolean usesListLayout() {
		return this.displayMode.isList();
	}

	/**
	 * Returns false when no configuration has been set.
	 */
	public boolean isLandscape() {
		return this.configuration != null && this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.item, 0);
		dest.writeInt(this.position);
		dest.writeString(this.displayMode.name());
		dest.writeParcelable(this.configuration, 0);
	}
}
