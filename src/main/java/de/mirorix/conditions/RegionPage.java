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
    template.a("title", data.getTitle());
    template.a("protectedAreaImage", data.isProtectedArea() ? (" " + ProtectedAreaHtml.protectedAreaIcon()) : "");
    template.a("regionCategory", data.getCategoryName());
    // Size of the protected area
    if (data.isProtectedArea() && (data.getProtectedArea().hasArea())) {
      template.a("Groesse", getString(R.string.Groesse));
      template.a("area", data.getProtectedArea().getArea() + " " + getString(R.string.km) + "\u00B2");
      template.a("area");
    }
    // a short description of the region
    if (data.hasDescription()) {
      template.a("shorttext", data.getDescription());
      template.a("shorttext");
    }
    // restrictions and rules for protected areas
    if (data.isProtectedArea()) {
      template.a("restrictionsAndRules", ProtectedAreaHtml.restrictionsAndRulesHtml(getContext(), data));
      template.a("restrictionsAndRules");
    }
    // top-ten tours
    if (data.hasTopTenTours()) {
      template.a("Top10Touren", getString(R.string.Die_schoensten_Touren_der_Region));
      template.a("top10ToursCount", "" + data.getTopTenTours().size());
      template.a("top10Tours", buildList(data.getTopTenTours()));
      template.a("top10Tours");
    }
  }
}
