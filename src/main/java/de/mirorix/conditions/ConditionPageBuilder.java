/*
 * Builds the condition detail page by filling the HTML template named by getTemplateName from a
 * DetailedTourOrPoi. fillTemplate runs the sections in a fixed order: basics, condition details,
 * weather, sharing, author and related objects. Each section assigns placeholder values and then
 * parses a named block. In the private helpers here, a block is parsed only when its data is
 * present, so any block left unparsed drops out of the page.
 */
package de.mirorix.conditions;

import android.content.Context;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.DateFormats;

public class ConditionPageBuilder extends PoiDetailHtmlBuilder {

    public ConditionPageBuilder(Context ctx) {
        super(ctx);

    }

    /**
     * Fills and parses the title block first. It then parses quickfacts sub-blocks before their
     * enclosing block, and parses the short text last.
     */
    private void addPoiBasics(DetailedTourOrPoi conditionDetail, HtmlTemplate template) {

        boolean showQuickfacts = false;
        putTitleWithAltitude(conditionDetail, template);
        putOfflineTitle(conditionDetail, template);
        putPreviewImages(template);

        // Without an image id, no previewImage value is assigned at all.
        if (conditionDetail.getImageId() != null) {
            template.assign("previewImage", squareThumb(conditionDetail.getImageId()));
        }

        String distanceString = conditionDetail.getDistanceString();
        template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
        template.assign("distance", distanceString);


        putCategoryIcon(conditionDetail, template);
        putFavicon(conditionDetail, template);
        // The title block is parsed only after every value it uses (title, images, distance,
        // icons) has been assigned.
        template.parse("title");


        // The flag records whether any quickfacts row was parsed. For example, with a phone but no
        // inspection date, only quickfacts.phone is parsed, and then quickfacts is parsed.
        if (conditionDetail.getDayOfInspection() != null) {
            showQuickfacts = true;
            template.assign("Datum", getString(R.string.Datum));
            template.assign("dayOfInspection", DateFormats.parseAnyDate(conditionDetail.getDayOfInspection()));
            template.parse("quickfacts.dayOfInspection");
        }
        if (conditionDetail.getPhone() != null) {
            showQuickfacts = true;
            template.assign("phone", conditionDetail.getPhone());
            template.assign("phoneLink", conditionDetail.getPhoneHref());
            template.parse("quickfacts.phone");
        }
        // When neither the date nor the phone exists, the whole quickfacts container is skipped
        // rather than rendered empty.
        if (showQuickfacts) {
            template.parse("quickfacts");
        }

        if (conditionDetail.getShortText() != null) {
            template.assign("shorttext", conditionDetail.getShortText());
            template.parse("shorttext");
        }
    }

    private void addConditionDetails(DetailedTourOrPoi conditionDetail, HtmlTemplate template) {

        template.assign("Aktuelle_Bedingung", getString(R.string.Aktuelle_Bedingung));
        template.assign("Beschreibung", getString(R.string.Beschreibung));

        String riskDescription = conditionDetail.getRiskDescription();
        if (riskDescription != null) {
            template.assign("Aktuelle_Gefahren", getString(R.string.Aktuelle_Gefahren));
            template.assign("riskDescription", riskDescription);
            template.parse("riskDescription");
        }

        // The long text is replaced by the short text when it is null or empty. For example,
        // longText "" and shortText "Icy" give the description "Icy". The short text is only
        // checked for null, so an empty short text still parses the block.
        String description = conditionDetail.getLongText();
        if (description == null || description.length() == 0) {
            description = conditionDetail.getShortText();
        }
        if (description != null) {
            template.assign("Beschreibung", getString(R.string.Beschreibung));
            template.assign("description", description);
            template.parse("description");
        }

        String weatherDescription = conditionDetail.getWeatherDescription();
        if (weatherDescription != null) {
            // The placeholder is named Wetter_Bedingung, but its label comes from the Wetter
            // string resource.
            template.assign("Wetter_Bedingung", getString(R.string.Wetter));
            template.assign("weather", weatherDescription);
            template.parse("conditionWeather");
        }
    }

    private void addSharingSection(DetailedTourOrPoi conditionDetail, HtmlTemplate template) {
        if (AppConfig2.isShareWithFriendsEnabled()) {
            template.assign("Mit_Freunden_teilen", getString(R.string.Mit_Freunden_teilen));
            String link = "showsharingoptions://"
                    .concat(conditionDetail.getType().getName())
                    .concat("/").concat(conditionDetail.getId());
            template.assign("sharingLink", link);
            template.parse("shareWithFriends");
        }
        if (conditionDetail.isOwnContent()) {
            template.assign("Aktuelle_Bedingung_loeschen", getString(R.string.Aktuelle_Bedingung_loeschen));
            String deleteLink = "deleteobject://".concat(conditionDetail.getId());
            template.assign("deleteobjectLink", deleteLink);
            template.parse("mycondition");
        }
    }

    private void addRelatedObjects(DetailedTourOrPoi condition, HtmlTemplate template) {
        if (condition.getRelatedObjects() != null
                && condition.getRelatedObjects().size() > 0) {
            template.assign("In_der_Naehe", getString(R.string.In_der_Naehe));
            // The count is turned into a String by concatenating it with "", as assign takes a
            // String here.
            template.assign("relatedObjectsCount", "" + condition.getRelatedObjects().size());
            template.assign("relatedOOI", buildList(condition.getRelatedObjects()));
            template.parse("relatedOOI");
        }
    }

    @Override
    protected String getTemplateName() {
        return "conditionTemplate.html";
    }

    /**
     * Section order matters because each call parses its blocks into the template in sequence.
     */
    @Override
    protected void fillTemplate(HtmlTemplate template, DetailedTourOrPoi conditionDetail) {
        addPoiBasics(conditionDetail, template);

        addConditionDetails(conditionDetail, template);

        putWeather(conditionDetail, template);

        addSharingSection(conditionDetail, template);

        putAuthor(conditionDetail, template);

        addRelatedObjects(conditionDetail, template);
    }

}
