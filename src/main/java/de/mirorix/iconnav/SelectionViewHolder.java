/*
 * Caches a row's ADACSelectionView in the view tag, so NavigationListAdapter does not look it up
 * again.
 */
package de.mirorix.iconnav;

import de.mirorix.views.ADACSelectionView;

class SelectionViewHolder {
	ADACSelectionView selectionView;
}
