/*
 * Maps German menu labels and compass directions to localized strings from the app's resources. An
 * instance keeps a table from fixed label texts to string resource IDs and resolves them through
 * its context. The static helpers turn an angle into a compass abbreviation, then replace each
 * letter with its localized short form.
 */
package de.mirorix.util;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;

import java.util.Hashtable;
import java.util.Map;

public class LocalizedLabels {

	/**
	 * Keys are the exact label texts as they arrive; some keys map to resources with different
	 * names, such as "Tourscanner" to qrcode_help_title.
	 */
	private Hashtable<String, Integer> labels;
	private Context context;

	public LocalizedLabels(Context context) {
		this.context = context;
		labels = new Hashtable<String, Integer>();
		labels.put("Touren", R.string.Touren);
		labels.put("Kategorien", R.string.Kategorien);
		labels.put("Skigebiete", R.string.Skigebiete);
		labels.put("Schneebericht", R.string.Schneebericht);
		labels.put("Favoriten", R.string.Favoriten);
		labels.put("Angebote", R.string.Angebote);
		labels.put("H\u00fctten", R.string.Huetten);
		labels.put("Karte", R.string.Karte);
		labels.put("Tourenplaner", R.string.Tourenplaner);
		labels.put("Einstellungen", R.string.Einstellungen);
		labels.put("Aufzeichnen", R.string.Aufzeichnen);
		labels.put("Track aufzeichnen", R.string.Track_aufzeichnen);
		labels.put("Wetter", R.string.Wetter);
		labels.put("Bedingungen", R.string.Bedingungen);
		labels.put("Aktuelle Bedingungen", R.string.Aktuelle_Bedingungen);
		labels.put("Community", R.string.Community);
		labels.put("Tools", R.string.Tools);
		labels.put("H\u00f6henmesser", R.string.Hoehenmesser);
		labels.put("Hangneigung", R.string.Hangneigungsmesser);
		labels.put("Kompass", R.string.Kompass);
		labels.put("Gipfelfinder", R.string.Gipfelfinder);
		labels.put("Notruf", R.string.Notruf);
		labels.put("Tourscanner", R.string.qrcode_help_title);
		labels.put("Feedback", R.string.Feedback);
		labels.put("App bewerten", R.string.App_bewerten);
		labels.put("Impressum", R.string.Impressum);
		labels.put("Veranstaltungen", R.string.Veranstaltungen);
		labels.put("Ausflugsziele", R.string.Ausflugsziele);
		labels.put("Service", R.string.Service);
		labels.put("Regionen", R.string.Regionen);
		labels.put("Etappen", R.string.Etappen);
		labels.put("Lawinenlage", R.string.Lawinenlage);
		labels.put("Navigation", R.string.Navigation);
		
	}
	
	/**
	 * Buckets an angle in degrees into eight points by checking thresholds in ascending order, so
	 * 100 gives "E" and 340 gives "N". Negative angles also give "N", because the first test
	 * catches them.
	 */
	private static String compassPoint(int angle) {
		
		if (angle < 23)
			return "N";
		
		if (angle < 68)
			return "NE";
		
		if (angle < 112)
			return "E";
		
		if (angle < 157)
			return "SE";
		
		if (angle < 202)
			return "S";
		
		if (angle < 247)
			return "SW";
		
		if (angle < 292)
			return "W";
		
		if (angle < 337)
			return "NW";
		
		return "N";
		
	}
	
	public static String directionName(Context context, int angle) {
		return localizeDirection(context, compassPoint(angle));
	}

	public static String localizeDirection(Context context, String direction) {
		// Null, empty or blank input yields an empty string.
		if(direction == null || direction.trim().equals("")) {
			return "";
		} else {
			String localizedDirection = "";
			for(int i = 0; i < direction.length(); i++) {
				int res = 0;
				// Each letter is replaced on its own, so "NE" becomes the localized north form
				// followed by the east form. Any other character, including lowercase letters, is
				// skipped.
				switch(direction.charAt(i)) {
					case 'N':
						res = R.string.Himmelsrichtung_Norden_Kurzform;
						break;
					case 'S':
						res = R.string.Himmelsrichtung_Sueden_Kurzform;
						break;
					case 'W':
						res = R.string.Himmelsrichtung_Westen_Kurzform;
						break;
					case 'E':
						res = R.string.Himmelsrichtung_Osten_Kurzform;
						break;
				}
				if(res != 0) {
					localizedDirection += context.getString(res);
				}
			}
			return localizedDirection;
		}
	}

	public String translate(String label) {
		String result = label;
		// A linear scan with equals finds the same entry a direct lookup would. An unknown label,
		// or null, is returned unchanged.
		for (Map.Entry<String, Integer> entry: labels.entrySet()) {
			if (entry.getKey().equals(label)) {
				result = context.getString(entry.getValue());
				break;
			}
		}
		return result;
	}
}
