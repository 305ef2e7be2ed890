package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * A JSON object that only carries an id, e.g. {"id":"123"}. Used in id lists (baskets, top ten
 * tours, favourite files) and as image references. Two Ids are equal when their ids are.
 */
@OAModel
public class Id {

	private String id;

	public Id() {
	}

	public Id(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Id)) {
			return false;
		}
		String other = ((Id) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
