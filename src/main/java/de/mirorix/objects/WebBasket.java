/*
 * Basket model with an id, a title and a list of content Id entries, and access to that list that
 * tolerates null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class WebBasket {
	private String id;
	private String title;
	private ArrayList<Id> item;

	/**
	 * Never returns null. A missing list gives a new empty list that is not stored, so adding to
	 * it leaves the basket unchanged.
	 */
	public ArrayList<Id> getContentIds() {
		if (item != null) {
			return item;
		} else {
			return new ArrayList<Id>();
		}
	}

	/**
	 * Joins the ids with commas. Ids a, b, c give "a,b,c", a single id gives just that id, and no
	 * content gives an empty string.
	 */
	public String getContentIdsString() {
		String result = "";

		if (this.hasContent()) {
			result = item.get(0).getId();
		}
		if (this.hasContent()) {
			for (int i = 1; i < item.size(); i++) {
				result += "," + item.get(i).getId();
			}
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean hasContent() {
		return item != null && item.size() > 0;
	}

	public void setContentIds(ArrayList<Id> contentIds) {
		item = contentIds;
	}

	public void setId(String id) {
		this.id = id;
	}
}
