/*
 * Orders Named objects by name through one shared StringComparator, so names are trimmed and
 * compared with German collation that ignores case.
 */
package de.mirorix.sort;

import java.util.Comparator;

public class NameComparator<T extends Named> implements Comparator {

	private static final StringComparator stringComparator = new StringComparator();

	public int compareNames(Named poi1, Named poi2) {
		return stringComparator.compareStrings(poi1.getName(), poi2.getName());
	}

	@Override
	public int compare(Object poi1, Object poi2) {
		return compareNames((Named) poi1, (Named) poi2);
	}
}
