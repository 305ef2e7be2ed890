/*
 * Renders the detail page of a ski resort from a DetailedTourOrPoi into skiresortTemplate.html.
 * fillTemplate runs the page in a fixed sequence: labels, title and offline state, transmission
 * time, images, lifts, slopes and snow, infogram, weather, texts, family classification, contact
 * and author. The fill helpers check the Skiresort, SkiresortGeneral, SkiresortSnow and misc
 * objects for null before reading them. When data is missing they fall back to localized
 * no-information text or leave a block unparsed. The only state kept is the pixel size of the
 * percentage images, read once in the constructor.
 */
package de.mirorix.conditions;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.CryptoHelper;
import de.mirorix.util.DateFormats;
import de.mirorix.util.DebugLog;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Property;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.SkiresortGeneral;
import de.mirorix.objects.SkiresortSnow;
import de.mirorix.views.PercentageView;

import template.engine.html.HtmlTemplate;

import java.util.ArrayList;

public class SkiresortPage extends PoiDetailHtmlBuilder {

  /**
   * Pixel dimensions of the lift and slope percentage images, resolved from dimension resources
   * for the current screen.
   */
  private int percentageWidth;
  private int percentageHeight;

  public SkiresortPage(Context context) {
    super(context);
    percentageHeight = context.getResources().getDimensionPixelSize(R.dimen.skiresort_percentageview_height);
    percentageWidth = context.getResources().getDimensionPixelSize(R.dimen.skiresort_percentageview_width);
  }

  /**
   * Creates a row with the number of active flakes colorized
   * 
   * @param activeFlakes
   *          number of active flakes (1-5)
   * @param resId
   *          R-Id of the text string associated with the row
   * @return constructed HTML string
   */
  private String snowflakeRow(int activeFlakes, int resId) {
    String result = "<tr><th style=\"padding: 0px 15px 0px 0px; vertical-align: middle; font-size: 14px;\">"
        + getString(resId) + ":</th>";
    // Adds exactly five snowflake cells after the label cell. Flake i is active when i <=
    // activeFlakes, so 3 gives three active and two inactive flakes. Values above 5 light all
    // five, and values below 1 light none.
    for (int i = 1; i <= 5; i++) {
      result = result.concat("<th style=\"padding:0px;\"><img width=\"15px\" height=\"15px\" src=\"");
      if (i <= activeFlakes) {
        // snowflake active
        result = result.concat("file:///android_asset/flocke_aktiv.png");
      } else {
        // snowflake inactive
        result = result.concat("file:///android_asset/flocke_inaktiv.png");
      }
      result = result.concat("\" alt=\"\" style=\"vertical-align:middle;\"/></th>");
    }
    result = result.concat("</tr>");
    return result;
  }

  /**
   * Null passes through as null instead of throwing, so optional fields can be encoded without a
   * separate check.
   */
  private static String encodeHtml(String text) {
    return text == null ? null : TextUtils.htmlEncode(text);
  }

  /**
   * Returns the list with one dash-prefixed localized line and a line break appended, e.g. "- " +
   * label + "<br />". Callers must keep the returned string.
   */
  private String appendListItem(String list, int resId) {
    return list.concat("- " + getString(resId) + "<br />");
  }

  /**
   * Assigns the static localized captions. The keys are the template placeholder names, which is
   * why one key contains an umlaut while its resource name does not.
   */
  private void fillLabels(HtmlTemplate template) {
    template.assign("Lifte__offen_ges__", getString(R.string.Lifte__offen_ges__));
    template.assign("Pisten__offen_", getString(R.string.Pisten__offen_));
    template.assign("Schnee", getString(R.string.Schnee));
    template.assign("Berg", getString(R.string.Berg));
    template.assign("Tal", getString(R.string.Tal));
    template.assign("Schneehöhe", getString(R.string.Schneehoehe));
    template.assign("Neuschnee", getString(R.string.Neuschnee));
    template.assign("Wetter", getString(R.string.Wetter));
    template.assign("Heute", getString(R.string.Heute));
    template.assign("Morgen", getString(R.string.Morgen));
    template.assign("Schneezustand", getString(R.string.Schneezustand));
    template.assign("Letzter_Schneefall", getString(R.string.Letzter_Schneefall));
    template.assign("Infogramm", getString(R.string.Infogramm));
    template.assign("Beschreibung", getString(R.string.Beschreibung));
    template.assign("Ski_Snowboard", getString(R.string.Ski___Snowboard));
    template.assign("Nordic_Winterwandern", getString(R.string.Nordic___Winterwandern));
    template.assign("Familie_Kinder", getString(R.string.Familie___Kinder));
    template.assign("Kontakt", getString(R.string.Kontakt));
    template.assign("Stand", getString(R.string.Stand));
  }

