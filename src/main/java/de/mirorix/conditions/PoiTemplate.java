/*
 * Builds the detail page for a point of interest by filling "poiTemplate.html". fillTemplate runs
 * a fixed series of section helpers, some defined here and some inherited from
 * PoiDetailHtmlBuilder. Each helper reads the DetailedTourOrPoi, assigns placeholders, and parses
 * a named block only when there is data for it. Nested blocks such as "quickfacts.phone" or
 * "mountainHut.bedCount.bedCountRooms" are parsed before their enclosing block. For mountain huts,
 * the tag-to-section map built by the constructor sorts hut properties into titled sections.
 */
package de.mirorix.conditions;

import android.content.Context;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.application.Services;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.GeoGame.Choice;
import de.mirorix.objects.GeoGame.Station;
import de.mirorix.objects.MountainHut;
import de.mirorix.objects.Property;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;
import template.engine.html.HtmlTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class PoiTemplate extends PoiDetailHtmlBuilder {

	public PoiTemplate(Context context) {
		super(context);
		// The map is built once per instance here, because addMountainHut reads it during every
		// fillTemplate call.
		buildCategoryMap();
	}

	// maps a mountain hut property tag to the section it is listed under
	private Map<String, String> categoryByTag;

	/**
	 * The values put here must match the string literals that addMountainHut compares section keys
	 * against, such as "Zahlungsmöglichkeiten". If one side changes without the other, that
	 * section stops rendering. A property whose tag is not listed is never shown.
	 */
	private void buildCategoryMap() {
		categoryByTag = new HashMap<String, String>();
		final String eq = "Ausstattung";
		final String service = "Service";
		final String pay = "Zahlungsmöglichkeiten";
		final String acces = "Anfahrt/Zustiege";
		final String awards = "Auszeichnungen (& Barrierefreiheit)";
		final String seminar = "Seminar";
		final String winterroom = "Winterraum";
		final String access = "Zugang zur Hütte";
		final String catering = "Verpflegung";
		final String sparetime = "Freizeit";

		// The map holds two kinds of tags. Some come from the hut's own property list. Others,
		// such as "isSeminarSuitable" or "mountainHutNeedsKey", are the tags addMountainHut gives
		// to the properties it creates from hut flags.
		categoryByTag.put("ShowerAndWC", eq);
		categoryByTag.put("Families", eq);
		categoryByTag.put("suitableForTheDisabled", eq);

		categoryByTag.put("wirelessCoverage", service);
		categoryByTag.put("luggageTransport", service);

		categoryByTag.put("ECCard", pay);
		categoryByTag.put("Creditcard", pay);

		categoryByTag.put("accessibleByCableway", acces);
		categoryByTag.put("accessibleByCar", acces);

		categoryByTag.put("mitKindernAufHuetten", awards);
		categoryByTag.put("ecoLabel", awards);
		categoryByTag.put("soSchmeckenDieBerge", awards);
		categoryByTag.put("geniesserHuette", awards);
		categoryByTag.put("hikingfriendly", awards);

		categoryByTag.put("isSeminarSuitable", seminar);
		categoryByTag.put("mountainHutSeminarDescription", seminar);

		categoryByTag.put("mountainHutHasWinterRoom", winterroom);
		categoryByTag.put("mountainHutWinterRoomNeedsKey", winterroom);
		categoryByTag.put("mountainHutWinterRoomHeated", winterroom);
		categoryByTag.put("mountainHutWinterRoomDescription", winterroom);

		categoryByTag.put("mountainHutNeedsKey", access);
		categoryByTag.put("mountainHutKeyDescription", access);

		categoryByTag.put("Breakfast", catering);
		categoryByTag.put("a_la_Carte", catering);
		categoryByTag.put("HalfPension", catering);
		categoryByTag.put("FullPension", catering);

		categoryByTag.put("climbingWall", sparetime);
		categoryByTag.put("CrossCountrySki", sparetime);
		categoryByTag.put("SnowShoeHiking", sparetime);
		categoryByTag.put("LudgeRuns", sparetime);
		categoryByTag.put("Skitours", sparetime);
		categoryByTag.put("Mountainbike", sparetime);
	}

	/**
	 * Fills and parses the "title" block, then the optional quick-facts block and the short-text
	 * block.
	 */
	private void addPoiBasics(DetailedTourOrPoi detailedTour,
			HtmlTemplate template) {
		putTitleWithAltitude(detailedTour, template);
		putOfflineTitle(detailedTour, template);
		putOpenedState(detailedTour, template);
		putPreviewImages(template);

		// The square preview thumbnail is assigned only when the POI has an image id, so the
		// placeholder stays unset otherwise.
		if (detailedTour.getImageId() != null)
			template.assign("previewImage", squareThumb(detailedTour.getImageId()));

		putCategoryName(detailedTour, template);
		String distance = detailedTour.getDistanceString();
		template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
		template.assign("distance", distance);
		putCategoryIcon(detailedTour, template);
		putFavicon(detailedTour, template);

		// "title" is parsed only after every title placeholder has been assigned by the helpers
		// above.
		template.parse("title");

		// QUICKFACTS
		boolean qf = false;
		// qf records whether any phone child block was parsed. The enclosing "quickfacts" block is
		// parsed only in that case, so a POI with neither a phone nor a cell phone gets no
		// quick-facts section.
		if (detailedTour.getPhone() != null) {
			qf = true;
			template.assign("phone", detailedTour.getPhone());
			template.assign("phoneLink", detailedTour.getPhoneHref());
			template.parse("quickfacts.phone");
		}
		if (detailedTour.getCellPhone() != null) {
			qf = true;
			template.assign("cellPhone", detailedTour.getCellPhone());
			template.assign("cellPhoneLink", detailedTour.getCellPhoneHref());
			template.parse("quickfacts.cellPhone");
		}
		
		if (qf)
			template.parse("quickfacts");
		
		// The short text rendered here can appear again as the description in addContactSection,
		// when the long text is missing or empty.
		if (detailedTour.getShortText() != null) {
			template.assign("shorttext", detailedTour.getShortText());
			template.parse("shorttext");
		}
	}

	/**
	 * Renders the geogame station for this POI. Progress is read from per-game preferences, and
	 * the POI id doubles as the station id.
	 */
	private void addGeoGame(DetailedTourOrPoi detailedTour, HtmlTemplate template) {

		// Stops before touching any preferences when geogaming is switched off or the POI belongs
		// to no game.
		if (!AppConfig2.isGeogamingEnabled())
			return;

		if (detailedTour.getGeoGame() == null)
			return;

		GeoGame geoGame = detailedTour.getGeoGame();

		GeoGamePreferences prefs = Services.getGeoGamePreferences(geoGame
				.getId());
		boolean stationReached = prefs.isStationReached(detailedTour.getId());
		boolean questionAnswered = prefs.isQuizAnswered(detailedTour.getId());

		Station station = geoGame.getStationById(detailedTour.getId());

		// Until the station has been reached, the question block shows the "not yet reached" text
		// instead of the real question.
		if (station.hasChoices()) {
			String question = getString(R.string.Station_noch_nicht_erreicht_);
			if (stationReached)
				question = geoGame.getQuestion(detailedTour.getId());
			template.assign("geogame_question", question);
			template.parse("geogaming.question");
		}

		if (stationReached) {

			StringBuilder answers = new StringBuilder();

			if (station.hasChoices()) {

				// Choices are labelled by incrementing a char, so the first is "A", the second
				// "B", and the third "C".
				char choiceIndex = 'A';

				for (Choice c : station.getChoices()) {
					// While the quiz is unanswered, each choice is wrapped in a link built from
					// the answer URL for that choice. Once it is answered, the links are gone and
					// only the correct choice is highlighted in green.
					if (!questionAnswered) {
						answers.append("<a href=\"");
						answers.append(UrlActionHandler.geoGameAnswerUrl(
								detailedTour, station, c));
						answers.append("\" style=\"-webkit-touch-callout: none;\">");
					}
					if (c.isAnswer() && questionAnswered)
						answers.append("<li style=\"color:white; background-color:green;\">");
					else
						answers.append("<li>");
					answers.append(String.format("%s: %s", choiceIndex,
							c.getChoice()));
					answers.append("</li>");
					if (!questionAnswered)
						answers.append("</a>");
					choiceIndex++;
				}

			} else {

				// A station without choices offers a single link to the next station until it is
				// answered. After that the builder stays empty.
				if (!questionAnswered) {
					answers.append("<ul class=\"menuepunkte\">");
					answers.append("<a href=\"");
					answers.append(UrlActionHandler.geoGameAnswerUrl(
							detailedTour, station, null));
					 answers.append("\" style=\"-webkit-touch-callout: none;\">");
					answers.append(String.format("<li>%s</li>",
							getString(R.string.Zur_naechsten_Station)));
					answers.append("</a>");
					answers.append("</ul>");
				}
			}

			String html = answers.toString();

			// The answers block is skipped when the builder is empty, which happens for an
			// answered station with no choices.
			if (TextHelper.isNotBlank(html)) {
				template.assign("geogame_answers", html);
				template.parse("geogaming.answers");
			}
		}

		// The solution is shown only after an answer, and only when it is neither null nor empty.
		if (questionAnswered) {
			String solution = geoGame.getSolution(detailedTour.getId());
			if (solution != null && !solution.equals("")) {
				template.assign("Loesung_bisher", getString(R.string.Loesung_bisher));
				template.assign("geogame_solution",
						geoGame.getSolution(detailedTour.getId()));
				template.parse("geogaming.solution");
			}
		}

		// The enclosing "geogaming" block is parsed whenever geogaming is enabled and a game is
		// present, even if none of its child blocks were parsed.
		template.parse("geogaming");
	}

	/**
	 * Fills the sub-categories, contact, address, booking, description, hours, open months, fees,
	 * transit, getting-there and parking blocks. Each block is parsed only when its data exists.
	 */
	private void addContactSection(DetailedTourOrPoi detailedTour,
			HtmlTemplate template) {
		// DESCRIPTION LABEL
		template.assign("Beschreibung", getString(R.string.Beschreibung));

		putSubCategories(detailedTour, template);

		// LANDLORDNAME
		if (detailedTour.getMountainHut() != null
				&& detailedTour.getMountainHut().getLandlordName() != null) {
			DebugLog.error(getClass(), "Has landlordname");
			template.assign("Kontakt", getString(R.string.Kontakt));
			template.assign("landlordName", detailedTour.getMountainHut()
					.getLandlordName());
			template.parse("contact");
		}

		// ADDRESS
		String[] address = detailedTour.getAddressStringArray();
		// Address elements 0 and 1 form the street and elements 2 and 3 the town. Trimming turns
		// two empty parts into an empty string, so for example {"Hauptstr.", "5", "", ""} gives
		// street "Hauptstr. 5" and no town line.
		String street = (address[0] + " " + address[1]).trim();
		String town = (address[2] + " " + address[3]).trim();
		boolean hasAddress = false;
		if (street.length() > 0) {
			hasAddress = true;
			template.assign("street", street);
			template.parse("address.street");
		}
		if (town.length() > 0) {
			hasAddress = true;
			template.assign("town", town);
			template.parse("address.town");
		}

		String email = detailedTour.getEmail();
		if (email != null) {
			hasAddress = true;
			template.assign("email", email);
			template.parse("address.email");
		}

		String homepage = detailedTour.getHomepageString();
		// Unlike email, the homepage is tested by length, so an empty string hides it.
		if (homepage.length() > 0) {
			hasAddress = true;
			template.assign("homepage", homepage);
			template.parse("address.homepage");
		}
		// The "address" block is parsed if at least one of street, town, email or homepage was
		// parsed.
		if (hasAddress) {
			template.assign("Adresse", getString(R.string.Adresse));
			template.parse("address");
		}

		// BOOKING
		if (detailedTour.showBookingLink()) {
			String bookingTitle = detailedTour.getBookingTitle();
			if (bookingTitle == null || bookingTitle.trim().equals(""))
				bookingTitle = getString(R.string.Buchen);
			template.assign("Buchen",
					bookingTitle.toUpperCase(Locale.getDefault()));
			template.assign("openbookingLink",
					"openbookingurl://".concat(detailedTour.getBookingUrl()));
			template.parse("booking");
		}

		// DESCRIPTION
		String description = detailedTour.getLongText();
		// The long text is preferred. A null or empty long text falls back to the short text, and
		// the block is skipped only when both are unavailable.
		if (description == null || description.length() == 0)
			description = detailedTour.getShortText();
		if (description != null) {
			template.assign("Beschreibung", getString(R.string.Beschreibung));
			template.assign("description", description);
			template.parse("description");
		}

		// OPENING TIMES
		if (detailedTour.getBusinessHours() != null
				&& detailedTour.getBusinessHours().length() > 0) {
			template.assign("Oeffnungszeiten", getString(R.string.Oeffnungszeiten));
			template.assign("businessHours", detailedTour.getBusinessHours());
			template.parse("businessHours");
		}

		// OPEN MONTHS
		if (detailedTour.getMountainHut() != null
				&& detailedTour.getMountainHut().hasOpenMonths()) {
			ArrayList<String> months = detailedTour.getMountainHut()
					.getOpenMonths();
			// Every month index i gets a placeholder "openMonths_i". An entry equal to "O", in
			// either case, receives a selected class and the customer colour, while any other
			// entry, including null, gets an empty string. For example, entry 3 being "o" marks
			// openMonths_3 as selected.
			for (int i = 0; i < months.size(); ++i) {
				String monthString = months.get(i);
				String replaceString = "";
				if (monthString != null
						&& monthString.equalsIgnoreCase("O"))
					replaceString = "class=\"selected\" style=\"background-color: "
							+ getCustomerColor() + ";\"";
				template.assign("openMonths_" + i, replaceString);
			}
			putMonthNames(template);
			template.parse("openMonths");
		}

		// FEES
		if (detailedTour.getFees() != null) {
			template.assign("Gebuehren", getString(R.string.Gebuehren));
			template.assign("fees", detailedTour.getFees());
			template.parse("fees");
		}

		// PUBLIC TRANSIT
		if (detailedTour.getPublicTransit() != null) {
			template.assign("Oeffentliche_Verkehrsmittel", getString(R.string.Oeffentliche_Verkehrsmittel));
			template.assign("publicTransit", detailedTour.getPublicTransit());
			template.parse("publicTransit");
		}

		// GETTING THERE
		if (detailedTour.getGettingThere() != null) {
			template.assign("Anfahrt", getString(R.string.Anfahrt));
			template.assign("gettingThere", detailedTour.getGettingThere());
			template.parse("gettingThere");
		}

		// PARKING
		if (detailedTour.getParking() != null) {
			template.assign("Parken", getString(R.string.Parken));
			template.assign("parking", detailedTour.getParking());
			template.parse("parking");
		}
	}

	/**
	 * Renders the mountain-hut section: logo, category, year built, AV classification, bed counts
	 * and grouped properties. A POI without a hut gets nothing.
	 */
	private void addMountainHut(DetailedTourOrPoi detailedTour,
			HtmlTemplate template) {

		MountainHut mh = detailedTour.getMountainHut();

		if (mh != null) {
			if (mh.isOfficialAvMountainHut())
			{
				template.parse("mountainHut.officialAVHutLogo");
			}

			// The category name comes from the POI category tree, found by the POI's category id.
			// It is skipped when the tree is unavailable or the id is not in it.
			CategoryItem root = TourDataManager.getInstance(getContext())
					.getCategoryItem(TreeType.POI);
			CategoryItem catItem = null;
			if (root != null && (catItem = root.findById(detailedTour.getCategoryid())) != null) {
				template.assign("mountainHutCategory", catItem.getName());
				template.parse("mountainHut.category");
			}

			// YEAR BUILT
			if (mh.getYearBuilt() > 0) {
				template.assign("yearBuilt", getString(R.string.Baujahr) + " " + mh.getYearBuilt());
				template.parse("mountainHut.year");
			}

			// AV CLASSIFICATION LABEL
			template.assign("AV_Klassifizierung", getString(R.string.AV_Klassifizierung));
			// AV CLASSIFICATION SUBCAT
			template.assign("Kategorien", getString(R.string.Kategorien));
			template.assign("Kategorie", getString(R.string.Kategorie));
			template.assign("Beschreibung_Kategorie_I",
					getString(R.string.Beschreibung_Kategorie_I));
			template.assign("Beschreibung_Kategorie_II", getString(R.string.Beschreibung_Kategorie_II));
			template.assign("Beschreibung_Kategorie_III",
					getString(R.string.Beschreibung_Kategorie_III));

			// A missing classification label is shown as the localized "k_A_" text.
			String catStr = mh.getClassificationLabel();
			if (catStr == null)
				catStr = getString(R.string.k_A_);
			template.assign("avclassificationLabel", catStr);

			// BED COUNTS
			if (mh.hasBeds()) {
				template.assign("Schlafplaetze", getString(R.string.Schlafplaetze));

				if (mh.getBedCountRooms() > 0) {
					template.assign("Betten", getString(R.string.Anzahl_Betten));
					template.assign("bedCountRooms", Integer.toString(mh
							.getBedCountRooms()));
					template.parse("mountainHut.bedCount.bedCountRooms");
				}

				if (mh.getBedCountTwinRooms() > 0) {
					template.assign("Zweibettzimmer", getString(R.string.Anzahl_Betten_in_Zweibettzimmern));
					template.assign("bedCountTwinRooms", Integer.toString(mh
							.getBedCountTwinRooms()));
					template.parse("mountainHut.bedCount.bedCountTwinRooms");
				}

				if (mh.getBedCountCommunalBunks() > 0) {
					template.assign("Matratzenlager", getString(R.string.Matratzenlager));
					template.assign("bedCountCommunalBunks", Integer.toString(mh
							.getBedCountCommunalBunks()));
					template.parse("mountainHut.bedCount.bedCountCommunalBunks");
				}

				if (mh.getBedCountWinterroom() > 0) {
					template.assign("Winterraum", getString(R.string.Winterraum));
					template.assign("bedCountWinterRoom", Integer.toString(mh
							.getBedCountWinterroom()));
					template.parse("mountainHut.bedCount.bedCountWinterRoom");
				}
				template.parse("mountainHut.bedCount");
			}

			// PROPERTIES
			List<Property> properties = new ArrayList<Property>();

			if (mh.isSeminarSuitable()) {
				properties.add(new Property("isSeminarSuitable",
						getString(R.string.fuer_Seminare_geeignet)));
				if (TextHelper.isNotBlank(mh.getSeminarDesc())) {
					properties.add(new Property(
							"mountainHutSeminarDescription", mh
									.getSeminarDesc()));
				}
			}
			if (mh.hasWinterRoom()) {
				properties.add(new Property("mountainHutHasWinterRoom",
						getString(R.string.Winterraum_vorhanden)));
				if (mh.winterRoomNeedsKey()) {
					properties.add(new Property(
							"mountainHutWinterRoomNeedsKey",
							getString(R.string.Schluessel_erforderlich)));
				}
				if (mh.isWinterRoomHeated()) {
					properties.add(new Property("mountainHutWinterRoomHeated",
							getString(R.string.Winterraum_beheizt)));
				}
				if (TextHelper.isNotBlank(mh.getWinterRoomDesc())) {
					properties.add(new Property(
							"mountainHutWinterRoomDescription", mh
									.getWinterRoomDesc()));
				}
			}
			if (mh.hutNeedsKey()) {
				properties.add(new Property("mountainHutNeedsKey",
						getString(R.string.Schluessel_erforderlich)));
				if (TextHelper.isNotBlank(mh.getKeyDesc())) {
					properties.add(new Property("mountainHutKeyDescription", mh
							.getKeyDesc()));
				}
			}

			if (mh.getProperties() != null)
				properties.addAll(mh.getProperties());

			// Every distinct section name gets its own builder. Because several tags share one
			// section, containsKey keeps an existing builder from being replaced.
			Map<String, StringBuilder> categorizedProps = new HashMap<String, StringBuilder>();
			for (String key : categoryByTag.values()) {
				if (!categorizedProps.containsKey(key)) {
					categorizedProps.put(key, new StringBuilder());
				}
			}

			// The text of each property is appended to its section with a line break. For example,
			// "ECCard" and "Creditcard" both land in "Zahlungsmöglichkeiten" as "text1<br
			// />text2<br />". Tags missing from the map are skipped.
			for (Property p : properties) {
				String key = categoryByTag.get(p.getTag());
				if (key != null) {
					StringBuilder sb = categorizedProps.get(key);
					sb.append(p.getText()).append("<br />");
				}
			}

			// HashMap iteration order is unspecified, but each branch parses its own distinct
			// block, and a section with an empty builder is skipped.
			for (Entry<String, StringBuilder> e : categorizedProps.entrySet()) {
				if (e.getKey().equals("Ausstattung")
						&& e.getValue().length() > 0) {
					template.assign("Ausstattung", getString(R.string.Ausstattung));
					template.assign("propEquipment", e.getValue().toString());
					template.parse("mountainHut.propEquipment");
				} else if (e.getKey().equals("Service")
						&& e.getValue().length() > 0) {
					template.assign("Service", getString(R.string.Service));
					template.assign("propService", e.getValue().toString());
					template.parse("mountainHut.propService");
				} else if (e.getKey().equals("Zahlungsmöglichkeiten")
						&& e.getValue().length() > 0) {
					template.assign("Zahlungsmoeglichkeiten", getString(R.string.Zahlungsmoeglichkeiten));
					template.assign("propPayment", e.getValue().toString());
					template.parse("mountainHut.propPayment");
				} else if (e.getKey().equals("Anfahrt/Zustiege")
						&& e.getValue().length() > 0) {
					template.assign("Anfahrt_Zustiege", getString(R.string.Anfahrt_Zustiege));
					template.assign("propGettingThere", e.getValue().toString());
					template.parse("mountainHut.propGettingThere");
				} else if (e.getKey().equals("Auszeichnungen (& Barrierefreiheit)")
						&& e.getValue().length() > 0) {
					template.assign("Auszeichnungen____Barrierefreiheit_",
							getString(R.string.Auszeichnungen____Barrierefreiheit_));
					template.assign("propAwards", e.getValue().toString());
					template.parse("mountainHut.propAwards");
				} else if (e.getKey().equals("Seminar")
						&& e.getValue().length() > 0) {
					template.assign("Seminar", getString(R.string.Seminar));
					template.assign("propSeminar", e.getValue().toString());
					template.parse("mountainHut.propSeminar");
				} else if (e.getKey().equals("Winterraum")
						&& e.getValue().length() > 0) {
					template.assign("Winterraum", getString(R.string.Winterraum));
					template.assign("propWinterroom", e.getValue().toString());
					template.parse("mountainHut.propWinterroom");
				} else if (e.getKey().equals("Zugang zur Hütte")
						&& e.getValue().length() > 0) {
					template.assign("Zugang_zur_Huette",
							getString(R.string.Zugang_zur_Huette));
					template.assign("propAccess", e.getValue().toString());
					template.parse("mountainHut.propAccess");
				} else if (e.getKey().equals("Verpflegung")
						&& e.getValue().length() > 0) {
					template.assign("Verpflegung", getString(R.string.Verpflegung));
					template.assign("propCatering", e.getValue().toString());
					template.parse("mountainHut.propCatering");
				} else if (e.getKey().equals("Freizeit")
						&& e.getValue().length() > 0) {
					template.assign("Freizeit", getString(R.string.Freizeit));
					template.assign("propSparetime", e.getValue().toString());
					template.parse("mountainHut.propSparetime");
				}
			}
			// The equipment label is assigned again right before the enclosing "mountainHut" block
			// is parsed, whether or not the equipment section was shown.
			template.assign("Ausstattung", getString(R.string.Ausstattung));
			template.parse("mountainHut");
		}
	}

	/**
	 * Shows the recommended tours as an inherited list rendering, together with their count.
	 * Nothing is shown for a null or empty list.
	 */
	private void addTourRecommendations(DetailedTourOrPoi detailedTour,
			HtmlTemplate template) {
		if (detailedTour.getTourRecommendations() != null
				&& detailedTour.getTourRecommendations().size() > 0) {
			template.assign("tourRecommendations",
					buildList(detailedTour.getTourRecommendations()));
			template.assign("Tourempfehlungen", getString(R.string.Tourempfehlungen));
			template.assign("tourRecommendationsCount", Integer.toString(detailedTour
					.getTourRecommendations().size()));
			template.parse("tourRecommendations");
		}
	}

	/**
	 * Tours in the surroundings come from the mountain hut, so POIs without a hut never show this
	 * block.
	 */
	private void addTransitTours(DetailedTourOrPoi detailedTour,
			HtmlTemplate template) {
		if (detailedTour.getMountainHut() != null
				&& detailedTour.getMountainHut().getTransitTours() != null
				&& detailedTour.getMountainHut().getTransitTours().size() > 0) {
			template.assign("transitTours",
					buildList(detailedTour.getMountainHut().getTransitTours()));
			template.assign("Touren_in_der_Umgebung", getString(R.string.Touren_in_der_Umgebung));
			template.assign("transitToursCount", Integer.toString(detailedTour
					.getMountainHut().getTransitTours().size()));
			template.parse("transitTours");
		}
	}

	/**
	 * Access tours also come from the mountain hut and are shown only when the list is non-empty.
	 */
	private void addAccessTours(DetailedTourOrPoi detailedTour,
			HtmlTemplate template) {
		if (detailedTour.getMountainHut() != null
				&& detailedTour.getMountainHut().getAccessTours() != null
				&& detailedTour.getMountainHut().getAccessTours().size() > 0) {
			template.assign("accessTours",
					buildList(detailedTour.getMountainHut().getAccessTours()));
			template.assign("Zustiege", getString(R.string.Zustiege));
			template.assign("accessToursCount", Integer.toString(detailedTour
					.getMountainHut().getAccessTours().size()));
			template.parse("accessTours");
		}
	}

	@Override
	protected String getTemplateName() {
		return "poiTemplate.html";
	}

	@Override
	protected void fillTemplate(HtmlTemplate template,
			DetailedTourOrPoi detailedTour) {

		// Each section runs in this fixed order and decides by itself whether its blocks are
		// parsed, so missing data only leaves that section out.
		addPoiBasics(detailedTour, template);
		addGeoGame(detailedTour, template);
		addContactSection(detailedTour, template);
		putWeather(detailedTour, template);
		putProtectedAreas(detailedTour, template);
		addMountainHut(detailedTour, template);
		putActionLinks(detailedTour, template);
		putAuthor(detailedTour, template);
		putConditions(detailedTour, template);
		addAccessTours(detailedTour, template);
		addTourRecommendations(detailedTour, template);
		addTransitTours(detailedTour, template);
		putMediaPlayerSpace(detailedTour, template);
	}
}
