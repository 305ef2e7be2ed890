/*
 * Shows a region description by giving ContentPreloader a RegionPage loader; the passed
 * RegionDescription is not used to build it.
 */
package de.mirorix.fragments;

import de.mirorix.conditions.HtmlPage;
import de.mirorix.conditions.RegionPage;
import de.mirorix.objects.RegionDescription;

/**
 * Displays a region description.
 */
public class RegionDescriptionFragment extends ContentPreloader<RegionDescription> {

	@Override
	protected HtmlPage<RegionDescription> createLoader(RegionDescription object) {
		return new RegionPage(getActivity());
	}
}