  private void fillLifts(DetailedTourOrPoi data, HtmlTemplate template) {
    int liftsOpen = 0;
    int liftsTotal = 0;
    boolean opened = false;
    boolean hasOpenedState = false;
    int percentage = 0;

    // All values start at zero or false, so a missing resort or missing general data lands in the
    // no-information branch below.
    Skiresort skiresort = data.getSkiresort();
    if (skiresort != null) {
      hasOpenedState = skiresort.hasOpenedState();
      opened = skiresort.isOpened();
      SkiresortGeneral general = skiresort.getGeneral();
      if (general != null) {
        liftsTotal = general.getLiftsTotal();
        liftsOpen = general.getLiftsOpen();
      }
      percentage = skiresort.getOpenedLiftsPercentage();
    }

    // Without complete data, or if the resort is open but no lift is open, show a "no information" image
    if (!hasOpenedState || (liftsTotal == 0) || (liftsTotal != 0 && percentage == 0 && opened)) {
      // The no-information image is used when the open state is unknown, when no lifts are known,
      // or when the resort is open with zero percent of its lifts open. For example, 10 lifts, 0
      // percent and opened true give this image and an empty count. The same numbers with opened
      // false show a 0 percent bar and "0/10".
      template.assign("BASE64StringLifts", PercentageView.renderDefaultImage(getContext(), percentageWidth, percentageHeight,
          20, getString(R.string.Keine_Angabe)));
      template.assign("liftsOpen", "");
    } else {
      // Percentage bar of open lifts
      template.assign("BASE64StringLifts", PercentageView.renderTextImage(getContext(), percentageWidth, percentageHeight, 20,
          percentage, null));
      // Shown as open over total, e.g. 4 of 10 open gives "4/10". The bar beside it uses the
      // resort's own percentage, not these counts.
      template.assign("liftsOpen", "" + liftsOpen + "/" + liftsTotal);
    }
  }

  private void fillSlopes(DetailedTourOrPoi data, HtmlTemplate template) {
    int slopesOpen = 0;
    int slopesTotal = 0;
    boolean opened = false;
    boolean hasOpenedState = false;

    Skiresort skiresort = data.getSkiresort();
    if (skiresort != null) {
      hasOpenedState = skiresort.hasOpenedState();
      opened = skiresort.isOpened();
      SkiresortGeneral general = skiresort.getGeneral();
      if (general != null) {
        // The total slope length serves only as the has-slopes test. The value shown is the
        // percentage from getOpenedSlopesPercentage.
        slopesTotal = general.getLengthTotal();
      }
      slopesOpen = skiresort.getOpenedSlopesPercentage();
    }

    // Without complete data, or if the resort is open but no slope is open, show a "no information" image
    if (!hasOpenedState || (slopesTotal == 0) || (slopesTotal != 0 && slopesOpen == 0 && opened)) {
      // Same three fallback cases as for lifts: unknown state, zero total length, or open with
      // zero percent open.
      template.assign("BASE64StringSlopes",
          PercentageView.renderDefaultImage(getContext(), percentageWidth, percentageHeight, 20, getString(R.string.Keine_Angabe)));
      template.assign("slopesOpen", "");
    } else {
      // Percentage bars of slopes open
      template.assign("BASE64StringSlopes", PercentageView.renderTextImage(getContext(), percentageWidth, percentageHeight, 20,
          slopesOpen, null));
      // Unlike lifts, slopes are shown as a percentage, e.g. 60 gives a 60 percent bar and "60 %".
      template.assign("slopesOpen", "" + slopesOpen + " %");
    }
  }

