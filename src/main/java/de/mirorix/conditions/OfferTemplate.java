/*
 * Fills the detail page for an offer. fillTemplate runs the title, quick facts and short text
 * first, then the description and offer fields, then action links and author, and finally the list
 * of nearby objects. Each optional section has its variables assigned and its block parsed only
 * when its data is present, so missing fields leave their blocks out.
 */
package de.mirorix.conditions;

import android.content.Context;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Offer;

import java.util.Locale;

public class OfferTemplate extends PoiDetailHtmlBuilder {
	public OfferTemplate(Context context) {
		super(context);
	}
	private void fillPoiBasics(DetailedTourOrPoi data, HtmlTemplate t) {
		putTitleWithAltitude(data, t);
		putOfflineTitle(data, t);
		
	    putPreviewImages(t);
	    
		
		if(data.getImageId() != null) {
			t.assign("previewImage", squareThumb(data.getImageId()));
		}
		
		String distance = data.getDistanceString();

		t.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		t.assign("distance", distance);
		putCategoryIcon(data, t);
		putFavicon(data, t);
		
		t.parse("title");

		// The outer quickfacts block is parsed only after at least one inner entry; at present the
		// phone entry is the only one that sets this.
		boolean hasQuickfactsBlock = false;

		if (data.getPhone() != null) {
			t.assign("phone", data.getPhone());
			t.assign("phoneLink", data.getPhoneHref());
			t.parse("quickfacts.phone");
			hasQuickfactsBlock = true;
		}

		if(hasQuickfactsBlock) {
			t.parse("quickfacts");
		}

		if(data.getShortText() != null) {
			t.assign("shorttext", data.getShortText());
			t.parse("shorttext");
		}
	}
	private void fillOfferDetails(DetailedTourOrPoi data, HtmlTemplate t) {
		t.assign("Beschreibung", getString(R.string.Beschreibung));

		String description = data.getLongText();

		// Long text that is empty or only whitespace is treated as absent.
		if(description != null && description.trim().length() > 0) {
			t.assign("descriptionText", description);
			t.parse("description");
		}

		Offer offer = data.getOffer();

		// A null offer skips every offer section; otherwise each section has its own presence
		// check.
		if(offer != null) {

			if(offer.hasPriceText()) {
				t.assign("Preis", getString(R.string.Preis));
				t.assign("ab", getString(R.string.ab));
				t.assign("priceText", offer.getPriceText());
				t.parse("price");
			}

			if(offer.hasDuration()) {
				t.assign("Dauer", getString(R.string.Dauer));
				t.assign("durationText", offer.getDurationText());
				t.parse("duration");
			}

			if(offer.hasOfferer()) {
				t.assign("Anbieter", getString(R.string.Anbieter));
				t.assign("offererName", offer.getOffererName());
				t.assign("offererLink", UrlActionHandler.offerUrl(offer));
				t.parse("offerer");
			}

			if(offer.showBookingLink()) {
				t.assign("Buchen", getString(R.string.Buchen).toUpperCase(Locale.getDefault()));
				t.assign("openbookingLink", "openbookingurl://".concat(offer.getBookingUrl()));
				t.parse("booking");
			}

			if(offer.hasTerms()) {
				t.assign("Bedingungen", getString(R.string.Bedingungen));
				t.assign("termsText", offer.getTerms());
				t.parse("terms");
			}

			if(offer.hasServices()) {
				t.assign("Dienstleistungen", getString(R.string.Dienstleistungen));
				t.assign("servicesText", offer.getServices());
				t.parse("services");
			}
		}
	}
	private void fillRelatedObjects(DetailedTourOrPoi data, HtmlTemplate t) {
		if(data.getRelatedObjects() != null && data.getRelatedObjects().size() > 0) {
			t.assign("In_der_Naehe", getString(R.string.In_der_Naehe));
			// The count is assigned as a string, e.g. "3".
			t.assign("relatedObjectsCount", "" + data.getRelatedObjects().size());

			t.assign("relatedOOI", buildList(data.getRelatedObjects()));
			t.parse("relatedOOI");
		}
	}
	@Override
	protected String getTemplateName() {
		return "offerTemplate.html";
	}

	@Override
	protected void fillTemplate(HtmlTemplate template, DetailedTourOrPoi data) {
		fillPoiBasics(data, template);
		
		fillOfferDetails(data, template);

		putActionLinks(data, template);
		putAuthor(data, template);
		
		fillRelatedObjects(data, template);
	}
}
