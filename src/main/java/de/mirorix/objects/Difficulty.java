package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * One difficulty of a tour: {"id":..,"type":..,"value":..}, e.g. type "Klettersteig", value "C".
 * The id is the platform's difficulty property id.
 */
@OAModel
public class Difficulty {

	private int id;
	private String type;
	private String value;

	public Difficulty() {
	}

	public Difficulty(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