  private void fillSnow(DetailedTourOrPoi data, HtmlTemplate template) {
    // -1 marks a depth that was never read. It stays -1 when the resort or its snow data is
    // missing.
    int snowBottomCm = -1;
    int snowTopCm = -1;
    int freshSnowBottomCm = -1;
    int freshSnowTopCm = -1;
    String snowCondition = null;
    String lastSnowfall = null;
    int trackLength = 0;
    int liftsTotal = 0;

    Skiresort skiresort = data.getSkiresort();
    if (skiresort != null) {
      SkiresortSnow snow = skiresort.getSnow();
      if (snow != null) {
        snowBottomCm = snow.getSnowfallTotalBase();
        snowTopCm = snow.getSnowfallTotalTop();
        freshSnowBottomCm = snow.getSnowfallBase();
        freshSnowTopCm = snow.getSnowfallTop();
        snowCondition = snow.getSnowQualityTop();
        lastSnowfall = snow.getLastSnowfall();
      }
      SkiresortGeneral general = skiresort.getGeneral();
      if (general != null) {
        // snow depths are only shown if the resort has slopes and lifts
        trackLength = general.getLengthTotal();
        liftsTotal = general.getLiftsTotal();
      }
    }

    // Snow depth at the bottom
    if ((snowBottomCm == -1) || (liftsTotal == 0) || (trackLength == 0)) {
      // Each of the four depths falls back to the k_A_ text when it is -1 or the resort has no
      // lifts or no slope length. A top depth of 80 with 5 lifts and 20 of slope length gives "80
      // cm", but the same depth with 0 lifts gives the fallback.
      template.assign("SnowBottom", getString(R.string.k_A_));
    } else {
      template.assign("SnowBottom", snowBottomCm + " cm");
    }
    // Snow depth at the top of the ski area
    if ((snowTopCm == -1) || (liftsTotal == 0) || (trackLength == 0)) {
      template.assign("SnowTop", getString(R.string.k_A_));
    } else {
      template.assign("SnowTop", snowTopCm + " cm");
    }
    // New snow depth at the bottom of the ski area
    if ((freshSnowBottomCm == -1) || (liftsTotal == 0) || (trackLength == 0)) {
      template.assign("FreshSnowBottom", getString(R.string.k_A_));
    } else {
      template.assign("FreshSnowBottom", freshSnowBottomCm + " cm");
    }
    // New snow depth at the top of the ski area
    if ((freshSnowTopCm == -1) || (liftsTotal == 0) || (trackLength == 0)) {
      template.assign("FreshSnowTop", getString(R.string.k_A_));
    } else {
      template.assign("FreshSnowTop", freshSnowTopCm + " cm");
    }
    // Snow condition and timestamp of latest snowfall
    if ((snowCondition == null) || (snowCondition.equals(""))) {
      // A null or empty condition uses the Keine_Angabe text, which differs from the k_A_ text
      // used for the depths.
      template.assign("SnowCondition", getString(R.string.Keine_Angabe));
    } else {
      template.assign("SnowCondition", snowCondition);
    }
    // lastSnowfall is still null when there is no snow data. A null or empty parse result falls
    // back to the Keine_Angabe text.
    String lastSnowfallFormatted = DateFormats.parseAnyDate(lastSnowfall);
    if ((lastSnowfallFormatted == null) || (lastSnowfallFormatted.equals(""))) {
      template.assign("LastSnowFall", getString(R.string.Keine_Angabe));
    } else {
      template.assign("LastSnowFall", lastSnowfallFormatted);
    }
  }

