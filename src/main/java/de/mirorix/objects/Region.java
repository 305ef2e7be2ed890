/*
 * Models a node in a region tree. Each region holds its child regions, a transient parent link, a
 * bounding-box string that is parsed on demand into four cached bounds, and a content count. The
 * count is only shown once content has been checked. Equality uses name and id, while hashCode
 * uses only the id.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.sort.Named;

import java.util.ArrayList;
import java.util.List;

@OAModel
public class Region implements Named {

	private String bbox;
	private int categoryId;
	private String categoryTitle;
	private transient int mContentCount;
	private String id;
	private int level;
	private String name;
	private transient Region mParentRegion;
	private ArrayList<Region> region;
    private String type;

	private transient boolean mCheckedContent;
	// Bounds parsed lazily from bbox ("west,south,east,north")
	private transient double north;
	private transient double south;
	private transient double east;
	private transient double west;

	/**
	 * Copies the bbox, count, id, name, level and checked flag. The child list is shared by
	 * reference, and category, type and parent are left unset.
	 */
	protected Region(Region other) {
		setBbox(other.getBbox());
		setContentCount(other.getContentCount());
		setId(other.getId());
		setName(other.getName());
		setLevel(other.getLevel());
		setRegion(other.getRegion());
		setCheckedContent(other.mCheckedContent);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (this == obj) {
			equal = true;
		} else if (obj instanceof Region) {
			Region other = (Region) obj;
			// The other region's name and id are dereferenced here, so both must be non-null.
			if (other.getName().equals(getName()) && other.getId().equals(getId()))
				equal = true;
		}
		return equal;
	}

	public void filterBlacklist(List<Integer> blacklist) {
		if (region != null) {
			// Walking backwards keeps the indices of entries not yet visited valid after a
			// removal. Every child, removed or not, is then filtered recursively.
			for (int i = region.size() - 1; i >= 0; i--) {
				Region r = region.get(i);
				if (blacklist.contains(r.getCategoryId())) {
					region.remove(i);
				}
				r.filterBlacklist(blacklist);
			}
		}
	}

	public String getBbox() {
		return bbox;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public int getContentCount() {
		return mContentCount;
	}

	/**
	 * Gets the regionId.
	 *
	 * @return the regionId or <code>null</code> if it was not set yet.
	 */
	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getNameWithContentCount() {
		String nameWithCount = getName();
		// Unlike toString, this appends the count only after content has been checked.
		if (mCheckedContent && getContentCount() > 0) {
			nameWithCount += " (" + getContentCount() + ")";
		}
		return nameWithCount;
	}

	/**
	 * Gets the parent region of this region.
	 * Might return <code>null</code> if this region is a root region.
	 *
	 * @return the parent region or <code>null</code>
	 */
	protected Region getParentRegion() {
		return mParentRegion;
	}

	/**
	 * Returns this region if it or a region in its subtree has the given id.
	 * 
	 * @param id of the region
	 * @return this region or null
	 */
	public Region getParentRegion(String id) {
		// Recursive search: this region is returned if its own id matches or if any child subtree
		// contains the id. Called on a root, it therefore returns that root whenever the id exists
		// anywhere beneath it. This region's id must be non-null.
		Region parentRegion = null;
		if (getId().equals(id)) {
			parentRegion = this;
		} else if (region != null){
			for (int i = 0; i < region.size(); i++) {
				if(region.get(i).getParentRegion(id) != null) {
					parentRegion = this;
					break;
				}
			}
		}
		return parentRegion;
	}

	public ArrayList<Region> getRegion() {
		return region != null ? region : new ArrayList<Region>();
	}

	public boolean hasCategoryTitle() {
		// The category ids 3023 and 3024 never show a title, even when one is set.
		return categoryId != 3023 && categoryId != 3024 && categoryTitle != null && !categoryTitle.trim().equals("");
	}

	/**
	 * Returns false only if the content was checked and none was found.
	 * 
	 * @return whether region has content
	 */
	public boolean hasContent() {
		return !mCheckedContent || mContentCount > 0;
	}

	@Override
	public int hashCode() {
		int hashcode = id.hashCode();
		return hashcode;
	}
	
	public boolean isInBbox(double latitude, double longitude) {

		boolean isInbox = false;

		if (bbox != null) {
			// The bounds are parsed whenever any of them is still 0, which is their default before
			// the first call, so a bound of exactly 0 is parsed again on each call. Example: bbox
			// "7.0,47.0,8.0,48.0" gives west 7.0, south 47.0, east 8.0 and north 48.0, so latitude
			// 47.5, longitude 7.5 lies inside. All edges are inclusive.
			if (north == 0 || west == 0 || east == 0 || south == 0) {
				int firstComma = bbox.indexOf(',');
				west = Double.valueOf(bbox.substring(0, firstComma));
				String rest = bbox.substring(firstComma + 1, bbox.length());

				int secondComma = rest.indexOf(',');
				south = Double.valueOf(rest.substring(0, secondComma));
				String remainder = rest.substring(secondComma + 1, rest.length());

				int thirdComma = remainder.indexOf(',');
				east = Double.valueOf(remainder.substring(0, thirdComma));
				north = Double.valueOf(remainder.substring(thirdComma + 1, remainder.length()));
			}

			if (longitude >= west && longitude <= east && latitude <= north && latitude >= south)
			{
				isInbox = true;
			}
		}
		return isInbox;
	}

	public boolean isProtectedArea() {
		return type != null && type.equals("protectedarea");
	}

	public void setBbox(String bbox) {
		this.bbox = bbox;
	}

	public void setCheckedContent(boolean checkedContent) {
		mCheckedContent = checkedContent;
		// Clearing the checked flag also resets the count, so hasContent becomes true and no count
		// is shown.
		if (!checkedContent) {
			setContentCount(0);
		}
	}

	public void setContentCount(int contentCount) {
		this.mContentCount = contentCount;
	}

	public void setId(String regionId) {
		this.id = regionId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	protected void setParentRegion(Region parentRegion) {
		this.mParentRegion = parentRegion;
	}

	public void setRegion(ArrayList<Region> region) {
		this.region = region;
	}

	@Override
	public String toString() {
		String nameString = getName();
		// Example: name "A", category title "B" and count 12 give "A, B (12)"; here the count is
		// appended whenever it is positive, whatever the checked flag says.
		if (hasCategoryTitle()) {
			nameString += ", " + getCategoryTitle();
		}
		if (getContentCount() > 0) {
			nameString += " (" + getContentCount() + ")";
		}
		return nameString;
	}
}
