/*
 * Holds optional texts for a collector, parsed with Gson from the media asset
 * collector_texts.json. fromAssets returns null when the asset is missing, unreadable or
 * malformed, so callers must check the result. Any done-popup title or line that is null, empty or
 * whitespace falls back to a string resource. The Facebook text and URL are returned exactly as
 * parsed and may be null.
 */
package de.mirorix.tools;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;
import de.mirorix.util.AssetUtils;

@OAModel
public class CollectorTexts {

  /**
   * Gson fills fields from JSON keys of the same name; a field is null when its key is absent.
   */
  private Facebook facebook;

  private DonePopup donePopup;

  public static CollectorTexts fromAssets(Context context) {
    CollectorTexts texts = null;
    String assetPath = AssetUtils.findMediaPath(context, "collector_texts.json");
    if (assetPath != null) {
      String json = AssetUtils.readAsset(context, assetPath);
      if (json != null) {
        try {
          texts = new Gson().fromJson(json, CollectorTexts.class);
        } catch (JsonSyntaxException ex) {
          // Malformed JSON is only logged, and the method returns null.
          ex.printStackTrace();
        }
      }
    }
    return texts;
  }

  public Facebook getFacebookData() {
    return facebook;
  }

  public DonePopup getPopupData() {
    return donePopup;
  }

  @OAModel
  public static class DonePopup {

    private String line1;
    private String line2;
    private String title;

    private String getFirstLine() {
      return valueOrDefault(line1, R.string.Alle_notwendigen_Punkte_wurden_erreicht_);
    }

    private String getSecondLine() {
      return valueOrDefault(line2, R.string.Das_Teilnahmeformular_jetzt_abschicken_);
    }

    private static String valueOrDefault(String data, int defaultResource) {
      String value;
      // Whitespace-only text counts as missing, so "  " also yields the default resource.
      if (data == null || data.trim().length() <= 0) {
        value = MyApplication.getResourceString(defaultResource);
      } else {
        value = data;
      }
      return value;
    }

    public String getMessage() {
      // The two lines are separated by one blank line.
      return getFirstLine() + "\n\n" + getSecondLine();
    }

    public String getTitle() {
      return valueOrDefault(title, R.string.Geschafft_);
    }

  }

  @OAModel
  public static class Facebook {

    private String text;

    private String url;

    public String getText() {
      return text;
    }

    public String getUrl() {
      return url;
    }

  }

}