  private void fillInfogramm(DetailedTourOrPoi data, HtmlTemplate template) {
    Skiresort skiresort = data.getSkiresort();
    // The infogram block is parsed only when misc data exists and at least one entry produced a
    // row.
    if (skiresort != null && skiresort.getMisc() != null) {
      ArrayList<Property> infoGramm = skiresort.getMisc().getInfogramm();
      if ((infoGramm != null) && (infoGramm.size() != 0)) {
        String infoGrammHTML = "";
        for (Property prop : infoGramm) {
          try {
            // the value is the number of active flakes
            int value = Integer.decode(prop.getText());
            String tag = prop.getTag();
            // Each known tag picks the row label and entries with other tags add nothing, so rows
            // follow the order of the list.
            if (tag.equals("ski")) {
              infoGrammHTML = infoGrammHTML.concat(snowflakeRow(value, R.string.Ski_Board));
            } else if (tag.equals("snowpark")) {
              infoGrammHTML = infoGrammHTML.concat(snowflakeRow(value, R.string.Snowparks));
            } else if (tag.equals("nordic")) {
              infoGrammHTML = infoGrammHTML.concat(snowflakeRow(value, R.string.Nordic));
            } else if (tag.equals("hiking")) {
              infoGrammHTML = infoGrammHTML.concat(snowflakeRow(value, R.string.Wanderwege));
            } else if (tag.equals("family")) {
              infoGrammHTML = infoGrammHTML.concat(snowflakeRow(value, R.string.Familien));
            } else if (tag.equals("apresski")) {
              infoGrammHTML = infoGrammHTML.concat(snowflakeRow(value, R.string.Apres_ski));
            }
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
        // Check if html string is not empty
        if (!infoGrammHTML.equals("")) {
          // The rows are wrapped in one table after the loop, so no table tag is emitted around
          // zero rows.
          template.assign("infogramm", "<table>".concat(infoGrammHTML).concat("</table>"));
          template.parse("infogramm");
        }
      }
    }
  }

  private void fillFamilyClassification(DetailedTourOrPoi data, HtmlTemplate template) {
    Skiresort skiresort = data.getSkiresort();
    if (skiresort != null && skiresort.getMisc() != null) {
      String familyHTML = "";
      ArrayList<Property> familyClassification = skiresort.getMisc().getFamilyClassification();
      if (familyClassification != null) {
        for (Property prop : familyClassification) {
          // Only properties whose text is exactly "true" are listed. Each known tag adds one dash
          // line, so childRestaurant and kindergarden set to true give two lines.
          if (prop.getText().equals("true")) {
            String tag = prop.getTag();
            if (tag.equals("childLearningArea")) {
              familyHTML = appendListItem(familyHTML, R.string.Kinderuebungsgelaende);
            } else if (tag.equals("childLearningLift")) {
              familyHTML = appendListItem(familyHTML, R.string.Kinderteppichlift);
            } else if (tag.equals("childRestaurant")) {
              familyHTML = appendListItem(familyHTML, R.string.Kinderrestaurant);
            } else if (tag.equals("childsSkiSchool")) {
              familyHTML = appendListItem(familyHTML, R.string.Kinderskischule);
            } else if (tag.equals("kindergarden")) {
              familyHTML = appendListItem(familyHTML, R.string.Gaestekindergarten);
            } else if (tag.equals("skiKindergarden")) {
              familyHTML = appendListItem(familyHTML, R.string.Skikindergarten);
            }
          }
        }
      }
      // Check if html string is not empty
      if (!familyHTML.equals("")) {
        template.assign("familyClassification", familyHTML);
        template.parse("familyClassification");
      }
    }
  }

  @Override
  protected String getTemplateName() {
    return "skiresortTemplate.html";
  }

  @Override
  protected void fillTemplate(HtmlTemplate template, DetailedTourOrPoi data) {
    // Fill the localized labels
    fillLabels(template);
    // Add headline including altitude
    putTitleWithAltitude(data, template);
    // Offline state
    putOfflineState(data, template, "offline");

    Skiresort skiresort = data.getSkiresort();
    String transmissionTime = null;
    // A missing resort, a missing time or an empty parse result all lead to the Keine_Angabe text,
    // so the placeholder is always filled.
    if ((skiresort != null) && (skiresort.getTransmissionTime() != null)) {
      transmissionTime = DateFormats.parseAnyDate(skiresort.getTransmissionTime());
    }
    if ((transmissionTime == null) || (transmissionTime.equals(""))) {
      transmissionTime = getString(R.string.Keine_Angabe);
    }
    template.assign("transmissionTime", transmissionTime);

    // Add preview images
    putPreviewImages(template);

    // image id is always set, empty if there is no image
    String imageId = data.getImageId();
    // The preview image is assigned only for a non-null id. imageId itself is always assigned, as
    // an empty string when missing.
    if (imageId != null) {
      template.assign("skiresortPreviewImage", skiResortThumb(imageId));
    } else {
      imageId = "";
    }
    template.assign("imageId", imageId);

    // Set the decrypted title in the image header section
    try {
      // The title goes through CryptoHelper decrypt for the image header. If that throws, the
      // exception is printed and imageTitle stays unassigned, while the rest of the page still
      // renders.
      template.assign("imageTitle", CryptoHelper.getInstance().decrypt(data.getTitle()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Fill in lifts, slopes and snow section
    fillLifts(data, template);
    fillSlopes(data, template);
    fillSnow(data, template);

    // Set infoGramm and weather
    fillInfogramm(data, template);
    putWeather(data, template);

    // Set long description
    String longText = data.getLongText();
    // Long, ski and nordic texts are inserted as given, without encodeHtml. Each block is parsed
    // only when its text is non-null.
    if (longText != null) {
      template.assign("longText", longText);
      template.parse("longText");
    }

    // Add texts
    if (skiresort != null && skiresort.getMisc() != null) {
      String skiText = skiresort.getMisc().getSkiText();
      if (skiText != null) {
        template.assign("skiText", skiText);
        template.parse("skiText");
      }
      String nordicText = skiresort.getMisc().getNordicText();
      if (nordicText != null) {
        template.assign("nordicText", nordicText);
        template.parse("nordicText");
      }
    }

    // Set family classification properties
    fillFamilyClassification(data, template);

    // Set the contact section
    String[] address = data.getAddressStringArray();
    if (address != null) {
      DebugLog.verbose(this.getClass(), "addresses not NULL");
    }
    if (address.length > 0) {
      DebugLog.verbose(this.getClass(), "address 1 = " + address[0]);
    }
    // Records whether the address, phone or email sub-block was parsed. The enclosing contact
    // block is parsed at the end only if one was.
    boolean contact = false;

    // Address
    template.assign("street", encodeHtml(address[0] + " " + address[1]));
    // Parts 0 and 1 form the street line and parts 2 and 3 the town line, each joined by one space
    // and then encoded. Parts "Main St", "5", "12345" and "Town" give "Main St 5" and "12345
    // Town".
    template.assign("town", encodeHtml(address[2] + " " + address[3]));
    // The address block is shown when at least one of the four parts is non-empty, so the array
    // must hold at least four non-null strings.
    if (!(address[0].equals("") && address[1].equals("") && address[2].equals("") && address[3].equals(""))) {
      template.parse("contact.address");
      contact = true;
    }

    // Phone
    String[] phone = data.getPhoneStringArray();
    // Phone entries are read by position: 0 is the displayed number, 1 the phoneLink value and 2
    // the fax. The fax gets a line break before it only when it is non-empty.
    template.assign("phone", encodeHtml(phone[0]));
    template.assign("phoneLink", encodeHtml(phone[1]));
    template.assign("fax", phone[2].equals("") ? "" : "<br />" + encodeHtml(phone[2]));
    // The phone block appears when a number or a fax is present. The link alone does not count.
    if (!(phone[0].equals("") && phone[2].equals(""))) {
      template.parse("contact.phone");
      contact = true;
    }

    // Email and homepage
    String email = data.getEmail();
    if (email == null) {
      email = "";
    }
    template.assign("email", encodeHtml(email));
    String homepage = data.getHomepageString();
    template.assign("homepage", encodeHtml(homepage));
    // The email block appears when either the email or the homepage is non-empty.
    if (!(email.equals("") && homepage.equals(""))) {
      template.parse("contact.email");
      contact = true;
    }
    if (contact) {
      template.parse("contact");
    }

    putAuthor(data, template);
    putMediaPlayerSpace(data, template);
  }
}
