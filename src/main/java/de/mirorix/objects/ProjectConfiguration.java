/*
 * Holds the version information, returned as-is and possibly null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class ProjectConfiguration {

	VersionInfo version;

	public VersionInfo getVersionInfo() {
		return version;
	}
}
