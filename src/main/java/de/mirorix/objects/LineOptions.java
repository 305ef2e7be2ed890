package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Drawing options of a tour line: {"strokeColor":..}.
 */
@OAModel
public class LineOptions {

	private String strokeColor;

	public String getStrokeColor() {
		return strokeColor;
	}
}
