/*
 * Builds the HTML detail page for a tour by filling a tour template from one DetailedTourOrPoi.
 * The class is a subclass of PoiDetailHtmlBuilder and supplies the template name and the
 * fillTemplate hook, which runs the section fillers in a fixed order. Each filler first assigns
 * placeholder values with html.assign and then emits a named block with html.parse. Nested blocks
 * such as "quickfacts.difficulty" or "mountaineering.descent" are parsed before their enclosing
 * block. Comments become raw HTML strings with star images and gallery links, and that HTML is
 * assigned into a single placeholder.
 */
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
import de.mirorix.util.DateFormats;
import de.mirorix.util.DistanceFormatter;
import de.mirorix.util.DurationFormat;
import de.mirorix.util.DurationFormatter;
import de.mirorix.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Tour-specific page builder. It relies on inherited helpers such as squareThumb, elevationThumb,
 * getString and the put* section methods, and adds its own fill* methods for the tour-only
 * sections.
 */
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

    /**
     * Concatenates the HTML of every comment in list order and passes each comment's list index to
     * commentHtml, where it becomes the first number in its gallery links. The leading line break
     * is added only when the list is non-empty, so an empty list yields "".
     */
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

    /**
     * Draws a six-slot scale: one grey icon per rating point, then outline icons to fill the
     * remaining slots up to six. A rating of 2 gives two grey and four outline images. A rating of
     * 6 or more gives only grey images, since the second loop does not run.
     */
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

    /**
     * Produces one comment block with the author, date, star rating, description and gallery
     * links. Author and description pass through TextUtils.htmlEncode, so characters such as < and
     * & show as text. A null author becomes an empty span rather than the word null.
     */
    private String commentHtml(final int i, final Comment comment) {
        String temp = comment.getAuthorName();
        if (temp != null) {
            temp = TextUtils.htmlEncode(temp);
        } else {
            temp = "";
        }
        String author = "<span style=\"font-size: 18px\">" + temp + "</span>";
        // parseAnyDate returning null means the date could not be read. In that case the date part
        // is dropped entirely, including its two line breaks.
        String date = DateFormats.parseAnyDate(comment.getDateOfCreation());
        if (date == null) {
            date = "";
        } else {
            date = "<br /><br />" + date;
        }
        String rating = buildStarRating(comment.getAssessment());
        String comm = comment.getDescription();
        // An empty description stays "" without the two line breaks, so an empty comment adds no
        // blank space. Only a non-empty text is prefixed and encoded.
        if (comm != null) {
            if (!comm.equals("")) {
                comm = "<br /><br />" + TextUtils.htmlEncode(comm);
            }
        } else {
            comm = "";
        }
        String galleryImages = galleryImagesHtml(i, comment.getGalleryImages());
        // The rating span floats right inside the block, and every comment ends with a horizontal
        // rule, so consecutive comments are visually separated.
        return "<div class=\"block\">" + author + date + "<span style=\"float: right; margin-right: 33px\">" + rating + "</span>" + comm
                + galleryImages + "</div><hr />";
    }

    private String galleryImageLink(final int commentId, final int imageId, final Image image) {
        final String res = String.format(Locale.GERMANY, "<a href=\"commentgallery://%d/%d\" style=\"-webkit-touch-callout: none;\"><img id=\"%s\" src=\"file:///android_asset/tour_default.png\" class=\"bildergalerie\" /></a>",
                commentId, imageId, "image".concat(image.getId()));
        return res;
    }

    /**
     * Returns "" for a rating of zero or below, so unrated items show no stars at all. Otherwise
     * it fills five slots: rating 3 gives three gold stars and two grey ones. A rating of 5 or
     * more gives only gold stars.
     */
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

    /**
     * Fills the title area and the quick-facts box. The title comes from the attached geo game
     * when there is one, else from the poi itself. preview_image_done is set only when the image
     * ID is a file URI whose file exists. A missing file or a null ID therefore falls back to
     * putPreviewImages. The remote-thumbnail branch also leaves the flag false, so
     * putPreviewImages runs after it as well.
     */
    private void fillHeader(DetailedTourOrPoi poi, HtmlTemplate html) {
        boolean preview_image_done = false;
        String title = (poi.getGeoGame() != null ? poi.getGeoGame().getTitle() : poi.getTitle());
        html.assign("title", title);
        putOpenedState(poi, html);
        fillStageTourBadge(poi, html);
        if (poi.getImageId() != null) {
            if (FileUtils.isFileUri(poi.getImageId())) {
                File file = new File(poi.getImageId().substring(7));
                if (file.exists()) {
                    html.assign("previewImageSource", poi.getImageId());
                    preview_image_done = true;
                }
            } else {
                String thumb = squareThumb(poi.getImageId());
                html.assign("previewImage", thumb);
            }
        }
        if (!preview_image_done) {
            putPreviewImages(html);
        }
        putCategoryName(poi, html);
        // The unpublished marker is a sub-block of "title". Its parse has to happen here, before
        // html.parse("title") further down.
        if (!poi.isPublished()) {
            html.assign("unpublished", getString(R.string.Unveroeffentlicht));
            html.parse("title.unpublished");
        }
        String distance = poi.getDistanceString();
        html.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
        html.assign("distance", distance);
        putOfflineTitle(poi, html);
        putCategoryIcon(poi, html);
        html.assign("imageTopVisibility", visibility(poi.isTop()));
        putFavicon(poi, html);

        // Parses the title block only after every title placeholder and the title.* sub-blocks,
        // including the stage badge from fillStageTourBadge, have been handled.
        html.parse("title");
        // Tracks whether any quick-fact row was emitted. The enclosing "quickfacts" block is
        // parsed only if at least one of difficulty, condition, experience, landscape or technique
        // was shown.
        boolean quick_facts_visible = false;
        TourDifficulty difficulty = poi.getTourDifficulty();
        // getTourDifficulty is dereferenced directly, so it must not return null.
        // TourDifficulty.NONE hides the difficulty row.
        if (!difficulty.equals(TourDifficulty.NONE)) {
            html.assign("Schwierigkeit", getString(R.string.Schwierigkeit));
            html.assign("difficulty", difficulty.getName());
            html.assign("difficulty_color", difficulty.getHtmlColor());
            html.parse("quickfacts.difficulty");
            quick_facts_visible = true;
        }
        // Each rating row appears only for values above zero. The value is drawn as a six-slot
        // icon scale by buildRatingIcons.
        if (poi.getCondition() > 0) {
            html.assign("Kondition", getString(R.string.Kondition));
            html.assign("ratingCondition", buildRatingIcons(poi.getCondition()));
            html.parse("quickfacts.condition");
            quick_facts_visible = true;
        }
        if (poi.getQualityOfExperience() > 0) {
            html.assign("Erlebnis", getString(R.string.Erlebnis));
            html.assign("ratingQualityOfExperience", buildRatingIcons(poi.getQualityOfExperience()));
            html.parse("quickfacts.experience");
            quick_facts_visible = true;
        }
        if (poi.getLandscape() > 0) {
            html.assign("Landschaft", getString(R.string.Landschaft));
            html.assign("ratingLandscape", buildRatingIcons(poi.getLandscape()));
            html.parse("quickfacts.landscape");
            quick_facts_visible = true;
        }
        if (poi.getTechnique() > 0) {
            html.assign("Technik", getString(R.string.Technik));
            html.assign("ratingTechnique", buildRatingIcons(poi.getTechnique()));
            html.parse("quickfacts.technique");
            quick_facts_visible = true;
        }
        if (quick_facts_visible) {
            html.parse("quickfacts");
        }
        // A null short text hides the block. An empty string still parses it.
        if (poi.getShortText() != null) {
            html.assign("shorttext", poi.getShortText());
            html.parse("shorttext");
        }
    }

    /**
     * Shows the quiz entry only when geogaming is enabled and the poi has a geo game ID. A started
     * game takes precedence over a finished one: if isGameStarted is true, the headline reads
     * "continue" even when isQuizDone is also true. Otherwise the default headline and link colour
     * are used.
     */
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
                        html.assign("Loesung_Quiz", getString(R.string.Geschafft_) + " " + getString(R.string.Die_vollstaendige_Loesung_lautet));
                        html.assign("geogame_solution", hint);
                        html.parse("geogame.solution");
                    }
                }
                html.assign("Start_Quiz", getString(quiz_headline));
                html.assign("geogame_link_color", quiz_color);
                String startUrl = UrlActionHandler.geoGameStartUrl(poi);

                html.assign("startgeogameLink", startUrl);
                html.parse("geogame");
            }
        }
    }

    /**
     * Skipped entirely when the poi reports no comments. The header shows the comment count and
     * the community rating as gold and grey stars, and a community rating of 0 shows no stars.
     */
    private void fillComments(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.hasComments()) {
            ArrayList<Comment> comments = poi.getComments();
            html.assign("Kommentare", getString(R.string.Kommentare));
            html.assign("commentsCount", Integer.toString(comments.size()));
            html.assign("commentsRating", buildStarRating(poi.getCommunityRating()));
            html.assign("comments", buildConditionsHtml(comments));
            html.parse("comments");
        }
    }

    /**
     * The "Kurzinfos" heading label is assigned unconditionally, while each row is gated
     * separately. Length appears when the formatter returns non-null, and duration appears when
     * the time is above zero.
     */
    private void fillShortFacts(DetailedTourOrPoi poi, HtmlTemplate html) {
        html.assign("Kurzinfos", getString(R.string.Kurzinfos));
        String length = DistanceFormatter.formatDistance(poi.getLength());
        if (length != null) {
            html.assign("Strecke", getString(R.string.Strecke));
            html.assign("shortfactsLength", length);
            html.parse("length");
        }
        if (poi.getTime() > 0) {
            String duration = DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, poi.getTime());
            html.assign("Dauer", getString(R.string.Dauer));
            html.assign("shortfactsTime", duration);
            html.parse("time");
        }
        int ascent = poi.getAscent();
        int descent = poi.getDescent();
        // Both values are shown as soon as either is positive. Ascent 350 with descent 0 shows
        // "350 m" and "0 m".
        if (ascent > 0 || descent > 0) {
            String asc = Integer.toString(ascent) + " m";
            String desc = Integer.toString(descent) + " m";
            html.assign("Aufstieg", getString(R.string.Aufstieg));
            html.assign("Abstieg", getString(R.string.Abstieg));
            html.assign("shortfactsAscent", asc);
            html.assign("shortfactsDescent", desc);
            html.parse("ascentAndDescent");
        }

        // Zero counts as "no data", so the block needs both altitudes to be non-zero. The int cast
        // drops any fractional part: 812.7 is shown as "812 m".
        if (poi.getMinAltitude() != 0 && poi.getMaxAltitude() != 0) {
            html.assign("Niedrigster_Punkt", getString(R.string.Niedrigster_Punkt));
            html.assign("Hoechster_Punkt", getString(R.string.Hoechster_Punkt));
            html.assign("shortfactsLowestPoint", Integer.toString((int) poi.getMinAltitude()) + " m");
            html.assign("shortfactsHighestPoint", Integer.toString((int) poi.getMaxAltitude()) + " m");
            html.parse("lowestHighest");
        }
    }

    /**
     * Null, empty or whitespace-only long text hides the whole "Die Tour" section.
     */
    private void fillLongText(DetailedTourOrPoi poi, HtmlTemplate html) {
        String longText = poi.getLongText();
        if (longText != null && !longText.trim().equals("")) {
            html.assign("Die_Tour", getString(R.string.Die_Tour));
            html.assign("longtext", longText);
            html.parse("longtext");
        }
    }

    /**
     * Fills the description section. Each free-text field gets its own block when non-null. An
     * empty string still produces the block with its heading.
     */
    private void fillDescription(DetailedTourOrPoi poi, HtmlTemplate html) {
        html.assign("Beschreibung", getString(R.string.Beschreibung));

        putSubCategories(poi, html);

        String directions = poi.getDirections();
        if (directions != null) {
            html.assign("Wegbeschreibung", getString(R.string.Wegbeschreibung));
            html.assign("directions", directions);
            html.parse("directions");
        }
        String tip = poi.getTip();
        if (tip != null) {
            html.assign("Tipp", getString(R.string.Tipp));
            html.assign("tip", tip);
            html.parse("tip");
        }
        // Properties are joined as lines of "- text<br />" into one placeholder. Two properties
        // give "- A<br />- B<br />".
        if (poi.hasProperties()) {
            html.assign("Eigenschaften", getString(R.string.Eigenschaften));
            String temp = "";
            ArrayList<Property> list = poi.getProperties();
            for (int i = 0; i < list.size(); i++) {
                temp = temp + "- " + list.get(i).getText() + "<br />";
            }
            html.assign("properties", temp);
            html.parse("properties");
        }
        if ((poi.getSeason() != null) && poi.getSeason().hasValue()) {
            html.assign("Beste_Jahreszeit", getString(R.string.Beste_Jahreszeit));
            Season season = poi.getSeason();
            // Assigns season_1 through season_12 on every pass, so unselected months get "" and
            // never keep an unfilled placeholder. Selected months get the selected class and the
            // customer colour as background.
            for (int i = 1; i <= 12; i++) {
                String selected = season.hasSeason(i) ? "class=\"selected\" style=\"background-color: " + getCustomerColor() + ";\"" : "";
                html.assign("season_" + i, selected);
            }
            putMonthNames(html);
            html.parse("bestSeason");
        }
        String startingPoint = poi.getStartingPoint();
        if (startingPoint != null) {
            html.assign("Startpunkt", getString(R.string.Startpunkt));
            html.assign("startingPoint", startingPoint);
            html.parse("startingPoint");
        }
        String destination = poi.getDestination();
        if (destination != null) {
            html.assign("Zielpunkt", getString(R.string.Zielpunkt));
            html.assign("destination", destination);
            html.parse("destination");
        }
        String publicTransit = poi.getPublicTransit();
        if (publicTransit != null) {
            html.assign("Oeffentliche_Verkehrsmittel", getString(R.string.Oeffentliche_Verkehrsmittel));
            html.assign("publicTransit", publicTransit);
            html.parse("publicTransit");
        }
        String gettingThere = poi.getGettingThere();
        if (gettingThere != null) {
            html.assign("Anfahrt", getString(R.string.Anfahrt));
            html.assign("gettingThere", gettingThere);
            html.parse("gettingThere");
        }
        String parking = poi.getParking();
        if (parking != null) {
            html.assign("Parken", getString(R.string.Parken));
            html.assign("parking", parking);
            html.parse("parking");
        }
        String additionalInformation = poi.getAdditionalInformation();
        if (additionalInformation != null) {
            html.assign("Zusaetzliche_Informationen", getString(R.string.Zusaetzliche_Informationen));
            html.assign("additionalInformation", additionalInformation);
            html.parse("additionalInformation");
        }
        // Gated by hasNonTechniqueDifficulties. The text itself is built from getDifficulties as
        // lines of "- type: value<br />".
        if (poi.hasNonTechniqueDifficulties()) {
            html.assign("Schwierigkeit", getString(R.string.Schwierigkeit));
            String temp = "";
            ArrayList<Difficulty> list = poi.getDifficulties();
            for (int i = 0; i < list.size(); i++) {
                temp = temp + "- " + list.get(i).getType() + ": ";
                temp = temp + list.get(i).getValue() + "<br />";
            }
            html.assign("difficulties", temp);
            html.parse("difficulties");
        }
        String equipment = poi.getEquipment();
        if (equipment != null) {
            html.assign("Ausruestung", getString(R.string.Ausruestung));
            html.assign("equipment", equipment);
            html.parse("equipment");
        }
        String safetyGuidelines = poi.getSafetyGuidelines();
        if (safetyGuidelines != null) {
            html.assign("Sicherheitshinweise", getString(R.string.Sicherheitshinweise));
            html.assign("safetyGuidelines", safetyGuidelines);
            html.parse("safetyGuidelines");
        }

        // A coordinate of exactly 0 in either axis counts as missing, so a start on the equator or
        // the prime meridian is not shown. The same point is shown both as a display string and as
        // UTM.
        if (poi.getLatitude() != 0 && poi.getLongitude() != 0) {
            UtmCoordinate coordinate = new UtmCoordinate(poi.getLatitude(), poi.getLongitude());
            html.assign("WGS84coordinate", coordinate.toDisplayString(getContext()));
            html.assign("UTMcoordinate", coordinate.toUtmString());
            html.assign("Startpunktkoordinaten", getString(R.string.Startpunktkoordinaten));
            html.parse("startingPointCoordinates");
        }
    }

    /**
     * Needs both a profile and a profile ID. The ID serves both the inline thumbnail and the
     * fullscreen link, which also carries the poi title.
     */
    private void fillElevationProfile(DetailedTourOrPoi poi, HtmlTemplate html) {
        final ElevationProfile profile = poi.getElevationProfile();
        if (profile != null) {
            if (profile.getId() != null) {
                String id = profile.getId();
                String imageThumb = elevationThumb(id);
                html.assign("elevationImage", imageThumb);
                String url = UrlActionHandler.fullscreenUrl(id, poi.getTitle());
                html.assign("elevationFullscreenLink", url);
                html.assign("Hoehenprofil", getString(R.string.Hoehenprofil));
                // The link sub-block is parsed before the enclosing "elevationProfile" block.
                html.parse("elevationProfile.fullscreenLink");
                html.parse("elevationProfile");
            }
        }
    }

    /**
     * Lists stage tours when the list is non-null and non-empty. The heading reads "Etappen" for
     * the overall stage tour and "Etappentour" otherwise.
     */
    private void fillStageTours(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.getStageTours() != null) {
            if (poi.getStageTours().size() > 0) {
                html.assign("stageTours", buildList(poi.getStageTours()));
                html.assign("Etappen", poi.isStageTour() ? getString(R.string.Etappen) : getString(R.string.Etappentour));
                html.assign("stageToursCount", Integer.toString(poi.getStageTours().size()));
                html.parse("stageTours");
            }
        }
    }

    /**
     * Each mountaineering sub-block is emitted only when its data is present. The enclosing block
     * is parsed whenever hasMountaineering is true, even if no sub-block was filled.
     */
    private void fillMountaineering(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.hasMountaineering()) {
            Mountaineering mounatiendata = poi.getMountaineering();
            html.assign("Am_Berg", getString(R.string.Am_Berg));
            Exposition e = mounatiendata.getExposition();
            if (e != null) {
                html.assign("Exposition", getString(R.string.Exposition));
                html.assign("Ausrichtung_Tour", getString(R.string.Die_Ausrichtung_der_Tour_ist_in_schwarz_dargestellt_));
                html.assign("Exposition_Beschreibung", getString(R.string.Exposition_Beschreibung));
                html.assign("exposition", e.getImageDescription());
                html.parse("mountaineering.exposition");
            }
            String gefahrenpotential = mounatiendata.getRiskPotentialNumber();
            if (gefahrenpotential != null) {
                html.assign("Gefahrenpotential", getString(R.string.Gefahrenpotential));
                html.assign("Gefahrenpotential_Teil1", getString(R.string.Gefahrenpotential_Beschreibung_Teil1));
                html.assign("Gefahrenpotential_Teil2", getString(R.string.Gefahrenpotential_Beschreibung_Teil2));
                html.assign("riskPotentialNumber", gefahrenpotential);
                html.parse("mountaineering.riskPotential");
            }
            if (mounatiendata.getWallHeight() != null) {
                html.assign("Wandhoehe", getString(R.string.Wandhoehe));
                // Wall height gets a " m" suffix here. Rope length and extender count are inserted
                // as given.
                html.assign("wallHeight", mounatiendata.getWallHeight() + " m");
                html.parse("mountaineering.wallHeight");
            }
            if (mounatiendata.getRopelength() != null) {
                html.assign("Seillaenge", getString(R.string.Seillaenge));
                html.assign("ropelength", mounatiendata.getRopelength());
                html.parse("mountaineering.ropelength");
            }
            if (mounatiendata.getLongExtender() != null) {
                html.assign("Anzahl_Expressschlingen", getString(R.string.Anzahl_Expressschlingen));
                html.assign("longExtender", mounatiendata.getLongExtender());
                html.parse("mountaineering.longExtender");
            }
            BelayProperties belayStationProperties = mounatiendata.getBelayStationProperties();
            if ((belayStationProperties != null) && belayStationProperties.hasValue()) {
                html.assign("Standplaetze", getString(R.string.Standplaetze));
                html.assign("belayStation", belayStationProperties.getPropertyString(getContext()));
                html.parse("mountaineering.belayStation");
            }
            BelayProperties intermediateBelayProperties = mounatiendata.getIntermediateBelayProperties();
            if ((intermediateBelayProperties != null) && intermediateBelayProperties.hasValue()) {
                html.assign("Zwischensicherung", getString(R.string.Zwischensicherung));
                html.assign("intermediateBelay", intermediateBelayProperties.getPropertyString(getContext()));
                html.parse("mountaineering.intermediateBelay");
            }
            // The approach row needs both a positive duration and a non-null height. A duration
            // without a height, or a height with zero duration, hides it. The climbing and descent
            // rows below follow the same rule.
            if (mounatiendata.getJoinPointDuration() > 0) {
                if (mounatiendata.getJoinPointMeter() != null) {
                    html.assign("Zustieg", getString(R.string.Zustieg));
                    html.assign("Hoehenmeter", getString(R.string.Hoehenmeter));
                    // "Dauer" is reassigned before each row's parse. It is the same label already
                    // set in fillShortFacts, so each parse sees the right text.
                    html.assign("Dauer", getString(R.string.Dauer));
                    html.assign("joinPointMeter", mounatiendata.getJoinPointMeter() + " m");
                    html.assign("joinPointDuration", DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, mounatiendata.getJoinPointDuration()));
                    html.parse("mountaineering.joinPoint");
                }
            }
            if (mounatiendata.getClimbingLengthDuration() > 0) {
                if (mounatiendata.getClimbingLengthMeter() != null) {
                    html.assign("Kletterlaenge", getString(R.string.Kletterlaenge));
                    html.assign("Meter", getString(R.string.Meter));
                    html.assign("Dauer", getString(R.string.Dauer));
                    html.assign("climbingLengthMeter", mounatiendata.getClimbingLengthMeter() + " m");
                    html.assign("climbingLengthDuration", DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, mounatiendata.getClimbingLengthDuration()));
                    html.parse("mountaineering.climbingLength");
                }
            }
            if (mounatiendata.getDescentDuration() > 0) {
                if (mounatiendata.getDescentMeter() != null) {
                    // "Abstieg" and "Hoehenmeter" are reassigned per row for the same reason as
                    // "Dauer".
                    html.assign("Abstieg", getString(R.string.Abstieg));
                    html.assign("Hoehenmeter", getString(R.string.Hoehenmeter));
                    html.assign("Dauer", getString(R.string.Dauer));
                    html.assign("descentMeter", mounatiendata.getDescentMeter() + " m");
                    html.assign("descentDuration", DurationFormatter.formatDuration(DurationFormat.HH_HOURS_MM_MINUTES, mounatiendata.getDescentDuration()));
                    html.parse("mountaineering.descent");
                }
            }
            if (mounatiendata.getDayOfInspection() != null) {
                html.assign("Tag_der_Begehung", getString(R.string.Tag_der_Begehung));
                html.assign("dayOfInspection", DateFormats.parseAnyDate(mounatiendata.getDayOfInspection()));
                html.parse("mountaineering.dayOfInspection");
            }
            if (mounatiendata.getFirstAscent() != null) {
                html.assign("Erstbegehung", getString(R.string.Erstbegehung));
                html.assign("firstAscent", mounatiendata.getFirstAscent());
                html.parse("mountaineering.firstAscent");
            }
            if (mounatiendata.getCreatorMaintainer() != null) {
                html.assign("Erbauer_Unterhalt_durch", getString(R.string.Erbauer_Unterhalt_durch));
                html.assign("creatorMaintainer", mounatiendata.getCreatorMaintainer());
                html.parse("mountaineering.creatorMaintainer");
            }
            // Closes the section after all mountaineering.* sub-blocks have been parsed.
            html.parse("mountaineering");

        }
    }

    /**
     * Returns without output when the meta, its date object or the last-modified string is
     * missing. The block is nested under "author", and fillTemplate calls this method before
     * putAuthor.
     */
    private void fillLastModified(DetailedTourOrPoi poi, HtmlTemplate html) {
        final Meta metadata = poi.getMeta();
        if (metadata == null || metadata.getDate() == null)
            return;

        String lastModifiedIsoUtcString = metadata.getDate().getLastModified();
        if (lastModifiedIsoUtcString == null)
            return;

        html.assign("Zuletzt_geaendert", getString(R.string.Zuletzt_geaendert));
        html.assign("am", getString(R.string.am));
        final String dateText = DateFormats.parseAnyDate(lastModifiedIsoUtcString);
        html.assign("lastModified", dateText);
        html.parse("author.lastModified");

    }

    /**
     * Names the template file that the base builder loads and passes to fillTemplate.
     */
    @Override
    protected String getTemplateName() {
        return "tourTemplate.html";
    }

    /**
     * Order matters here. Section fillers reuse placeholder names such as Schwierigkeit, Dauer and
     * Abstieg, and each one assigns its own values just before its parse. Nested blocks such as
     * author.lastModified must be parsed before their parents. Moving a call can leave a later
     * parse showing a value meant for another section.
     */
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
            html.assign("Navigation_der_Tour_starten", getString(R.string.Navigation_der_Tour_starten));
            String url = "startguidance://".concat(poi.getId());
            html.assign("startguidanceLink", url);
            html.parse("startguidance");
        }
    }

    /**
     * A whole stage tour and one stage of it share the same placeholder and the same
     * title.stageIcon block and differ only in the label. Other tours get no badge. fillHeader
     * calls this before the title block is parsed.
     */
    protected void fillStageTourBadge(DetailedTourOrPoi poi, HtmlTemplate html) {
        if (poi.isStageTour()) {
            html.assign("Etappentour", getString(R.string.Etappentour));
            html.parse("title.stageIcon");
        } else if (poi.isStageTourPart()) {
            html.assign("Etappentour", getString(R.string.Etappe));
            html.parse("title.stageIcon");
        }
    }

}
