/*
 * Compares strings after trimming, using a German Collator at SECONDARY strength so case
 * differences are ignored while accents still count. The collator is created on first use and
 * reused afterwards.
 */
package de.mirorix.sort;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StringComparator implements Comparator{

	private Collator collator;

	public int compareStrings(String p1, String p2){
		String name1 = p1.trim();
		String name2 = p2.trim();
		if (collator == null){
			collator = Collator.getInstance(Locale.GERMAN);
			collator.setStrength(Collator.SECONDARY);
		}
		return collator.compare(name1, name2);
	}

	@Override
	public int compare(Object name1, Object name2) {
		return compareStrings((String)name1,(String)name2);
	}
}
