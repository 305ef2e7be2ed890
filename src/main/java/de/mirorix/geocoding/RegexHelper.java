package de.mirorix.geocoding;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helper for the text geocoders.
 */
public final class RegexHelper {

	private RegexHelper() {
	}

	/**
	 * Matches the whole input against the regex and returns groups 1..n in order, or an empty list
	 * when the input does not match. A group that took no part in the match is given as "".
	 */
	public static List<String> getGroups(String input, String regex) {
		List<String> groups = new ArrayList<String>();
		if (input == null) {
			return groups;
		}
		Matcher matcher = Pattern.compile(regex).matcher(input);
		if (matcher.matches()) {
			for (int i = 1; i <= matcher.groupCount(); i++) {
				String group = matcher.group(i);
				groups.add(group != null ? group : "");
			}
		}
		return groups;
	}
}
