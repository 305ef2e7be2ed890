package de.mirorix.util;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;

import java.util.List;

public class TextHelper {

	/**
	 * Appends the example, wrapped in the route markers, to the text of a string resource.
	 * 
	 * @param context
	 *        Context
	 * @param rStringId
	 *        R.string
	 * @param example
	 *        String
	 * @return String
	 */
	public static String appendRouteResource(Context context, int rStringId, String example) {
		String resource = context.getString(rStringId);
		return appendRoute(context, resource, example);
	}

	/**
	 * @param context
	 *        Context
	 * @param content
	 *        String
	 * @return content wrapped in the route start and end markers
	 */
	private static String wrapRouteMarkers(Context context, String content) {
		String start = context.getString(R.string.RouteStartMarker);
		String end = context.getString(R.string.RouteEndMarker);
		// content must not be null, because String.concat throws NullPointerException on a null
		// argument.
		return start.concat(content).concat(end);
	}

	/**
	 * @param context
	 *        Context
	 * @param text
	 *        String
	 * @param example
	 *        String
	 * @return text, a space and the example wrapped in the route markers
	 */
	public static String appendRoute(Context context, String text, String example) {
		String before = text;
		example = wrapRouteMarkers(context, example);
		// text must not be null. One space is always inserted, even when text is empty.
		return before.concat(" ").concat(example);
	}

	/**
	 * Replaces the first character of the next occurrence of <code>replace</code> after every <code>every</code>
	 * characters with a new line.
	 * 
	 * @param text
	 *        Text
	 * @param every
	 *        Position
	 * @param replace
	 *        Replacement
	 * @return Text with lines breaks
	 */
	public static String replaceEvery(String text, int every, String replace) {
		// A text of at most every characters is returned as it is, with no search.
		if (text.length() > every) {
			int current = 0;
			StringBuffer result = new StringBuffer(text);
			// Each search starts every characters past the last match, so a match before index
			// every is never replaced. For example, "aaa bbb ccc ddd" with every 5 and replace " "
			// breaks only at index 7, giving "aaa bbb\nccc ddd".
			while ((current = result.indexOf(replace, current + every)) != -1) {
				// Only the first character of replace is swapped, so a longer replace keeps its
				// remaining characters after the line break.
				result = result.replace(current, current + 1, "\n");
			}
			return result.toString();
		} else {
			return text;
		}
	}

	/**
	 * Returns a string containing the tokens joined by delimiters.
	 * 
	 * @param tokens
	 *        the strings to be joined
	 * @param delimiter
	 *        delimiter to separate the joined strings
	 * @param prefix
	 *        prefix to prepend to every string in the list
	 */
	public static String join(List<String> tokens, String delimiter, String prefix) {
		StringBuilder sb = new StringBuilder();
		// A null or empty list yields an empty string. The prefix goes before every token and the
		// delimiter only between them: ["a","b"] with ", " and "#" gives "#a, #b".
		if (tokens != null && tokens.size() > 0) {
			sb.append(prefix);
			sb.append(tokens.get(0));
			for (int i = 1; i < tokens.size(); i++) {
				sb.append(delimiter);
				sb.append(prefix);
				sb.append(tokens.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true when a String is not blank. (Not null, not empty, not whitespace-only)
	 * 
	 * @param string
	 *        String to check
	 * @return Returns <code>true</code> when <code>string</code> contains visible characters
	 */
	public static boolean isNotBlank(String string) {
		// trim strips every character up to U+0020, so tabs and line breaks count as blank too.
		if (string == null || string.trim().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Compares two Strings, treating two <code>null</code> values as equal.
	 * 
	 * @param string1
	 *        First of text elements to compare.
	 * @param string2
	 *        Second of text elements to compare.
	 * @return True/false about matching texts
	 */
	public static boolean sameText(String string1, String string2) {
		// Two nulls count as equal, and one null never matches a non-null string.
		if (string1 != null && string2 != null) {
			return string1.equals(string2);
		}
		if (string1 != null || string2 != null) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when a String contains a single letter char. - (Not a digit)
	 * 
	 * @param string
	 *        String to check
	 * @return Returns <code>true</code> when <code>string</code> contains text characters
	 */
	public static boolean containsLetter(String string) {
		if (string != null && string.length() > 0) {
			for (int c = 0; c < string.length(); c++) {
				char czar = string.charAt(c);
				// Character.isLetter also accepts non-Latin letters such as umlauts. Digits and
				// punctuation do not count.
				if (Character.isLetter(czar)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Two non-null strings must match exactly, so "" and " " differ. Blankness decides only when a
	 * side is null: null and " " are equal, null and "x" are not.
	 */
	public static boolean equalsOrBothBlank(String first, String second) {
		String firstClean = first;
		String secondClean = second;
		if (firstClean != null && secondClean != null) {
			return firstClean.equals(secondClean);
		}
		return !isNotBlank(firstClean) && !isNotBlank(secondClean);
	}

	/**
	 * Shortens a text to at most <code>max</code> characters plus an ellipsis, cut at the last
	 * <code>separator</code> before that length when there is one. Texts that fit stay as they are.
	 * For example "Rundweg am Ufer des Sees" with 12 and " " gives "Rundweg am\u2026".
	 */
	public static String shorten(String text, int max, String separator) {
		if (text == null || text.length() <= max) {
			return text;
		}
		int cut = text.lastIndexOf(separator, max);
		if (cut <= 0) {
			cut = max;
		}
		return text.substring(0, cut).trim().concat("\u2026");
	}

	/**
	 * Images the user added on the device carry their file or content URI as id until they are
	 * uploaded; ids given by the server are plain numbers.
	 */
	public static boolean isLocalImageId(String id) {
		return isNotBlank(id) && !id.trim().matches("\\d+");
	}

}
