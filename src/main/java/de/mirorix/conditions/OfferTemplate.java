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
			t.a("previewImage", squareThumb(data.getImageId()));
		}
		
		String distance = data.getDistanceString();

		t.a("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		t.a("distance", distance);
		putCategoryIcon(data, t);
		putFavicon(data, t);
		
		t.a("title");

		// Records whether any quick fact was set, so the enclosing block is enabled only when it
		// has content. The phone is the only fact checked here.
		boolean hasQuickfactsBlock = false;

		if (data.getPhone() != null) {
			t.a("phone", data.getPhone());
			t.a("phoneLink", data.getPhoneHref());
			t.a("quickfacts.phone");
			hasQuickfactsBlock = true;
		}

		if(hasQuickfactsBlock) {
			t.a("quickfacts");
		}

		if(data.getShortText() != null) {
			t.a("shorttext", data.getShortText());
			t.a("shorttext");
		}
	}
	private void fillOfferDetails(DetailedTourOrPoi data, HtmlTemplate t) {
		t.a("Beschreibung", getString(R.string.Beschreibung));

		String description = data.getLongText();

		// Blank or whitespace-only text leaves the description section off.
		if(description != null && description.trim().length() > 0) {
			t.a("descriptionText", description);
			t.a("description");
		}

		Offer offer = data.getOffer();

		if(offer != null) {

			if(offer.hasPriceText()) {
				t.a("Preis", getString(R.string.Preis));
				t.a("ab", getString(R.string.ab));
				t.a("priceText", offer.getPriceText());
				t.a("price");
			}

			if(offer.hasDuration()) {
				t.a("Dauer", getString(R.string.Dauer));
				t.a("durationText", offer.getDurationText());
				t.a("duration");
			}

			if(offer.hasOfferer()) {
				t.a("Anbieter", getString(R.string.Anbieter));
				t.a("offererName", offer.getOffererName());
				t.a("offererLink", UrlActionHandler.offerUrl(offer));
				t.a("offerer");
			}

			if(offer.showBookingLink()) {
				// Upper-cased with the device's default locale, so the casing follows that
				// language's rules.
				t.a("Buchen", getString(R.string.Buchen).toUpperCase(Locale.getDefault()));
				t.a("openbookingLink", "openbookingurl://".concat(offer.getBookingUrl()));
				t.a("booking");
			}

			if(offer.hasTerms()) {
				t.a("Bedingungen", getString(R.string.Bedingungen));
				t.a("termsText", offer.getTerms());
				t.a("terms");
			}

			if(offer.hasServices()) {
				t.a("Dienstleistungen", getString(R.string.Dienstleistungen));
				t.a("servicesText", offer.getServices());
				t.a("services");
			}
		}
	}
	private void fillRelatedObjects(DetailedTourOrPoi data, HtmlTemplate t) {
		// A null or empty list leaves the whole section off, including the count.
		if(data.getRelatedObjects() != null && data.getRelatedObjects().size() > 0) {
			t.a("In_der_Naehe", getString(R.string.In_der_Naehe));
			t.a("relatedObjectsCount", "" + data.getRelatedObjects().size());

			t.a("relatedOOI", buildList(data.getRelatedObjects()));
			t.a("relatedOOI");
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
