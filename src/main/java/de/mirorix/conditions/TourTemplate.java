package de.mirorix.conditions;

import android.content.Context;
import android.text.TextUtils;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.GeoGamePreferences;
import de.mirorix.application.Services;
import de.mirorix.location.UtmCoordinate;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.BelayProperties;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Difficulty;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.Exposition;
import de.mirorix.objects.Images.Image;
import de.mirorix.objects.Meta;
import de.mirorix.objects.Mountaineering;
import de.mirorix.objects.Property;
import de.mirorix.objects.Season;
import de.mirorix.objects.TourDifficulty;
import de.mirorix.routeguidance.RouteGuidanceLauncher;
import de.mirorix.util.DateUtils2;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class TourTemplate extends PoiDetailHtmlBuilder {

    public TourTemplate(final Context context) {
        super(context);
    }

    private String galleryImagesHtml(final int commentId, final ArrayList<Image> images) {
        String buffer = "";
        if (images != null && images.size() > 0) {
            buffer += "<br />";
            for (int i = 0; i < images.size(); i++) {
                buffer += galleryImageLink(commentId, i, images.get(i));
            }
        }
        return buffer;
    }

    private String buildConditionsHtml(final ArrayList<Comment> data) {
        final StringBuilder buffer = new StringBuilder();
        if (data.size() > 0) {
            buffer.append("<br />");
        }
        for (int i = 0; i < data.size(); i++) {
            final Comment comment = data.get(i);
            buffer.append(commentHtml(i, comment));
            if (comment.hasGalleryImages()) {
                for (final Image image : comment.getGalleryImages()) {
                    squareThumb(image.getId());
                }
            }
        }
        return buffer.toString();
    }

    private String buildRatingIcons(final int rating) {
        String buffer = "";
        for (int i = 0; i < rating; i++) {
            buffer += "<img src=\"file:///android_asset/bewertung_grau.png\" class=\"bewertung\" />";
        }
        for (int i = rating; i < 6; i++) {
            buffer += "<img src=\"file:///android_asset/bewertung_rahmen.png\" class=\"bewertung\" />";
        }
        return buffer;
    }

    private String commentHtml(final int i, final Comment comment) {
        String temp = comment.getAuthorName();
        if (temp != null) {
            temp = TextUtils.htmlEncode(temp);
        } else {
            temp = "";
        }
        String author = "<span style=\"font-size: 18px\">" + temp + "</span>";
        String date = DateUtils2.parseAnyDate(comment.getDateOfCreation());
        if (date == null) {
            date = "";
        } else {
            date = "<br /><br />" + date;
        }
        String rating = buildStarRating(comment.getAssessment());
        String comm = comment.getDescription();
        if (comm != null) {
            if (!comm.equals("")) {
                comm = "<br /><br />" + TextUtils.htmlEncode(comm);
            }
        } else {
            comm = "";
        }
        String galleryImages = galleryImagesHtml(i, comment.getGalleryImages());
        return "<div class=\"block\">" + author + date + "<span style=\"float: right; margin-right: 33px\">" + rating + "</span>" + comm
                + galleryImages + "</div><hr />";
    }

    private String galleryImageLink(final int commentId, final int imageId, final Image image) {
        final String res = String.format(Locale.GERMANY, "<a href=\"commentgallery://%d/%d\" style=\"-webkit-touch-callout: none;\"><img id=\"%s\" src=\"file:///android_asset/tour_default.png\" class=\"bildergalerie\" /></a>",
                commentId, imageId, "image".concat(image.getId()));
        return res;
    }

    private String buildStarRating(final int rating) {
        String buffer = "";
        if (rating > 0) {
            for (int i = 1; i <= rating; i++) {
                buffer += "<img src=\"file:///android_asset/rating_star_gold.png\" class=\"stern\" />";
            }
            for (int i = rating + 1; i < 6; i++) {
                buffer += "<img src=\"file:///android_asset/rating_star_grey.png\" class=\"stern\" />";
            }
        }
        return buffer;
    }

    private void fillHeader(DetailedTourOrPoi poi, HtmlTemplate html) {
        boolean preview_image_done = false;
        String title = (poi.getGeoGame() != null ? poi.getGeoGame().getTitle() : poi.getTitle());
        html.put("title", title);
        putOpenedState(poi, html);
        fillStageTourBadge(poi, html);
        if (poi.getImageId() != null) {
            if (FileUtils.isFileUri(poi.getImageId())) {
                File file = new File(poi.getImageId().substring(7));
                if (file.exists()) {
                    html.put("previewImageSource", poi.getImageId());
                    preview_image_done = true;
                }
            } else {
                String thumb = squareThumb(poi.getImageId());
                html.put("previewImage", thumb);
            }
        }
        if (!preview_image_done) {
            putPreviewImages(html);
        }
        putCategoryName(poi, html);
        if (!poi.isPublished()) {
            html.put("unpublished", getString3(R.string.Unveroeffentlicht));
            html.show("title.unpublished");
        }
        String distance = poi.getDistanceString();
        html.put("Entfernung_von_hier", getString3(R.string.Entfernung_von_hier));
        html.put("distance", distance);
        putOfflineTitle(poi, html);
        putCategoryIcon(poi, html);
        html.put("imageTopVisibility", visibility(poi.isTop()));
        putFavicon(poi, html);

        html.show("title");
        boolean quick_facts_visible = false;
        TourDifficulty difficulty = poi.getTourDifficulty();
        if (!difficulty.equals(TourDifficulty.NONE)) {
            html.put("Schwierigkeit", getString3(R.string.Schwierigkeit));
            html.put("difficulty", difficulty.getName());
            html.put("difficulty_color", difficulty.getHtmlColor());
            html.show("quickfacts.difficulty");
            quick_facts_visible = true;
        }
        if (poi.getCondition() > 0) {
            html.put("Kondition", getString3(R.string.Kondition));
            html.put("ratingCondition", buildRatingIcons(poi.getCondition()));
            html.show("quickfacts.condition");
            quick_facts_visible = true;
        }
        if (poi.getQualityOfExperience() > 0) {
            html.put("Erlebnis", getString3(R.string.Erlebnis));
            html.put("ratingQualityOfExperience", buildRatingIcons(poi.getQualityOfExperience()));
            html.show("quickfacts.experience");
            quick_facts_visible = true;
        }
        if (poi.getLandscape() > 0) {
            html.put("Landschaft", getString3(R.string.Landschaft));
            html.put("ratingLandscape", buildRatingIcons(poi.getLandscape()));
            html.show("quickfacts.landscape");
            quick_facts_visible = true;
        }
        if (poi.getTechnique() > 0) {
            html.put("Technik", getString3(R.string.Technik));
            html.put("ratingTechnique", buildRatingIcons(poi.getTechnique()));
            html.show("quickfacts.technique");
            quick_facts_visible = true;
        }
        if (quick_facts_visible) {
            html.show("quickfacts");
        }
        if (poi.getShortText() != null) {
            html.put("shorttext", poi.getShortText());
            html.show("shorttext");
        }
    }

    private void fillGeoGame(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (AppConfig2.isGeogamingEnabled()) {
            if ((poi.getGeoGameId() != null)) {
                GeoGamePreferences settings = Services.getGeoGamePreferences(poi.getGeoGameId());
                int quiz_headline = R.string.Jetzt_am_Quiz_teilnehmen;
                String quiz_color = "#4682B4";
                if (settings.isGameStarted()) {
                    quiz_headline = R.string.Quiz_fortsetzen;
                } else if (settings.isQuizDone()) {
                    quiz_headline = R.string.Zum_Gewinnspiel;
                    quiz_color = "green";
                    String hint = settings.getHint();
                    if ((hint != null) && (!hint.trim().equals(""))) {
                        html.put("Loesung_Quiz", getString3(R.string.Geschafft_) + " " + getString3(R.string.Die_vollstaendige_Loesung_lautet));
                        html.put("geogame_solution", hint);
                        html.show("geogame.solution");
                    }
                }
                html.put("Start_Quiz", getString3(quiz_headline));
                html.put("geogame_link_color", quiz_color);
                String startUrl = UrlActionHandler.geoGameStartUrl(poi);

                html.put("startgeogameLink", startUrl);
                html.show("geogame");
            }
        }
    }

    private void fillComments(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.hasComments()) {
            ArrayList<Comment> comments = poi.getComments();
            html.put("Kommentare", getString3(R.string.Kommentare));
            html.put("commentsCount", Integer.toString(comments.size()));
            html.put("commentsRating", buildStarRating(poi.getCommunityRating()));
            html.put("comments", buildConditionsHtml(comments));
            html.show("comments");
        }
    }

    private void fillShortFacts(DetailedTourOrPoi poi, HtmlTemplate html) {
        html.put("Kurzinfos", getString3(R.string.Kurzinfos));
        String length = DistanceFormatter.formatDistance(poi.getLength());
        if (length != null) {
            html.put("Strecke", getString3(R.string.Strecke));
            html.put("shortfactsLength", length);
            html.show("length");
        }
        if (poi.getTime() > 0) {
            String duration = DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, poi.getTime());
            html.put("Dauer", getString3(R.string.Dauer));
            html.put("shortfactsTime", duration);
            html.show("time");
        }
        int ascent = poi.getAscent();
        int descent = poi.getDescent();
        if (ascent > 0 || descent > 0) {
            String asc = Integer.toString(ascent) + " m";
            String desc = Integer.toString(descent) + " m";
            html.put("Aufstieg", getString3(R.string.Aufstieg));
            html.put("Abstieg", getString3(R.string.Abstieg));
            html.put("shortfactsAscent", asc);
            html.put("shortfactsDescent", desc);
            html.show("ascentAndDescent");
        }

        if (poi.getMinAltitude() != 0 && poi.getMaxAltitude() != 0) {
            html.put("Niedrigster_Punkt", getString3(R.string.Niedrigster_Punkt));
            html.put("Hoechster_Punkt", getString3(R.string.Hoechster_Punkt));
            html.put("shortfactsLowestPoint", Integer.toString((int) poi.getMinAltitude()) + " m");
            html.put("shortfactsHighestPoint", Integer.toString((int) poi.getMaxAltitude()) + " m");
            html.show("lowestHighest");
        }
    }

    private void fillLongText(DetailedTourOrPoi poi, HtmlTemplate html) {
        String longText = poi.getLongText();
        if (longText != null && !longText.trim().equals("")) {
            html.put("Die_Tour", getString3(R.string.Die_Tour));
            html.put("longtext", longText);
            html.show("longtext");
        }
    }

    private void fillDescription(DetailedTourOrPoi poi, HtmlTemplate html) {
        html.put("Beschreibung", getString3(R.string.Beschreibung));

        putSubCategories(poi, html);

        String directions = poi.getDirections();
        if (directions != null) {
            html.put("Wegbeschreibung", getString3(R.string.Wegbeschreibung));
            html.put("directions", directions);
            html.show("directions");
        }
        String tip = poi.getTip();
        if (tip != null) {
            html.put("Tipp", getString3(R.string.Tipp));
            html.put("tip", tip);
            html.show("tip");
        }
        if (poi.hasProperties()) {
            html.put("Eigenschaften", getString3(R.string.Eigenschaften));
            String temp = "";
            ArrayList<Property> list = poi.getProperties();
            for (int i = 0; i < list.size(); i++) {
                temp = temp + "- " + list.get(i).getText() + "<br />";
            }
            html.put("properties", temp);
            html.show("properties");
        }
        if ((poi.getSeason() != null) && poi.getSeason().hasValue()) {
            html.put("Beste_Jahreszeit", getString3(R.string.Beste_Jahreszeit));
            Season season = poi.getSeason();
            for (int i = 1; i <= 12; i++) {
                String selected = season.hasSeason(i) ? "class=\"selected\" style=\"background-color: " + getCustomerColor() + ";\"" : "";
                html.put("season_" + i, selected);
            }
            putMonthNames(html);
            html.show("bestSeason");
        }
        String startingPoint = poi.getStartingPoint();
        if (startingPoint != null) {
            html.put("Startpunkt", getString3(R.string.Startpunkt));
            html.put("startingPoint", startingPoint);
            html.show("startingPoint");
        }
        String destination = poi.getDestination();
        if (destination != null) {
            html.put("Zielpunkt", getString3(R.string.Zielpunkt));
            html.put("destination", destination);
            html.show("destination");
        }
        String publicTransit = poi.getPublicTransit();
        if (publicTransit != null) {
            html.put("Oeffentliche_Verkehrsmittel", getString3(R.string.Oeffentliche_Verkehrsmittel));
            html.put("publicTransit", publicTransit);
            html.show("publicTransit");
        }
        String gettingThere = poi.getGettingThere();
        if (gettingThere != null) {
            html.put("Anfahrt", getString3(R.string.Anfahrt));
            html.put("gettingThere", gettingThere);
            html.show("gettingThere");
        }
        String parking = poi.getParking();
        if (parking != null) {
            html.put("Parken", getString3(R.string.Parken));
            html.put("parking", parking);
            html.show("parking");
        }
        String additionalInformation = poi.getAdditionalInformation();
        if (additionalInformation != null) {
            html.put("Zusaetzliche_Informationen", getString3(R.string.Zusaetzliche_Informationen));
            html.put("additionalInformation", additionalInformation);
            html.show("additionalInformation");
        }
        if (poi.hasNonTechniqueDifficulties()) {
            html.put("Schwierigkeit", getString3(R.string.Schwierigkeit));
            String temp = "";
            ArrayList<Difficulty> list = poi.getDifficulties();
            for (int i = 0; i < list.size(); i++) {
                temp = temp + "- " + list.get(i).getType() + ": ";
                temp = temp + list.get(i).getValue() + "<br />";
            }
            html.put("difficulties", temp);
            html.show("difficulties");
        }
        String equipment = poi.getEquipment();
        if (equipment != null) {
            html.put("Ausruestung", getString3(R.string.Ausruestung));
            html.put("equipment", equipment);
            html.show("equipment");
        }
        String safetyGuidelines = poi.getSafetyGuidelines();
        if (safetyGuidelines != null) {
            html.put("Sicherheitshinweise", getString3(R.string.Sicherheitshinweise));
            html.put("safetyGuidelines", safetyGuidelines);
            html.show("safetyGuidelines");
        }

        if (poi.getLatitude() != 0 && poi.getLongitude() != 0) {
            UtmCoordinate coordinate = new UtmCoordinate(poi.getLatitude(), poi.getLongitude());
            html.put("WGS84coordinate", coordinate.toDisplayString(getContext()));
            html.put("UTMcoordinate", coordinate.toUtmString());
            html.put("Startpunktkoordinaten", getString3(R.string.Startpunktkoordinaten));
            html.show("startingPointCoordinates");
        }
    }

    private void fillElevationProfile(DetailedTourOrPoi poi, HtmlTemplate html) {
        final ElevationProfile profile = poi.getElevationProfile();
        if (profile != null) {
            if (profile.getId() != null) {
                String id = profile.getId();
                String imageThumb = elevationThumb(id);
                html.put("elevationImage", imageThumb);
                String url = UrlActionHandler.fullscreenUrl(id, poi.getTitle());
                html.put("elevationFullscreenLink", url);
                html.put("Hoehenprofil", getString3(R.string.Hoehenprofil));
                html.show("elevationProfile.fullscreenLink");
                html.show("elevationProfile");
            }
        }
    }

    private void fillStageTours(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.getStageTours() != null) {
            if (poi.getStageTours().size() > 0) {
                html.put("stageTours", buildList(poi.getStageTours()));
                html.put("Etappen", poi.isStageTour() ? getString3(R.string.Etappen) : getString3(R.string.Etappentour));
                html.put("stageToursCount", Integer.toString(poi.getStageTours().size()));
                html.show("stageTours");
            }
        }
    }

    private void fillMountaineering(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.hasMountaineering()) {
            Mountaineering mounatiendata = poi.getMountaineering();
            html.put("Am_Berg", getString3(R.string.Am_Berg));
            Exposition e = mounatiendata.getExposition();
            if (e != null) {
                html.put("Exposition", getString3(R.string.Exposition));
                html.put("Ausrichtung_Tour", getString3(R.string.Die_Ausrichtung_der_Tour_ist_in_schwarz_dargestellt_));
                html.put("Exposition_Beschreibung", getString3(R.string.Exposition_Beschreibung));
                html.put("exposition", e.getImageDescription());
                html.show("mountaineering.exposition");
            }
            String gefahrenpotential = mounatiendata.getRiskPotentialNumber();
            if (gefahrenpotential != null) {
                html.put("Gefahrenpotential", getString3(R.string.Gefahrenpotential));
                html.put("Gefahrenpotential_Teil1", getString3(R.string.Gefahrenpotential_Beschreibung_Teil1));
                html.put("Gefahrenpotential_Teil2", getString3(R.string.Gefahrenpotential_Beschreibung_Teil2));
                html.put("riskPotentialNumber", gefahrenpotential);
                html.show("mountaineering.riskPotential");
            }
            if (mounatiendata.getWallHeight() != null) {
                html.put("Wandhoehe", getString3(R.string.Wandhoehe));
                html.put("wallHeight", mounatiendata.getWallHeight() + " m");
                html.show("mountaineering.wallHeight");
            }
            if (mounatiendata.getRopelength() != null) {
                html.put("Seillaenge", getString3(R.string.Seillaenge));
                html.put("ropelength", mounatiendata.getRopelength());
                html.show("mountaineering.ropelength");
            }
            if (mounatiendata.getLongExtender() != null) {
                html.put("Anzahl_Expressschlingen", getString3(R.string.Anzahl_Expressschlingen));
                html.put("longExtender", mounatiendata.getLongExtender());
                html.show("mountaineering.longExtender");
            }
            BelayProperties belayStationProperties = mounatiendata.getBelayStationProperties();
            if ((belayStationProperties != null) && belayStationProperties.hasValue()) {
                html.put("Standplaetze", getString3(R.string.Standplaetze));
                html.put("belayStation", belayStationProperties.getPropertyString(getContext()));
                html.show("mountaineering.belayStation");
            }
            BelayProperties intermediateBelayProperties = mounatiendata.getIntermediateBelayProperties();
            if ((intermediateBelayProperties != null) && intermediateBelayProperties.hasValue()) {
                html.put("Zwischensicherung", getString3(R.string.Zwischensicherung));
                html.put("intermediateBelay", intermediateBelayProperties.getPropertyString(getContext()));
                html.show("mountaineering.intermediateBelay");
            }
            if (mounatiendata.getJoinPointDuration() > 0) {
                if (mounatiendata.getJoinPointMeter() != null) {
                    html.put("Zustieg", getString3(R.string.Zustieg));
                    html.put("Hoehenmeter", getString3(R.string.Hoehenmeter));
                    html.put("Dauer", getString3(R.string.Dauer));
                    html.put("joinPointMeter", mounatiendata.getJoinPointMeter() + " m");
                    html.put("joinPointDuration", DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, mounatiendata.getJoinPointDuration()));
                    html.show("mountaineering.joinPoint");
                }
            }
            if (mounatiendata.getClimbingLengthDuration() > 0) {
                if (mounatiendata.getClimbingLengthMeter() != null) {
                    html.put("Kletterlaenge", getString3(R.string.Kletterlaenge));
                    html.put("Meter", getString3(R.string.Meter));
                    html.put("Dauer", getString3(R.string.Dauer));
                    html.put("climbingLengthMeter", mounatiendata.getClimbingLengthMeter() + " m");
                    html.put("climbingLengthDuration", DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, mounatiendata.getClimbingLengthDuration()));
                    html.show("mountaineering.climbingLength");
                }
            }
            if (mounatiendata.getDescentDuration() > 0) {
                if (mounatiendata.getDescentMeter() != null) {
                    html.put("Abstieg", getString3(R.string.Abstieg));
                    html.put("Hoehenmeter", getString3(R.string.Hoehenmeter));
                    html.put("Dauer", getString3(R.string.Dauer));
                    html.put("descentMeter", mounatiendata.getDescentMeter() + " m");
                    html.put("descentDuration", DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, mounatiendata.getDescentDuration()));
                    html.show("mountaineering.descent");
                }
            }
            if (mounatiendata.getDayOfInspection() != null) {
                html.put("Tag_der_Begehung", getString3(R.string.Tag_der_Begehung));
                html.put("dayOfInspection", DateUtils2.parseAnyDate(mounatiendata.getDayOfInspection()));
                html.show("mountaineering.dayOfInspection");
            }
            if (mounatiendata.getFirstAscent() != null) {
                html.put("Erstbegehung", getString3(R.string.Erstbegehung));
                html.put("firstAscent", mounatiendata.getFirstAscent());
                html.show("mountaineering.firstAscent");
            }
            if (mounatiendata.getCreatorMaintainer() != null) {
                html.put("Erbauer_Unterhalt_durch", getString3(R.string.Erbauer_Unterhalt_durch));
                html.put("creatorMaintainer", mounatiendata.getCreatorMaintainer());
                html.show("mountaineering.creatorMaintainer");
            }
            html.show("mountaineering");

        }
    }

    private void fillLastModified(DetailedTourOrPoi poi, HtmlTemplate html) {
        final Meta metadata = poi.getMeta();
        if (metadata == null || metadata.getDate() == null)
            return;

        String lastModifiedIsoUtcString = metadata.getDate().getLastModified();
        if (lastModifiedIsoUtcString == null)
            return;

        html.put("Zuletzt_geaendert", getString3(R.string.Zuletzt_geaendert));
        html.put("am", getString3(R.string.am));
        final String dateText = DateUtils2.parseAnyDate(lastModifiedIsoUtcString);
        html.put("lastModified", dateText);
        html.show("author.lastModified");

    }

    @Override
    protected String getTemplateName() {
        return "tourTemplate.html";
    }

    @Override
    protected void fillTemplate(final HtmlTemplate html, DetailedTourOrPoi poi) {
        fillHeader(poi, html);
        fillGeoGame(poi, html);
        fillComments(poi, html);
        putActionLinks(poi, html);
        fillShortFacts(poi, html);
        putWeather(poi, html);
        fillLongText(poi, html);
        fillDescription(poi, html);
        putAvalancheWarning(poi, html);
        putProtectedAreas(poi, html);
        fillElevationProfile(poi, html);
        fillStageTours(poi, html);
        fillMountaineering(poi, html);
        fillLastModified(poi, html);
        putAuthor(poi, html);
        putConditions(poi, html);
        putMediaPlayerSpace(poi, html);
    }

    @Override
    protected void putActionLinks(DetailedTourOrPoi poi, HtmlTemplate html) {
        super.putActionLinks(poi, html);
        if (RouteGuidanceLauncher.isGuidanceAvailable(getContext(), poi)) {
            html.put("Navigation_der_Tour_starten", getString3(R.string.Navigation_der_Tour_starten));
            String url = "startguidance://".concat(poi.getId());
            html.put("startguidanceLink", url);
            html.show("startguidance");
        }
    }

    protected void fillStageTourBadge(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.isStageTour()) {
            html.put("Etappentour", getString3(R.string.Etappentour));
            html.show("title.stageIcon");
        } else if (poi.isStageTourPart()) {
            html.put("Etappentour", getString3(R.string.Etappe));
            html.show("title.stageIcon");
        }
    }

}
