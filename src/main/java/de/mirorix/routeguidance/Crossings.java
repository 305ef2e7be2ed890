/*
 * Holds a crossing list with its status. isValid is true only for status "OK", and a null status
 * reads as empty.
 */
package de.mirorix.routeguidance;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Crossings {

	private String status;
	private ArrayList<Crossing> crossings;

	public ArrayList<Crossing> getCrossings() {
		return crossings;
	}

	public String getStatus() {
		return (status != null) ? status : "";
	}

	public boolean isValid() {
		return getStatus().equals("OK");
	}

}
