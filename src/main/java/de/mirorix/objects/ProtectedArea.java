/*
 * Describes a protected area by its size, a Property tree of rules and a list of restriction
 * texts, with has-checks reporting which parts are present.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class ProtectedArea {

    private Double area;
    private Property protectedAreaRules;
    private ArrayList<Restriction> restrictions;

    public double getArea() {
        return hasArea() ? area.doubleValue() : 0;
    }

	public ArrayList<String> getRestrictions() {
		ArrayList<String> list = new ArrayList<>();
		if (hasRestrictions()) {
			for (Restriction r : restrictions) {
				list.add(r.getText());
			}
		}

		return list;
	}

	public ArrayList<Property> getRules() {
		// Returns the direct children of the rule tree. protectedAreaRules is dereferenced without
		// a null check, and hasRules tells whether it is set.
		return protectedAreaRules.getProperties();
	}

	public boolean hasArea() {
		// A NaN, zero or negative area counts as absent, and getArea then returns 0.
		return area != null && !area.isNaN() && area > 0;
	}

	public boolean hasRestrictions() {
		return restrictions != null && restrictions.size() > 0;
	}

	public boolean hasRules() {
		return protectedAreaRules != null && protectedAreaRules.hasProperties();
	}

}
