/*
 * Fills the offline-tab page with the item's title, distance and two fixed labels. When the title
 * is null nothing is assigned. No block is parsed in either case. Unlike the detail pages, it
 * extends HtmlPage directly.
 */
package de.mirorix.conditions;

import android.content.Context;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.DetailedTourOrPoi;

public class OfflineTabTemplate extends HtmlPage<DetailedTourOrPoi> {

	public OfflineTabTemplate(Context context) {
		super(context);
	}

	@Override
	protected String getTemplateName() {
		return "offlineTabTemplate.html";
	}

	@Override
	protected void fillTemplate(HtmlTemplate template, DetailedTourOrPoi data) {
		String title = data.getTitle();
		
		if(title != null) {
			template.assign("title", title);
			template.assign("distance", data.getDistanceString());
			template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
			
			template.assign("Offline_Speicherung_Beschreibung", getString(R.string.Save_Contents_Description));
		}
	}

}
