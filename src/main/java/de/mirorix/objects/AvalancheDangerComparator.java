/*
 * Orders AvalancheReport.Danger entries by ascending begin time using the begin time's own
 * compareTo. The raw Comparator casts both arguments, so any element that is not a Danger throws
 * ClassCastException.
 */
package de.mirorix.objects;

import java.util.Comparator;

class AvalancheDangerComparator implements Comparator {
	
	final AvalancheReport.Report report;
	
	AvalancheDangerComparator(AvalancheReport.Report report) {
		this.report = report;
	}
	
	public int compareBeginTime(AvalancheReport.Danger lhs, AvalancheReport.Danger rhs) {
		return lhs.getBeginTime().compareTo(rhs.getBeginTime());
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareBeginTime((AvalancheReport.Danger) lhs, (AvalancheReport.Danger) rhs);
	}
	
}
