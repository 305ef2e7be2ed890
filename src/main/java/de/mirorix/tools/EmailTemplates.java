/*
 * Builds the text bodies of outgoing emails and the field list of the entry form. Each template is
 * read from a media asset by file name, and every "{%= name %}" marker in it is swapped for a
 * value by the shared replacePlaceholder; fillTemplate also handles the "{% accept_tos %}" marker.
 * Values come from an Intent's extras, game preferences, collected tours or POIs, and app string
 * resources.
 */
package de.mirorix.tools;

import android.content.Intent;
import android.os.Bundle;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.bundles.AttributeKind;
import de.mirorix.bundles.HtmlElement;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AssetUtils;
import de.mirorix.util.DateFormats;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

public class EmailTemplates {
	
	/**
	 * Describes the form as eleven fields, nine text and two boolean, under the key
	 * "htmlElementsList"; the keys match the extras fillTemplate reads, except
	 * "teilnahmebedingungen", which it never reads.
	 */
	public static Bundle buildFormBundle() {
		ArrayList<HtmlElement> elements = new ArrayList<>();
		elements.add(new HtmlElement("salutation", AttributeKind.STRING));
		elements.add(new HtmlElement("firstname", AttributeKind.STRING));
		elements.add(new HtmlElement("lastname", AttributeKind.STRING));
		elements.add(new HtmlElement("email", AttributeKind.STRING));
		elements.add(new HtmlElement("country", AttributeKind.STRING));
		elements.add(new HtmlElement("street", AttributeKind.STRING));
		elements.add(new HtmlElement("zipcode", AttributeKind.STRING));
		elements.add(new HtmlElement("city", AttributeKind.STRING));
		elements.add(new HtmlElement("dateofbirth", AttributeKind.STRING));
		elements.add(new HtmlElement("newsletter", AttributeKind.BOOL));
		elements.add(new HtmlElement("teilnahmebedingungen", AttributeKind.BOOL));
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("htmlElementsList", elements);
		return bundle;
	}
	
	public static String buildAltitudeEmail(int totalAltitude) {
		String altitudeEmailText = loadTemplate("altitude_collector_email_template.txt");
		altitudeEmailText = replacePlaceholder(altitudeEmailText, "total_altitude", Integer.toString(totalAltitude));
		return altitudeEmailText;
	}
	
	public static String getEmail(Intent intent) {
		return intent.getStringExtra("email");
	}
	
	public static String buildGeoGameEmail(String gameId) {
		String template = loadTemplate("geogame_email_template.txt");
		return replacePlaceholder(template, "solution", Services.getGeoGamePreferences(gameId).getHint());
	}
	
	/**
	 * A missing extra comes back null and becomes an empty string in replacePlaceholder, so absent
	 * fields leave blanks instead of raw markers.
	 */
	public static String fillTemplate(String formTemplate, Intent intent) {
		String text = formTemplate;
		text = replacePlaceholder(text, "salutation", intent.getStringExtra("salutation"));
		text = replacePlaceholder(text, "firstname", intent.getStringExtra("firstname"));
		text = replacePlaceholder(text, "lastname", intent.getStringExtra("lastname"));
		text = replacePlaceholder(text, "country", intent.getStringExtra("country"));
		text = replacePlaceholder(text, "street", intent.getStringExtra("street"));
		text = replacePlaceholder(text, "zipcode", intent.getStringExtra("zipcode"));
		text = replacePlaceholder(text, "city", intent.getStringExtra("city"));
		String dobString = intent.getStringExtra("dateofbirth");
		String dateOfBirth = null;
		// Only a present date is normalized by parseAnyDate; an absent one stays null and ends up
		// empty.
		if (dobString != null) {
			dateOfBirth = DateFormats.parseAnyDate(dobString);
		}
		text = replacePlaceholder(text, "dateofbirth", dateOfBirth);
		text = replacePlaceholder(text, "email", intent.getStringExtra("email"));
		boolean newsletter = intent.getBooleanExtra("newsletter", false);
		text = replacePlaceholder(text, "newsletter", getString(newsletter ? R.string.Ja : R.string.Nein));
		text = replacePlaceholder(text, "language", Locale.getDefault().getLanguage());
		String acceptTos = getString(R.string.Ich_akzeptiere_die_Teilnahmebedingungen);
		// The consent sentence always starts with the terms text; opting into the newsletter
		// appends a space and the newsletter clause before the closing period.
		if (newsletter) {
			acceptTos = acceptTos.concat(" ").concat(getString(R.string.und_moechte_gerne_den_Newsletter_erhalten));
		}
		acceptTos = acceptTos.concat(".");
		// This marker has no "=" and so does not match replacePlaceholder's pattern; it is
		// replaced here directly.
		text = text.replaceAll("\\{\\% accept_tos \\%\\}", acceptTos);
		return text;
	}
	
	// Replaces every "{%= placeholder %}" in the template with the literal value
	private static String replacePlaceholder(String template, String placeholder, String value) {
		// A null value is treated as empty so callers can pass missing extras directly.
		if (value == null) {
			value = "";
		}
		placeholder = "\\{\\%= " + placeholder + " \\%\\}";
		// The name goes into the regex unescaped, so it must be plain text; quoteReplacement keeps
		// "$" and "\" in the value literal rather than reading them as group references.
		return template.replaceAll(placeholder, Matcher.quoteReplacement(value));
	}
	
	public static String buildCollectorEmail(Set<TourOrPoi> pois) {
		String collectorEmailText = loadTemplate("collector_email_template.txt");
		String commaSeparated = "";
		String newLineSeparated = "";
		boolean first = true;
		int collectorCount = 0;
		// Only collected entries count, in the set's iteration order: for collected titles A and B
		// the count is 2, the comma list "A, B" and the newline list "A\nB". With none collected
		// the count is "0" and both lists are empty.
		for (TourOrPoi tourOrPoi : pois) {
			if (tourOrPoi.isCollected()) {
				collectorCount++;
				// A separator goes before every title except the first, so neither list has a
				// leading or trailing separator.
				commaSeparated = commaSeparated + (first ? "" : ", ");
				newLineSeparated = newLineSeparated + (first ? "" : "\n");
				first = false;
				newLineSeparated = newLineSeparated + tourOrPoi.getTitle();
				commaSeparated = commaSeparated + tourOrPoi.getTitle();
			}
		}
		collectorEmailText = replacePlaceholder(collectorEmailText, "collector_count",
				Integer.toString(collectorCount));
		collectorEmailText = replacePlaceholder(collectorEmailText, "collector_list_newline_separated",
				newLineSeparated);
		collectorEmailText = replacePlaceholder(collectorEmailText, "collector_list_comma_separated", commaSeparated);
		return collectorEmailText;
	}
	
	private static String getString(int resource) {
		return MyApplication.getResourceString(resource);
	}
	
	/**
	 * Resolves the file name to a media path, then reads that file's whole content as the template
	 * text.
	 */
	private static String loadTemplate(String filename) {
		String path = AssetUtils.findMediaPath(MyApplication.getAppContext(), filename);
		return AssetUtils.openParser(MyApplication.getAppContext(), path).getContent();
	}
}
