/*
 * Renders a ski resort's lift and slope conditions page. fillTemplate takes the Skiresort from the
 * detail object and fills the template in a fixed order: static labels, per-difficulty slope
 * statistics with rendered percentage bars, base and top altitudes, the lift summary, then table
 * rows for every lift and slope. The slope-statistics, lift-summary and detail steps return
 * without touching the template when the resort (or, where used, its general data) is null, so
 * their blocks are never parsed. The row builders return HTML strings that are concatenated into
 * single content variables. Names and values from the data are HTML-encoded, while resource labels
 * are inserted as they are.
 */
package de.mirorix.conditions;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.SkiresortLift;
import de.mirorix.objects.SkiresortLiftOperations;
import de.mirorix.objects.SkiresortSlope;
import de.mirorix.views.PercentageView;

import java.text.NumberFormat;

public class LiftsTemplate extends PoiDetailHtmlBuilder {

	public LiftsTemplate(Context context) {
		super(context);
	}

	/**
	 * Builds the rows for one lift: a status heading, an optional note, length and category rows,
	 * then operating-time rows, each added only when its string is non-empty. A null name, or a
	 * blank name with zero length, returns "" so the lift adds nothing to the list. A blank-named
	 * lift with a nonzero length is still shown.
	 */
	private String liftHtml(SkiresortLift lift) {
		if (lift.getName() == null || (lift.getName().trim().equals("") && lift.getLength() == 0)) {
			return "";
		}

		String html = openStatusRow(lift.getName(), lift.isOpened());

		if (!lift.getDescription().equals("")) {
			html += noteRow(lift.getDescription());
		}

		html += tableRow(getString(R.string.Laenge), formatLength(lift.getLength()));
		html += tableRow(getString(R.string.Art), lift.getCategoryName());

		SkiresortLiftOperations operations = lift.getOperations();

		if (!operations.getFirstAscent().equals("")) {
			html += tableRow(getString(R.string.Erste_Fahrt), operations.getFirstAscent() + " " + getString(R.string.Uhr));
		}

		if (!operations.getLastAscent().equals("")) {
			html += tableRow(getString(R.string.Letzte_Fahrt), operations.getLastAscent() + " " + getString(R.string.Uhr));
		}

		// The last-descent row is dropped when it equals the last ascent, so if both are "16:30"
		// only the last-ascent row appears.
		if (!operations.getLastDescent().equals("") && !operations.getLastDescent().equals(operations.getLastAscent())) {
			html += tableRow(getString(R.string.Letzte_Talfahrt), operations.getLastDescent() + " " + getString(R.string.Uhr));
		}

		if (!operations.getDuration().equals("")) {
			html += tableRow(getString(R.string.Fahrtdauer), operations.getDuration());
		}

		return html;
	}

	/**
	 * Same structure as liftHtml for one slope, with optional difficulty and equipment rows and no
	 * operating times.
	 */
	private String slopeHtml(SkiresortSlope slope) {
		if (slope.getName() == null || (slope.getName().trim().equals("") && slope.getLength() == 0)) {
			return "";
		}

		String html = openStatusRow(slope.getName(), slope.isOpened());

		if (!slope.getDescription().equals("")) {
			html += noteRow(slope.getDescription());
		}

		html += tableRow(getString(R.string.Laenge), formatLength(slope.getLength()));

		if (!slope.getDifficulty().equals("")) {
			html += tableRow(getString(R.string.Schwierigkeit), slope.getDifficulty());
		}

		// The equipment row appears only when at least one flag is set. A ", " is added before a
		// label only if text already exists, so floodlight plus time measurement gives "label1,
		// label2" with no leading separator.
		if (slope.hasFloodlight() || slope.hasSnowgun() || slope.hasTimeMeasurement()) {
			String features = "";

			if (slope.hasFloodlight()) {
				features += getString(R.string.Flutlicht);
			}

			if (slope.hasSnowgun()) {
				if (!features.equals("")) {
					features += ", ";
				}
				features += getString(R.string.Beschneiung);
			}

			if (slope.hasTimeMeasurement()) {
				if (!features.equals("")) {
					features += ", ";
				}
				features += getString(R.string.Zeitmessung);
			}

			html += tableRow(getString(R.string.Ausstattung), features);
		}

		return html;
	}

	/**
	 * Only the value is HTML-encoded, and the key is inserted raw, so keys must already be
	 * HTML-safe; every caller passes a resource string. The empty 40px first cell indents detail
	 * rows under the three-column status heading.
	 */
	private String tableRow(String key, String value) {
		return "<tr><td width=\"40px\">&nbsp;</td><td>" + key + "</td><td style=\"color: #666666;\">" + TextUtils.htmlEncode(value) + "</td></tr>";
	}

	/**
	 * Spans all three columns so it acts as the heading for the detail rows that follow it.
	 */
	private String openStatusRow(String name, boolean isOpened) {
		return "<tr><td colspan=\"3\">" + TextUtils.htmlEncode(name) + " - " + getString(isOpened ? R.string.Offen : R.string.Geschlossen) + "</td></tr>";
	}

