/*
 * Routing preferences, each with a numeric id, a name string and icon resource, and a key plus an
 * alternate key; fromId maps a stored id back to its constant.
 */
package de.mirorix.routing;

import de.mirorix.alpregio.Emsland.R;

public enum WayType {
  WayNetwork(0, R.string.Wegenetz, R.drawable.iconnav_btn_wegenetz, "network"),
  ShortWay(1, R.string.Kurze_Wege, R.drawable.iconnav_btn_kurze_wege, "shortest", "short"),
  FastWay(2, R.string.Schnelle_Wege, R.drawable.iconnav_btn_schnelle_wege, "fastest", "fast"),
  FlatWay(3, R.string.Flache_Wege, R.drawable.iconnav_btn_flache_wege, "flat");

  private int wayId;
  private int nameResId;
  private int iconResId;
  private String key;
  /**
   * Only ShortWay and FastWay have an alternate key that differs from key.
   */
  private String alternateKey;

  private WayType(int wayId, int nameResId, int iconResId, String key) {
    // Without an alternate key the main key is used twice, so FlatWay has "flat" for both.
    this(wayId, nameResId, iconResId, key, key);
  }

  private WayType(int wayId, int nameResId, int iconResId, String key, String alternateKey) {
    this.wayId = wayId;
    this.nameResId = nameResId;
    this.iconResId = iconResId;
    this.key = key;
    this.alternateKey = alternateKey;
  }

  /**
   * Searches the constants in order; an id with no match, such as 7, yields WayNetwork rather than
   * null.
   */
  public static WayType fromId(int id) {
    // lookup the way type by its ID
    for (WayType type : WayType.values()) {
      if (type.getWayId() == id) {
        return type;
      }
    }
    // fall back to network type
    return WayNetwork;
  }

  public int getWayId() {
    return this.wayId;
  }

  public int getNameResId() {
    return this.nameResId;
  }

  public int getIconResId() {
    return this.iconResId;
  }

  public String getKey() {
    return this.key;
  }

  public String getAlternateKey() {
    return this.alternateKey;
  }
}
