/*
 * Holds a changelog and a version code that is kept as raw text.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;
import de.mirorix.util.DebugLog;

@OAModel
public class VersionInfo {

	String changelog;
	String code;

	public String getChangeLog() {
		return changelog;
	}

	public int getVersionCode() {
		int versionCode = 0;
		try {
			// A null or non-numeric code makes parseInt throw NumberFormatException, which is
			// logged and turned into 0.
			versionCode = Integer.parseInt(code);
			DebugLog.info(getClass(), "market version code: " + versionCode);
		} catch (NumberFormatException e) {
			DebugLog.info(getClass(), "invalid market version code: " + code);
		}
		return versionCode;
	}

	public boolean hasChangeLog() {
		// A changelog made only of whitespace still counts as present, since the text is not
		// trimmed.
		return changelog != null && !changelog.equals("");
	}
}