	/**
	 * For each difficulty with a nonzero total it assigns the length text, bar image, bar width
	 * and open percentage, then parses that difficulty's block. A difficulty with zero length
	 * leaves its block unparsed.
	 */
	private void fillSlopeStats(HtmlTemplate t, Skiresort data) {

		if (data == null || data.getGeneral() == null) {
			return;
		}

		int totalLength = data.getGeneral().getLengthTotal();

		// bar widths are the share of the total slope length, scaled to a full width of 70
		int blue, blueOpen, blueWidth;
		String blueImage;

		blue = data.getGeneral().getBlueSlopesTotal();
		if (blue > 0) {
			// Open share in percent, truncated: 2500 m open out of 5000 m gives 2500 / 50.0 = 50.
			blueOpen = (int) (data.getGeneral().getBlueSlopesOpen() / (blue / 100.0));
			// Worked example: 5000 m out of 20000 m total gives 5000 / 200.0 = 25 percent,
			// truncated. Then 70 * 25 = 1750 and integer division by 100 gives 17.
			blueWidth = 70 * (int) (blue / (totalLength / 100.0)) / 100;

			blueImage = PercentageView.renderImage(getContext(), blueWidth, 15, PercentageView.createGradient(Color.rgb(80, 149, 200), Color.rgb(65, 136, 187)), PercentageView.createGradient(Color.rgb(209, 226, 238), Color.rgb(208, 223, 236)), 0, blueOpen, "");

			t.assign("blueSlopes", formatLength(blue));
			t.assign("blueSlopesBase64", blueImage);
			t.assign("blueWidth", Integer.toString(blueWidth));
			t.assign("blueSlopesOpen", Integer.toString(blueOpen).concat(" % ").concat(
					getString(R.string.offen)));
			t.parse("blueSlopes");
		}

		int red, redOpen, redWidth;
		String redImage;

		red = data.getGeneral().getRedSlopesTotal();
		if (red > 0) {
			redOpen = (int) (data.getGeneral().getRedSlopesOpen() / (red / 100.0));
			redWidth = 70 * (int) (red / (totalLength / 100.0)) / 100;

			redImage = PercentageView.renderImage(getContext(), redWidth, 15, PercentageView.createGradient(Color.rgb(252, 21, 21), Color.rgb(202, 27, 26)), PercentageView.createGradient(Color.rgb(240, 197, 202), Color.rgb(223, 200, 204)), 0, redOpen, "");

			t.assign("redSlopes", formatLength(red));
			t.assign("redSlopesBase64", redImage);
			t.assign("redWidth", Integer.toString(redWidth));
			t.assign("redSlopesOpen", Integer.toString(redOpen).concat(" % ").concat(
					getString(R.string.offen)));
			t.parse("redSlopes");
		}

		int black, blackOpen, blackWidth;
		String blackImage;

		black = data.getGeneral().getBlackSlopesTotal();
		if (black > 0) {
			blackOpen = (int) (data.getGeneral().getBlackSlopesOpen() / (black / 100.0));
			blackWidth = 70 * (int) (black / (totalLength / 100.0)) / 100;

			blackImage = PercentageView.renderImage(getContext(), blackWidth, 15, PercentageView.createGradient(Color.rgb(177, 177, 177), Color.rgb(25, 25, 25)), PercentageView.createGradient(Color.rgb(200, 206, 208), Color.rgb(208, 211, 214)), 0, blackOpen, "");

			t.assign("blackSlopes", formatLength(black));
			t.assign("blackSlopesBase64", blackImage);
			t.assign("blackWidth", Integer.toString(blackWidth));
			t.assign("blackSlopesOpen", Integer.toString(blackOpen).concat(" % ").concat(
					getString(R.string.offen)));
			t.parse("blackSlopes");
		}

		int totalOpen;
		String totalImage;

		// The total bar always has width 70 and uses the resort's own open percentage rather than
		// combining the three difficulty figures.
		if (totalLength > 0) {
			totalOpen = data.getOpenedSlopesPercentage();

			totalImage = PercentageView.renderImage(getContext(), 70, 15, PercentageView.createGradient(Color.rgb(177, 177, 177), Color.rgb(25, 25, 25)), PercentageView.createGradient(Color.rgb(209, 226, 238), Color.rgb(208, 223, 236)), 0, totalOpen, "");

			t.assign("totalSlopes", formatLength(totalLength));
			t.assign("totalSlopesBase64", totalImage);
			t.assign("totalSlopesOpen", Integer.toString(totalOpen).concat(" % ").concat(
					getString(R.string.offen)));
			t.parse("totalSlopes");
		}
	}

	/**
	 * Below 1000 the result is whole metres, e.g. 850 gives "850 m". From 1000 up it is kilometres
	 * with at most one decimal in the default locale, e.g. 1500 gives "1.5 km" (or "1,5 km" where
	 * the comma is the decimal mark) and 2000 gives "2 km".
	 */
	private static String formatLength(int length) {

		String lengthStr;

		if(length < 1000) {
			lengthStr = Integer.toString(length).concat(" m");
		} else {
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);
			nf.setMaximumFractionDigits(1);

			lengthStr = nf.format(length / 1000.0).concat(" km");
		}

