/*
 * Builds the HTML for a scrollable list of tours and points of interest and fills in their
 * pictures once the page has loaded. For each item, buildTourItem writes an entry whose image tags
 * carry element ids but start with a default picture or an empty source. At the same time the
 * helper methods queue a TaggedRequest under the same element id. onPageFinished then hands every
 * queued request to a WebViewImageLoader, which targets those ids in the loaded WebView. The id
 * prefixes written into the markup must therefore stay in step with the prefixes used by the
 * helpers.
 */
package de.mirorix.conditions;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.WebView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.images.ImageType;
import de.mirorix.images.WebViewImageLoader;
import de.mirorix.images.TaggedRequest;
import de.mirorix.location.DistanceUtils;
import de.mirorix.navigation.UrlActionHandler;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.List;

public abstract class HtmlListBuilder<T> extends HtmlPage<T> {

    /**
     * Image requests collected while the HTML is built; they are read only in onPageFinished, so
     * they must be queued before the page finishes loading.
     */
    private List<TaggedRequest> _imageEntries = new ArrayList<>();
    private String customerColorHex;

    protected HtmlListBuilder(Context context) {
        super(context);
        // The color is formatted as eight hex digits and the first two are dropped. For example,
        // 0xFF3366CC becomes FF3366CC and then 3366CC, which is used as a CSS color in the
        // category icon background.
        int customerColor = ContextCompat.getColor(context, R.color.customer_color);
        customerColorHex = String.format("%X", customerColor).substring(2);
    }

    private String addImageEntry(ImageType imageType, String criteria, String elementId) {
        _imageEntries.add(new TaggedRequest(imageType, criteria, elementId));
        return elementId;
    }

    /**
     * The title is truncated and then HTML-escaped, but the stage label and the distance or
     * statistics text are inserted as they are. pos is the item's index in the list and is used
     * only to number stage parts.
     */
    private String buildTourItem(TourOrPoi item, int pos) {
        String title = item.getTitle();
        title = truncate(title);
        if (title != null) {
            title = TextUtils.htmlEncode(title);
        }

        // Distance string
        final String distance = getString(R.string.Entfernung__) + " "
                + DistanceUtils.formatDistanceToPoi(item);

        // Statistics of tour (only for tours)
        String destination = distance;
        // For tours, the statistics lines are placed above the distance, separated by the same <br
        // /> used inside the snippet.
        if(item.isTour()) {
            String statistics = item.createStatisticsSnippet("<br />");
            destination = statistics + "<br />" + distance;
        }

        // Top icon
        String val = "";
        // An empty src is kept for items that are not top items; the hidden visibility style below
        // keeps that image out of view.
        if (item.isTop()) {
        	val = "file:///android_asset/icon_top.png";
        }
        String styleTop = visibility(item.isTop());

        String styleFavicon = visibility(item.getFavicon() != null);

        // Stage label (empty for items that are neither stage tour nor stage)
        final String stage;
        final String styleStage;
        if (item.isStageTour()) {
            stage = getString(R.string.Etappentour);
            styleStage = visibility(true);
        } else if (item.isStageTourPart()) {
            // The stage number is one-based: the item at index 0 is labelled with the stage text
            // plus " 1".
            stage = getString(R.string.Etappe).concat(" ").concat(Integer.toString(pos + 1));
            styleStage = visibility(true);
        } else {
            stage = "";
            styleStage = visibility(false);
        }

        // The element ids in this markup match the helpers. "image" plus the image id matches
        // squareThumb, "imageCategory" plus the item id matches categoryImage, and "imageFavicon"
        // plus the item id matches faviconImage. The %s arguments below fill the placeholders
        // strictly in order.
        String url = UrlActionHandler.tourOrPoiUrl(item);

        // Icon column next to the title image:
        // [ Category ]
        // [ Top ]
        // [ Favicon ]
        String html = String.format(
                "<a href=\"%s\">" +
                  "<div class=\"block\">" +
                    "<div style=\"overflow: auto; padding: 5px 0px 0px 0px;\">" +
                      "<img style=\"background:%s;\" id=\"image%s\" src=\"%s\" class=\"titelbild\" />" +
                      "<div class=\"tourenicons\">" +
                        "<img id=\"imageCategory%s\" style=\"background-color:%s;\" src=\"\"/><br />" +
                        "<img style=\"visibility: %s;\" src=\"%s\"/><br />" +
                        "<img style=\"visibility: %s;\" id=\"imageFavicon%s\" src=\"\"/><br />" +
                      "</div>" +
                      "<h4 style=\"margin-top: 0; margin-bottom: 0;\"><span style=\"visibility: %s;\"><span class=stageicon>%s</span>&nbsp;</span>%s</h4>" +
                      "<div class=\"quickfacts\">%s</div>" +
                    "</div>" +
                  "</div>" +
                "</a>" +
                "<hr />",
                url, createTemplate(), item.getImageId(), defaultImageUrl(), item.getId(),
                getCustomerColor(), styleTop, val, styleFavicon, item.getId(),
                styleStage, stage, title, destination);
        return html;
    }

