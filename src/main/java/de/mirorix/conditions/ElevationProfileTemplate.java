/*
 * Fills an elevation-profile HTML template for one tour or point of interest, covering its title,
 * distance from here, length, duration, ascent and descent, and a profile image. Each block gets
 * its placeholders assigned before it is parsed, and only when its data is present. A missing
 * title stops the method before any block is parsed.
 */
package de.mirorix.conditions;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.Distance;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import template.engine.html.HtmlTemplate;

/**
 * Constructs HTML for an elevationProfile
 */
public class ElevationProfileTemplate extends
		HtmlListBuilder<DetailedTourOrPoi> {

	public ElevationProfileTemplate(Context context) {
		super(context);
	}

	@Override
	protected String getTemplateName() {
		return "elevationProfileTemplate.html";
	}

	@Override
	protected void fillTemplate(HtmlTemplate template,
			DetailedTourOrPoi detailedTour) {
		// A null title returns at once, so none of block1 to block5 is parsed and the template is
		// left empty by this method.
		String title = detailedTour.getTitle();
		if (title == null)
			return;
		template.assign("title", title);

		String distance = detailedTour.getDistanceString();
		template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		template.assign("distance", distance);
		template.parse("block1");

		// Block2 appears only when the formatter reports a value for the raw length, so a length
		// it cannot turn into a distance hides the length row.
		Distance dist = DistanceFormatter.toDistance(detailedTour.getLength());
		if (dist.hasValue()) {
			template.assign("Strecke", getString(R.string.Strecke));
			template.assign("length", dist.getFormatted());
			template.parse("block2");
		}

		// A duration of zero or less hides block3. A positive value is formatted as hours and
		// minutes.
		if (detailedTour.getTime() > 0) {
			String timeStr = DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES,
					detailedTour.getTime());
			template.assign("Dauer", getString(R.string.Dauer));
			template.assign("time", timeStr);
			template.parse("block3");
		}

		int ascent = detailedTour.getAscent();
		int descent = detailedTour.getDescent();
		String ascentStr = Integer.toString(ascent) + " m";
		String descentStr = Integer.toString(descent) + " m";
		// Both values are hidden only when both are zero. For example, an ascent of 0 and a
		// descent of 350 still shows block4 as "0 m" and "350 m".
		if (ascent == 0 && descent == 0)
			ascentStr = descentStr = null;
		if (ascentStr != null && descentStr != null) {
			template.assign("Aufstieg", getString(R.string.Aufstieg));
			template.assign("ascent", ascentStr);
			template.assign("Abstieg", getString(R.string.Abstieg));
			template.assign("descent", descentStr);
			template.parse("block4");
		}

		ElevationProfile profile = detailedTour.getElevationProfile();

		String imageId = null;
		if (profile != null)
			imageId = profile.getId();
		// Block5 is always parsed. Without a profile id, only an empty imageId and the label are
		// assigned, and the image placeholder stays unset.
		if (imageId != null)
			template.assign("imageElevationProfile", elevationThumb(imageId));
		else
			imageId = "";
		template.assign("imageId", imageId);
		template.assign("Profil", getString(R.string.Profil));
		template.parse("block5");

	}
}
