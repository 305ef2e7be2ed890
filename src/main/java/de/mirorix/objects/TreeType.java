/*
 * Names each kind of category tree and derives, for each kind, a cache identifier prefix and the
 * server path of its tree.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.Locale;

@OAModel
public enum TreeType {

	TOUR("tour"),
	POI("poi"),
	TOPTIP("toptip","/toptipps"),
	SKIRESORT("skiresorts"),
	HUT("huts"),
	CONDITION("condition"),
	OFFER("offers");

	private String mIdentifier;

	private String mTreePath;
	
	private TreeType(String id){
		// For example, TOUR gets the identifier tourtree-full- and the path
		// /category/tree/tour/pruned. The path uses the constant name, so SKIRESORT yields a
		// skiresort path, not skiresorts.
		mIdentifier = id + "tree-full-";
		mTreePath = "/category/tree/"+name().toLowerCase(Locale.GERMANY)+"/pruned";
	}
	
	private TreeType(String id, String treePath){
		mIdentifier = id + "tree-full-";
		mTreePath = treePath;
	}

	public static TreeType getByIdentifier(String id) {
		TreeType result = null;

		if (id != null) {
			for (TreeType type : values()) {
				// Matches by prefix in declaration order, so the first kind whose identifier
				// starts the id wins. A null id or no match returns null.
				if (id.startsWith(type.mIdentifier)) {
					result = type;
					break;
				}
			}
		}

		return result;
	}
	
	public static TreeType getByName(String id) {
		TreeType result = null;

		if (id != null) {
			// Upper-casing lets lower-case input match constant names by prefix; for example,
			// tour_list resolves to TOUR.
			id = id.toUpperCase(Locale.US);
			for (TreeType type : values()) {
				if (id.startsWith(type.name())) {
					result = type;
					break;
				}
			}
		}

		return result;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getTreePath() {
		return mTreePath;
	}
}