    protected static String visibility(boolean visible) {
        return visible ? "visible" : "hidden";
    }

    /**
     * The request is built from the icon name alone, without an ImageType, like categoryImage.
     */
    protected String subCategoryImage(Category c) {
        String elementId = "imageSubCategory".concat(c.getId());
        _imageEntries.add(new TaggedRequest(c.getIconName(), elementId));
        return elementId;
    }

    protected String faviconImage(TourOrPoi item) {
        String elementId = "imageFavicon".concat(item.getId());
        return addImageEntry(ImageType.SOURCE_ICON, item.getFavicon(), elementId);
    }

    /**
     * The markup for an item is appended first, and image requests are queued only for the fields
     * that are non-null. Items without an image, icon or favicon keep the default or empty src in
     * their HTML.
     */
    protected String buildList(List<TourOrPoi> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            TourOrPoi item = items.get(i);
            String html = buildTourItem(item, i);
            sb.append(html);
            if (item.getImageId() != null)
                squareThumb(item.getImageId());
            if (item.getIconName() != null)
                categoryImage(item);
            if (item.getFavicon() != null)
                faviconImage(item);
        }
        return sb.toString();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Load image entries
        if (_imageEntries != null && _imageEntries.size() > 0) {
            // Loading starts only when at least one request was queued. The loader gets the
            // WebView that finished loading, so it can target the element ids written into the
            // HTML.
            WebViewImageLoader r = new WebViewImageLoader(getContext(), view, _imageEntries);
            r.start();
        }
    }

    protected String categoryImage(TourOrPoi tourOrPoi) {
        String elementId = "imageCategory".concat(tourOrPoi.getId());
        _imageEntries.add(new TaggedRequest(tourOrPoi.getIconName(), elementId));
        return elementId;
    }

    /**
     * Uses the same "image" prefix as squareThumb and elevationThumb, so a criteria value shared
     * by these calls would produce the same element id.
     */
    protected String skiResortThumb(String criteria) {
        String elementId = "image".concat(criteria);
        return addImageEntry(ImageType.THUMB_SKI_RESORT, criteria, elementId);
    }

    protected String squareThumb(String imagePath) {
        String elementId = "image".concat(imagePath);
        return addImageEntry(ImageType.THUMB_SQUARE, imagePath, elementId);
    }

    /**
     * The alpha channel is ignored and each channel is written as two uppercase hex digits. For
     * example, red, green and blue of 211 give "#D3D3D3". This serves as the placeholder
     * background behind the title image.
     */
    protected String createTemplate() {
        int templateColor = ContextCompat.getColor(getContext(), R.color.light_gray);
        int red = Color.red(templateColor);
        int green = Color.green(templateColor);
        int blue = Color.blue(templateColor);
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    protected String elevationThumb(String criteria) {
        String elementId = "image".concat(criteria);
        return addImageEntry(ImageType.THUMB_ELEVATION, criteria, elementId);
    }

    protected String defaultImageUrl() {
        return "file:///android_asset/default_image.png";
    }

    /**
     * The element id is "imageSource" followed by the criteria value, so it never clashes with the
     * plain "image" ids.
     */
    protected String sourceLogo(String criteria) {
        String elementId = "imageSource".concat(criteria);
        return addImageEntry(ImageType.SOURCE_LOGO, criteria, elementId);
    }

    protected String defaultAuthorUrl() {
        return "file:///android_asset/default_author.png";
    }

    /**
     * Returns the six hex digits computed in the constructor, without a leading '#'.
     */
    protected String getCustomerColor() {
        return customerColorHex;
    }

}
