/*
 * Five map scales, each with a numeric code, a display label and a lookup key. An extent selects
 * the finest scale whose threshold it fits, and the scales valid for an extent can be listed as a
 * checkable menu.
 */
package de.mirorix.share;

import de.mirorix.bundles.MenuTree;

public enum MapScale {
	SCALE_1_25000(1, "1 : 25 000", "s25k"),
	SCALE_1_50000(2, "1 : 50 000", "s50k"),
	SCALE_1_100000(3, "1 : 100 000", "s100k"),
	SCALE_1_250000(4, "1 : 250 000", "s250k"),
	SCALE_1_500000(5, "1 : 500 000", "s500k");

	private int scaleCode;
	private String displayName;
	private String lookupKey;

	private MapScale(int scaleCode, String displayName, String lookupKey) {
		this.scaleCode = scaleCode;
		this.displayName = displayName;
		this.lookupKey = lookupKey;
	}

	/**
	 * With extent 90000, 1:25 000 is skipped (over 46500), so the menu lists four entries from
	 * 1:50 000 upward. The entry whose code matches currentScale is the one checked.
	 */
	public static MenuTree buildMenuTree(int extent, MapScale currentScale) {
		MenuTree menuTree = new MenuTree(null, -1);
		for (MapScale scale : MapScale.values()) {
			if (scale.isValidFor(extent)) {
				MenuTree submenu = new MenuTree(scale.getDisplayName(), scale.getScaleCode());
				submenu.setCheckable(true);
				submenu.setChecked(scale.getScaleCode() == currentScale.getScaleCode());
				menuTree.addChild(submenu);
			}
		}
		return menuTree;
	}

	public static MapScale fromScaleCode(int scaleCode) {
		for (MapScale scale : MapScale.values()) {
			if (scale.getScaleCode() == scaleCode) {
				return scale;
			}
		}
		// An unknown code falls back to the finest scale.
		return SCALE_1_25000;
	}

	public static MapScale fromExtent(int extent) {
		if (SCALE_1_25000.isValidFor(extent)) {
			return SCALE_1_25000;
		} else if (SCALE_1_50000.isValidFor(extent)) {
			return SCALE_1_50000;
		} else if (SCALE_1_100000.isValidFor(extent)) {
			return SCALE_1_100000;
		} else {
			// Extents above 186000 get 1:250 000. 1:500 000 is never returned here, even though it
			// is valid for every extent.
			return SCALE_1_250000;
		}
	}

	public int getScaleCode() {
		return scaleCode;
	}

	public boolean isValidFor(int extent) {
		switch (this) {
		case SCALE_1_25000:
			return (extent <= 46500);
		case SCALE_1_50000:
			return (extent <= 93000);
		case SCALE_1_100000:
			return (extent <= 186000);
		default:
			return true;
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLookupKey() {
		return lookupKey;
	}
}