		return lengthStr;
	}
	
	/**
	 * Zero means unknown, both when data is null and when the resort reports 0, so a real altitude
	 * of 0 m shows the no-data label. Unlike the other steps, this one always assigns both
	 * variables.
	 */
	private void fillAltitudes( HtmlTemplate t, Skiresort data) {
	
		int base = 0;
		int top = 0;
		if(data != null) {
			base = data.getAltitudeBase();
			top = data.getAltitudeTop();
		}
		
		if(base != 0) {
			t.assign("AltitudeBase", base + " m");
		} else {
			t.assign("AltitudeBase", getString(R.string.Keine_Angabe));
		}
		
		if(top != 0) {
			t.assign("AltitudeTop", top + " m");
		} else {
			t.assign("AltitudeTop", getString(R.string.Keine_Angabe));
		}
	
	}
	private void fillStaticLabels(HtmlTemplate t) {
		t.assign("Verteilung_Schwierigkeit__gesamt_", getString(R.string.Verteilung_Schwierigkeit__gesamt_));
		t.assign("leicht", getString(R.string.leicht));
		t.assign("mittel", getString(R.string.mittel));
		t.assign("schwer", getString(R.string.schwer));
		t.assign("alle", getString(R.string.alle));

		// The template key contains "ö" while the resource name spells it "oe"; the two must stay
		// as they are to match.
		t.assign("H\u00f6henlage", getString(R.string.Hoehenlage));

		t.assign("Lifte_in_Betrieb__gesamt_", getString(R.string.Lifte_in_Betrieb__gesamt_));

		t.assign("Alle_Lifte_im_Ueberblick", getString(R.string.Alle_Lifte_im_Ueberblick));
		t.assign("Alle_Pisten_im_Ueberblick", getString(R.string.Alle_Pisten_im_Ueberblick));
	}
	/**
	 * Uses the resort's own open-lift percentage for a full-width bar of 70. The singular label is
	 * used only for exactly one lift, so zero lifts get the plural.
	 */
	private void fillLiftSummary(HtmlTemplate t, Skiresort data) {
		if(data != null && data.getGeneral() != null) {
			int liftTotal, liftOpen;

			liftTotal = data.getGeneral().getLiftsTotal();
			liftOpen= data.getOpenedLiftsPercentage();

			if (liftTotal == 1) {
				t.assign("LiftsCount", liftTotal + " " + getString(R.string.Lift));
			} else {
				t.assign("LiftsCount", liftTotal + " " + getString(R.string.Lifte));
			}


			t.assign("LiftsOpen", liftOpen + " % " + getString(R.string.offen));
			t.assign("LiftsBase64", PercentageView.renderImage(getContext(), 70, 15, PercentageView.createGradient(Color.rgb(245, 202, 102), Color.rgb(232, 130, 0)), PercentageView.createGradient(Color.rgb(243, 236, 199), Color.rgb(238, 223, 197)), 0, liftOpen, ""));
			t.parse("lifts");
		}
	}
	
	/**
	 * Concatenates lift rows in index order. Lifts that liftHtml filters out add nothing, so the
	 * block can still be parsed with empty content.
	 */
	private void fillLiftDetails(HtmlTemplate t, Skiresort data) {
		if(data != null && data.getLiftCount() > 0) {
			String list = "";
			for (int i = 0; i < data.getLiftCount(); i++) {
				list += liftHtml(data.getLift(i));
			}

			t.assign("detailedLiftsContent", list);
			t.parse("detailedLifts");
		}
	}

	/**
	 * Same as fillLiftDetails, but for slopes through slopeHtml.
	 */
	private void fillSlopeDetails(HtmlTemplate t, Skiresort data) {
		if(data != null && data.getSlopeCount() > 0) {
			String list = "";
			for (int i = 0; i < data.getSlopeCount(); i++) {
				list += slopeHtml(data.getSlope(i));
			}

			t.assign("detailedSlopesContent", list);
			t.parse("detailedSlopes");
		}
	}
	/**
	 * Note text spans the last two columns, next to the indent cell, and is HTML-encoded.
	 */
	private String noteRow(String note) {
		return "<tr><td width=\"40px\">&nbsp;</td><td colspan=\"2\" style=\"color: #666666;\">" + TextUtils.htmlEncode(note) + "</td></tr>";
	}

	@Override
	protected String getTemplateName() {
		return "liftsTemplate.html";
	}

	@Override
	protected void fillTemplate(HtmlTemplate template, DetailedTourOrPoi data) {
		putTitle(data, template);
		Skiresort skiresort = data.getSkiresort();
		fillStaticLabels(template);
		fillSlopeStats(template, skiresort);
		fillAltitudes(template, skiresort);
		fillLiftSummary(template, skiresort);
		fillLiftDetails(template, skiresort);
		fillSlopeDetails(template, skiresort);


	}
}
