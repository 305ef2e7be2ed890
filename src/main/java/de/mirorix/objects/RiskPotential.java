package de.mirorix.objects;

import de.mirorix.framework.OAModel;

/**
 * Risk potential of a climbing tour: {"key":..}; the key is the risk number.
 */
@OAModel
public class RiskPotential {

	private String key;

	public String getKey() {
		return key;
	}
}
