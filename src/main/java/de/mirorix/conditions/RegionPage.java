/*
 * Fills the region template from a RegionDescription. Title, category and protected-area icon are
 * always assigned. Area, short text, restrictions and rules, and the top-ten tours are each
 * assigned and then parsed only when the data has them, so missing sections stay out of the page.
 */
package de.mirorix.conditions;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.RegionDescription;

import template.engine.html.HtmlTemplate;

public class RegionPage extends HtmlListBuilder<RegionDescription> {

  public RegionPage(Context context) {
    super(context);
  }

  @Override
  protected String getTemplateName() {
    return "regionTemplate.html";
  }

  @Override
  protected void fillTemplate(HtmlTemplate template, RegionDescription data) {
    template.assign("title", data.getTitle());
    // The leading space separates the icon from the title. Regions that are not protected get an
    // empty string, so the placeholder is still filled.
    template.assign("protectedAreaImage", data.isProtectedArea() ? (" " + ProtectedAreaHtml.protectedAreaIcon()) : "");
    template.assign("regionCategory", data.getCategoryName());
    // Size of the protected area
    if (data.isProtectedArea() && (data.getProtectedArea().hasArea())) {
      template.assign("Groesse", getString(R.string.Groesse));
      // The area is followed by the localized kilometre unit and a superscript two, e.g. an area
      // of 12 becomes "12 " + unit + "²".
      template.assign("area", data.getProtectedArea().getArea() + " " + getString(R.string.km) + "\u00B2");
      template.parse("area");
    }
    // a short description of the region
    if (data.hasDescription()) {
      template.assign("shorttext", data.getDescription());
      template.parse("shorttext");
    }
    // restrictions and rules for protected areas
    if (data.isProtectedArea()) {
      template.assign("restrictionsAndRules", ProtectedAreaHtml.restrictionsAndRulesHtml(getContext(), data));
      template.parse("restrictionsAndRules");
    }
    // top-ten tours
    if (data.hasTopTenTours()) {
      template.assign("Top10Touren", getString(R.string.Die_schoensten_Touren_der_Region));
      // The count in the heading comes from the same list that is passed to buildList, so the two
      // agree.
      template.assign("top10ToursCount", "" + data.getTopTenTours().size());
      template.assign("top10Tours", buildList(data.getTopTenTours()));
      template.parse("top10Tours");
    }
  }
}
