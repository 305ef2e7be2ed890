/*
 * Fills an HtmlTemplate with the detail page of a tour or point of interest. Each put method
 * assigns named variables and then parses a named template block, so a section appears only when
 * its data and the app configuration allow it. Private helpers build some sections (condition
 * cards, region cards, subcategory icons) as raw HTML strings and hand each to the template as a
 * single variable. needsRender keeps counters and the last own tour between calls, so a page is
 * re-rendered only when tracked content changed or the superclass asks for it.
 */
package de.mirorix.conditions;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;

import template.engine.html.HtmlTemplate;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.fragments.AvalancheWarningFragment;
import de.mirorix.location.DistanceUtils;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.Source;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.util.DateFormats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class PoiDetailHtmlBuilder extends HtmlListBuilder<DetailedTourOrPoi> {
        /**
         * Condition id count seen on the previous needsRender call; a different count forces a
         * re-render.
         */
        private int conditionCount = 0;
        /**
         * Comment count seen on the previous needsRender call, used the same way as
         * conditionCount.
         */
        private int commentCount = 0;
        /**
         * Offline flag seen on the previous needsRender call; any flip in either direction forces
         * a re-render.
         */
        private boolean savedOffline = false;
        /**
         * Own tour passed to the previous needsRender call; the next own tour is compared against
         * it with hasEditChanges.
         */
        private DetailedTourOrPoi lastOwnTour = null;

        public PoiDetailHtmlBuilder(final Context context) {
            super(context);
        }

        /**
         * HTML-encodes text so characters such as < and & show as literal text in the page; null
         * is passed through as null.
         */
        private static String escapeText(final String text) {
            return text == null ? null : TextUtils.htmlEncode(text);
        }


        /**
         * Builds one clickable card linking to the region's URL: grey category line, escaped title
         * with a protected-area icon when flagged, optional description, then the restrictions and
         * rules block.
         */
        private String buildRegionHtml(final RegionDescription region) {
            final StringBuilder sb = new StringBuilder();
            sb.append("<a href=\"" + UrlActionHandler.regionUrl(region)
                    + "\"><div class=\"block\">" + "<div style=\"overflow: auto; padding: 5px 0px 0px 0px;\">");
            sb.append("<div style=\"height: 10px; color:#999999;\">" + escapeText(region.getCategoryName()) + "</div>");
            sb.append("<h2>" + escapeText(region.getTitle()));
            if (region.isProtectedArea()) {
                sb.append(" " + ProtectedAreaHtml.protectedAreaIcon());
            }
            sb.append("</h2>");
            if (region.hasDescription()) {
                sb.append("<p>" + region.getDescription() + "</p>");
            }
            sb.append(ProtectedAreaHtml.restrictionsAndRulesHtml(getContext(), region));
            sb.append("</div></div></a>");
            return sb.toString();
        }

        /**
         * Concatenates one card per condition by reusing buildPoiHtml; an empty list yields an
         * empty string.
         */
        private String buildConditionsHtml(final ArrayList<TourOrPoi> conditions) {
            final StringBuilder sb = new StringBuilder();
            for (final TourOrPoi condition : conditions) {
                sb.append(buildPoiHtml(condition));
                if (condition.getImageId() != null) {
                    squareThumb(condition.getImageId());
                }
                if (condition.getIconName() != null) {
                    categoryImage(condition);
                }
                if (condition.getFavicon() != null) {
                    faviconImage(condition);
                }
            }
            return sb.toString();
        }

        /**
         * Every region card is followed by a horizontal rule, including the last one.
         */
        private String buildRegionsHtml(final ArrayList<RegionDescription> regions) {
            final StringBuilder sb = new StringBuilder();
            for (final RegionDescription region : regions) {
                sb.append(buildRegionHtml(region));
                sb.append("<hr />");
            }
            return sb.toString();
        }

        /**
         * Emits one img per subcategory, with an id from subCategoryImage, the customer colour as
         * background and an empty src; the trailing clear:both div ends any floating before the
         * following content.
         */
        private String buildSubCategoryIconsHtml(final TourOrPoi poi) {
            final StringBuilder sb = new StringBuilder();
            sb.append("<div class=\"subcategoryicons\">");
            for (final Category c : poi.getSubCategories()) {
                sb.append(String.format(
                        "<img id=\"%s\" style=\"background-color: %s;\" src=\"\" />",
                        subCategoryImage(c),
                        getCustomerColor()));
            }
            sb.append("</div>").append("<div style=\"clear: both;\"></div>");
            return sb.toString();
        }

        /**
         * Builds the list card for a tour or POI as one formatted string; the link comes from
         * tourOrPoiUrl, and the quick facts show distance and inspection date.
         */
        private String buildPoiHtml(final TourOrPoi poi) {
            final String title = escapeText(truncate(poi.getTitle()));
            // A risk description switches the title to a different colour than the default grey.
            final String titleColor = poi.getRiskDescription() != null ? "#851e1e"
                    : "#404040";

            // The teaser falls back in a fixed order: risk description, then long text, then
            // weather description. The first non-null one is truncated and escaped.
            String teaserText = poi.getRiskDescription();
            if (teaserText == null) {
                teaserText = poi.getLongText();
            }
            if (teaserText == null) {
                teaserText = poi.getWeatherDescription();
            }
            final String desc = escapeText(truncate(teaserText));

            final String distance = getString(R.string.Entfernung__) + " "
                    + DistanceUtils.formatDistanceToPoi(poi);
            final String dayOfInspection = getString(R.string.Datum) + ": "
                    + DateFormats.parseAnyDate(poi.getDayOfInspection());
            // Hides the favicon img when the POI has no favicon, so its empty src does not take
            // visible space.
            final String visibility = visibility(poi.getFavicon() != null);
            // The arguments must stay in the order of the 13 %s placeholders; the preview img id
            // uses the image id, while the category and favicon img ids use the POI id.
            return String
                    .format("<a href=\"%s\"><div class=\"block\">" + "<div style=\"overflow: auto; padding: 5px 0px 0px 0px;\">"
                                    + "<img style=\"background:%s;\" id=\"image%s\" src=\"%s\" class=\"titelbild\" />"
                                    + "<div class=\"tourenicons\"><img id=\"imageCategory%s\" style=\"background-color:%s;\" src=\"\"/>"
                                    + "<br /><img style=\"visibility: %s;\" id=\"imageFavicon%s\" src=\"\"/><br /></div>"
                                    + "<h4 style=\"margin-top: 0; margin-bottom: 0;\">%s</h4><p style=\"color:%s\">%s</p>"
                                    + "<div class=\"quickfacts\">%s</div><div class=\"quickfacts\">%s</div>"
                                    + "</div></div></a><hr />",

                            UrlActionHandler.tourOrPoiUrl(poi),
                            createTemplate(), poi.getImageId(), defaultImageUrl(),
                            poi.getId(),
                            getCustomerColor(), visibility,
                            poi.getId(),
                            title, titleColor, desc, distance, dayOfInspection);
        }


        /**
         * Gives the preview image its background and default source before the real image is
         * known.
         */
        protected void putPreviewImages(final HtmlTemplate template) {
            template.assign("previewImageBackground", createTemplate());
            template.assign("previewImageSource", defaultImageUrl());
        }

        protected void putTitle(final DetailedTourOrPoi data, final HtmlTemplate template) {
            template.assign("title", escapeText(data.getTitle()));
        }

        /**
         * Only objects saved offline get this section; the caller names the block to parse, for
         * example "title.offline" from putOfflineTitle.
         */
        protected void putOfflineState(final DetailedTourOrPoi data, final HtmlTemplate template,
                                       final String offlineToggleLink) {
            if (data.isSavedOffline()) {
                template.assign("Offline_gespeichert", getString(R.string.Offline_gespeichert));
                final int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
                // Formats the accent colour as #RRGGBB and drops the alpha; for example 0xFF3F51B5
                // becomes "#3F51B5".
                template.assign("imageOfflinePinColor", String.format(
                        "#%02X%02X%02X",
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color)));
                template.parse(offlineToggleLink);
            }
        }

        /**
         * Compares the current object with values kept from the previous call and updates them.
         * Every check runs and stores its new value even after an earlier one has set refresh.
         * That way each change triggers exactly one re-render.
         */
        @Override
        protected boolean needsRender(final DetailedTourOrPoi data) {
            boolean refresh = false;

            // Moving from some conditions to none also counts as a change. For example, 3 stored
            // and none now resets the count to 0 and refreshes. A later call with none again then
            // does not refresh.
            if (data.hasConditionIds()) {
                if (data.getConditionIds().size() != conditionCount) {
                    // Conditions count changed.
                    conditionCount = data.getConditionIds().size();
                    refresh = true;
                }
            } else if (conditionCount > 0) {
                conditionCount = 0;
                refresh = true;
            }

            if (data.hasComments()) {
                if (data.getComments().size() != commentCount) {
                    // Comments count changed.
                    commentCount = data.getComments().size();
                    refresh = true;
                }
            } else if (commentCount > 0) {
                commentCount = 0;
                refresh = true;
            }

            // Own tours are also re-rendered when first seen or edited since the last call.
            if (data.isOwnTour()) {
                // When refresh is already true, hasEditChanges is not evaluated, but lastOwnTour
                // is still replaced below.
                refresh = refresh || lastOwnTour == null || lastOwnTour.hasEditChanges(data);
                lastOwnTour = data;
            }

            if (savedOffline != data.isSavedOffline()) {
                savedOffline = data.isSavedOffline();
                refresh = true;
            }

            // super.needsRender is only consulted when none of the tracked values changed.
            return refresh || super.needsRender(data);
        }

        /**
         * Template keys are the fixed abbreviations used by the template, mapped to zero-based
         * month indexes 0 (January) through 11 (December).
         */
        protected void putMonthNames(final HtmlTemplate template) {
            template.assign("Jan", DateFormats.monthName(0));
            template.assign("Feb", DateFormats.monthName(1));
            template.assign("Maer", DateFormats.monthName(2));
            template.assign("Apr", DateFormats.monthName(3));
            template.assign("Mai", DateFormats.monthName(4));
            template.assign("Jun", DateFormats.monthName(5));
            template.assign("Jul", DateFormats.monthName(6));
            template.assign("Aug", DateFormats.monthName(7));
            template.assign("Sep", DateFormats.monthName(8));
            template.assign("Okt", DateFormats.monthName(9));
            template.assign("Nov", DateFormats.monthName(10));
            template.assign("Dez", DateFormats.monthName(11));
        }

        /**
         * Always assigns both "title" and "titleWithAltitude"; the flag makes sure that cases
         * without usable altitude get the plain escaped title.
         */
        protected void putTitleWithAltitude(final DetailedTourOrPoi data, final HtmlTemplate template) {
            boolean titleWithAltitude = false;
            putTitle(data, template);
            final String title = escapeText(data.getTitle());
            // A hut with altitude 0 counts as having no altitude; otherwise the value is cast to
            // int and placed into the localised altitude text on a new line.
            if (data.is(OoiType.HUT) && data.getAltitude() != 0) {
                template.assign("titleWithAltitude", title + "<br>("
                        + getContext().getString(R.string._m_Hoehe_ue_NN, Integer.toString((int)data.getAltitude())) + ")");
                titleWithAltitude = true;
            } else if (data.is(OoiType.SKIRESORT)) {
                final Skiresort ski = data.getSkiresort();
                // Both altitudes must be positive. For example, a base of 800 and a top of 2100
                // become the single argument "800 - 2100" for the altitude string.
                if (ski != null && ski.getAltitudeBase() > 0 && ski.getAltitudeTop() > 0) {
                    template.assign("titleWithAltitude", title + "<br>("
                            + getContext().getString(R.string._m_Hoehe_ue_NN,
                            Integer.toString(ski.getAltitudeBase()) + " - "
                                    + Integer.toString(ski.getAltitudeTop()))
                            + ")");
                    titleWithAltitude = true;
                }
            }
            if (!titleWithAltitude) {
                template.assign("titleWithAltitude", title);
            }
        }

        protected void putOfflineTitle(final DetailedTourOrPoi data, final HtmlTemplate template) {
            putOfflineState(data, template, "title.offline");
        }

        protected void putOpenedState(final DetailedTourOrPoi data, final HtmlTemplate template) {
            // The section is shown only if the object reports an opened state and the app
            // configuration does not hide it; icon file and label both follow isOpened.
            if (data.hasOpenedState() && !AppConfig2.hideOpenedState()) {
                template.assign("openedIcon", data.isOpened() ? "btn_offen.png"
                        : "btn_geschlossen.png");
                template.assign("opened",
                        getString(data.isOpened() ? R.string.offen : R.string.geschlossen));
                template.parse("title.opened");
            }
        }

        protected void putCategoryIcon(final DetailedTourOrPoi data, final HtmlTemplate template) {
            // The category icon id and its colour are assigned together and only when an icon name
            // exists.
            if (data.getIconName() != null) {
                template.assign("imageCategoryId", categoryImage(data));
                template.assign("imageCategoryColor", getCustomerColor());
            }
        }

        protected void putCategoryName(final DetailedTourOrPoi data, final HtmlTemplate template) {
            final String categoryName = data.getCategoryName();
            if (categoryName != null) {
                template.assign("categoryName", escapeText(categoryName));
                template.parse("title.categoryName");
            }
        }

        /**
         * The visibility variable is always assigned, so the template hides the favicon image
         * whenever there is no favicon id.
         */
        protected void putFavicon(final DetailedTourOrPoi data, final HtmlTemplate template) {
            if (data.getFavicon() != null) {
                template.assign("imageFaviconId", faviconImage(data));
            }
            template.assign("imageFaviconVisibility", visibility(data.getFavicon() != null));
        }

        protected void putSubCategories(final DetailedTourOrPoi data, final HtmlTemplate template) {
            if (data.hasSubCategories()) {
                template.assign("Weitere_Kategorien", getString(R.string.Weitere_Kategorien));
                template.assign("subCategories", buildSubCategoryIconsHtml(data));
                template.parse("subCategories");
            }
        }

        protected void putMediaPlayerSpace(final DetailedTourOrPoi data, final HtmlTemplate template) {
            // Reserves space for the media player when an audio guide or a video guide is enabled
            // and the object has matching media.
            if ((AppConfig2.isAudioguideIncluded() && data.getAudio() != null)
                    || (AppConfig2.isVideoguideIncluded() && data.getVideo() != null)) {
                template.parse("extraSpaceForMediaPlayer");
            }
        }

        /**
         * Each action block is decided on its own by an app configuration switch plus an object
         * capability, so any combination of the four links can appear.
         */
        protected void putActionLinks(final DetailedTourOrPoi data, final HtmlTemplate template) {
            // Bewerten, Kommentieren, Foto
            if (AppConfig2.hasCommunity() && data.supportsComments()) {
                template.assign("Bewerten_Kommentieren_Foto",
                        getString(R.string.Bewerten_Kommentieren_Foto));
                template.assign(
                        "addcommentLink",
                        "addcomment://".concat(data.getCategoryid()).concat("/")
                                .concat(data.getId()));
                template.parse("addcomment");
            }

            // Mit Freunden teilen
            if (AppConfig2.isShareWithFriendsEnabled()) {
                template.assign("Mit_Freunden_teilen", getString(R.string.Mit_Freunden_teilen));
                template.assign("sharingLink",
                        "showsharingoptions://".concat(data.getType().getName()).concat("/")
                                .concat(data.getId()));
                template.parse("shareWithFriends");
            }

            // Aktuelle Bedingung anlegen
            if (AppConfig2.canCreateCurrentConditions() && data.supportsConditions()) {
                template.assign("Aktuelle_Bedingung_anlegen",
                        getString(R.string.Aktuelle_Bedingung_anlegen));
                template.assign("addconditionLink", "addcondition://".concat(data.getId()));
                template.parse("addcondition");
            }

            // Feedback an das Wegemanagement
            if (AppConfig2.hasSignErrorReport() && data.is(OoiType.TOUR) && data.isPublished()) {
                template.assign("Feedback_an_das_Wegemanagement", AppConfig2.getSignErrorReportTitle());
                template.assign("sendfeedbackLink", UrlActionHandler.feedbackUrl(data));
                template.parse("sendfeedback");
            }
        }

        protected void putWeather(final DetailedTourOrPoi data, final HtmlTemplate template) {
            final Weather weather = data.getWeather();
            // Nothing is rendered unless a weather object exists and reports itself valid; image
            // and forecast are optional inner blocks parsed before the outer "weather" block.
            if (weather != null && weather.isValid()) {
                template.assign("Wetter", getString(R.string.Wetter));
                template.assign("objectId", data.getId());
                template.parse("weather.fullscreenLink");

                if (weather.hasImage()) {
                    template.assign("weatherImageString", weather.getImageString());
                    template.parse("weather.image");
                }

                if (weather.hasForecast()) {
                    template.assign("forecast", weather.getForecast());
                    template.parse("weather.forecast");
                }

                template.assign("maxTemp", weather.getMaxTemperature());
                template.assign("minTemp", weather.getMinTemperature());
                template.assign("powered_by_MetGIS", getString(R.string.powered_by_MetGIS));
                template.parse("weather");
            }
        }

        protected void putAvalancheWarning(final DetailedTourOrPoi data, final HtmlTemplate template) {
            // Builds one entry per avalanche region in report order. Up-to-date regions show their
            // name, the formatted start date and a generated warning image. Other regions show
            // their name with a no-current-reports text.
            if (data.getAvalancheReport() != null) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MMMM yyyy",
                        Locale.getDefault());

                template.assign("Lawinenlage", getString(R.string.Lawinenlage));

                // Region ids are only passed on if at least one region has a report that is not outdated.
                boolean showPreviews = false;
                final StringBuilder avalanchePreviews = new StringBuilder();
                for (AvalancheReport.AvalancheRegion region : data.getAvalancheReport()) {
                    if (region.reportUpToDate()) {
                        showPreviews = true;
                        final String date = dateFormat.format(new Date(region.getFromDateMillis()));
                        // The square image edge is the screen width divided by 1.8 and truncated;
                        // for a width of 1080 pixels that gives 600 by 600.
                        final int size = (int) (getContext().getResources().getDisplayMetrics().widthPixels / 1.8f);

                        // The image is embedded inline as a base64 PNG data URI from
                        // createWarningImage.
                        avalanchePreviews.append(String.format(
                                "<strong>%s<br/>%s</strong><img src=\"data:image/png;base64,%s\"; " +
                                        "height=\"150px\"; " +
                                        "style=\"display: block; margin-left: auto; margin-right: auto;\">",
                                escapeText(region.getName()),
                                date,
                                AvalancheWarningFragment.createWarningImage(getContext(), size, size, region)));
                    } else if (!showPreviews && !region.reportOutOfDate()) {
                        showPreviews = true;
                        avalanchePreviews.append("<strong>"
                                + escapeText(region.getName()) + "<br/>"
                                + getString(R.string.Keine_aktuellen_Berichte)
                                + "</strong><br/><br/>");
                    } else {
                        avalanchePreviews.append("<strong>"
                                + escapeText(region.getName()) + "<br/>"
                                + getString(R.string.Keine_aktuellen_Berichte)
                                + "</strong><br/><br/>");
                    }
                }


                // An empty string is assigned when no region enabled previews.
                template.assign("avalancheRegionIds", showPreviews ?
                        data.getAvalancheRegions() : "");

                template.parse("avalancheWarning.fullscreenLink");
                template.assign("avalanchePreviews", avalanchePreviews.toString());
                template.parse("avalancheWarning.image");
                template.parse("avalancheWarning");
            }
        }

        protected void putProtectedAreas(final DetailedTourOrPoi tour, final HtmlTemplate template) {
            // Requires both the protected-areas switch and at least one area on the tour; the
            // count is passed as a decimal string next to the region cards.
            if (AppConfig2.isProtectedAreasEnabled() && tour.hasProtectedAreas()) {
                final ArrayList<RegionDescription> regions = tour.getProtectedAreas();
                final String protectedAreasTemplate = buildRegionsHtml(regions);
                template.assign("protectedAreas", protectedAreasTemplate);
                template.assign("Schutzgebiete", getString(R.string.Schutzgebiete));
                template.assign("protectedAreasCount", Integer.toString(regions.size()));
                template.parse("protectedAreas");
            }
        }

        /**
         * Shown only when the object has author data. A missing author name becomes an empty
         * string, and the profile image is added only when the full author entry has a profile
         * image id.
         */
        protected void putAuthor(final DetailedTourOrPoi data, final HtmlTemplate template) {
            if (data.hasAuthorData()) {
                template.assign("Autor", getString(R.string.Autor) + " / "
                        + getString(R.string.Quelle));
                final String author = data.getMeta().getAuthor() != null ? data.getMeta().getAuthor() : "";
                template.assign("author", escapeText(author));
                if (data.getMeta().getAuthorFull() != null && data.getMeta().getAuthorFull().getProfileImageId() != null) {
                    final String profileImageId = squareThumb(data.getMeta().getAuthorFull().getProfileImageId());

                    template.assign("authorImageBackground", createTemplate());
                    template.assign("authorPreviewImageSource", defaultAuthorUrl());
                    template.assign("authorImage", profileImageId);
                    template.parse("author.authorImage");
                }
                final Source source = data.getMeta().getSource();
                if (source != null) {
                    String sourceName = source.getName();
                    // When the source has no name, its URL is used as the displayed name; a source
                    // with neither is skipped completely.
                    if (sourceName == null) {
                        sourceName = source.getUrl();
                    }
                    if (sourceName != null) {
                        template.assign("source", escapeText(sourceName));
                        if (source.getUrl() != null) {
                            template.assign("sourceLink", escapeText(source.getUrl()));
                            template.parse("author.source.sourceLink");
                        }
                        // The logo is shown only if it exists, is marked as a logo and has an id.
                        // The icon gets an href attribute only when the source has a URL,
                        // otherwise an empty string.
                        if (source.getLogo() != null && source.getLogo().isLogo() && source.getLogo().getId() != null) {
                            template.assign("iconSourceLink", source.getUrl() != null ? "href=\""
                                    + escapeText(source.getUrl()) + "\"" : "");
                            template.assign("iconSourceId", sourceLogo(source.getLogo().getId()));
                            template.parse("author.source.sourceIcon");
                        }
                        // Inner source blocks are parsed before "author.source", and that block
                        // before "author", the same inner-before-outer order used by the other
                        // sections.
                        template.parse("author.source");
                    }
                }
                template.parse("author");
            }
        }

        protected void putConditions(final DetailedTourOrPoi data, final HtmlTemplate template) {
            // Uses only the valid conditions, and only when the app supports conditions. Their
            // count is passed as a decimal string next to the generated cards.
            if (AppConfig2.hasConditions() && data.hasValidConditions()) {
                final ArrayList<TourOrPoi> conditions = data.getValidConditions();
                template.assign("conditions", buildConditionsHtml(conditions));
                template.assign("Aktuelle_Bedingungen", getString(R.string.Aktuelle_Bedingungen));
                template.assign("conditionsCount", Integer.toString(conditions.size()));
                template.parse("conditions");
            }
        }
    }
