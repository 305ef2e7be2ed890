/*
 * Reports validity only when the status is exactly ok.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
class WeatherResponse {
	private String status;
	
	public boolean isValid() {
		return status != null && status.equals("ok");
	}
}
