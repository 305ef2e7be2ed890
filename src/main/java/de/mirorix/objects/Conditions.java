package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

/**
 * Wrapper of the current conditions of an object: {"conditions":[..]}.
 */
@OAModel
public class Conditions {

	private ArrayList<TourOrPoi> conditions;

	public ArrayList<TourOrPoi> getConditions() {
		return conditions;
	}
}
