package de.mirorix.objects;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;

/**
 * This is a wrapper region which represents the parentregion beneath the current region.
 * assume the user has clicked on "Finsterbergen".
 * Then we want to show
 * <ul>
 * 		<li><i>Alles in Finsterbergen</i></li>
 * 		<li>Tannheim</li>
 * 		<li>Grän</li>
 * 		<li>Nesselwängle</li>
 * </ul>
 *
 */
@OAModel
public class ParentRegion extends Region {

	public ParentRegion(Region region) {
		super(region);
		// A root region becomes its own parent. Name, count and content then come from that region
		// instead of from the copied fields.
		setParentRegion(region.getParentRegion() != null ? region.getParentRegion() : region);
	}

	@Override
	public int getContentCount() {
		return getParentRegion().getContentCount();
	}

	@Override
	public String getName() {
		// The result is the resource text, a space, and the parent's name.
		return MyApplication.getResourceString(R.string.Alles_in) + " " + getParentRegion().getName();
	}

	@Override
	public boolean hasContent() {
		return getParentRegion().hasContent();
	}
}
