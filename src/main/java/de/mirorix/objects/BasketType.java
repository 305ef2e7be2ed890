/*
 * Defines the basket kinds, each pairing a string id with a name string resource and an icon
 * drawable resource. The static helpers return fixed subsets of the constants, and they classify
 * arbitrary id strings against those constants. isCustom treats any id that matches no constant
 * except CUSTOM as custom. allowSync builds on isCustom and on the web subset, and getById maps
 * unknown ids to CUSTOM.
 */
package de.mirorix.objects;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@OAModel
public enum BasketType {
    MEMOS("default", R.string.Merkzettel, R.drawable.btn_baskets_memos),
    TODO("planned", R.string.Moechte_ich_noch_machen, R.drawable.iconnav_btn_tour_todo),
    DONE("done", R.string.Habe_ich_schon_gemacht, R.drawable.iconnav_btn_tour_done),
    MYMAP("mymap", R.string.Meine_Karte, R.drawable.iconnav_btn_karte),
    RECENT("recent", R.string.Zuletzt_angesehen, R.drawable.btn_baskets_memos),
    /**
     * CUSTOM is the only constant whose name resource id is 0, so its display name cannot come
     * from getNameResId.
     */
    CUSTOM("custom", 0, R.drawable.btn_baskets_memos),
    OWNTOURS("owntours", R.string.Meine_Touren, R.drawable.btn_baskets_own_content),
    MYTRACKS("mytracks", R.string.Meine_Tracks, R.drawable.btn_baskets_own_content),
    MYROUTES("myroutes", R.string.Geplante_Touren, R.drawable.btn_baskets_own_content),
    MYTOURS("mytours", R.string.Meine_Touren, R.drawable.btn_baskets_own_content),
    MYCOMMENTS("mycomments", R.string.Meine_Kommentare, R.drawable.iconnav_btn_bewerten_kommentieren),
    MYCONDITIONS("myconditions", R.string.Meine_aktuellen_Bedingungen, R.drawable.iconnav_btn_bedingungen);

    private String mId;
    private int mNameResId;
    private int mIconResId;

    BasketType(String id, int resId, int iconResId) {
        mId = id;
        mNameResId = resId;
        mIconResId = iconResId;
    }

    public static boolean allowSync(String id) {
        boolean result = true;
        if (!isCustom(id)) {
            result = false;

            for (BasketType basketType : defaultWebBaskets()) {
                if (basketType.getId().equals(id)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns a new modifiable list of all constants in declaration order, without CUSTOM.
     * isCustom relies on this exclusion.
     */
    public static List<BasketType> defaultBaskets() {
        List<BasketType> result = new ArrayList<BasketType>();
        result.addAll(Arrays.asList(BasketType.values()));
        result.remove(CUSTOM);
        return result;
    }

    public static List<BasketType> defaultMemoBaskets() {
        List<BasketType> result = new ArrayList<BasketType>();
        result.addAll(Arrays.asList(new BasketType[] { MEMOS, DONE, TODO }));
        return result;
    }

    public static BasketType[] defaultWebBaskets() {
        return new BasketType[] { MEMOS, DONE, TODO, MYMAP };
    }

    public static List<BasketType> extraMemoBaskets() {
        List<BasketType> result = new ArrayList<BasketType>();
        result.addAll(Arrays.asList(new BasketType[] { DONE, TODO, CUSTOM }));
        return result;
    }

    /**
     * Linear search by id. A null or unknown id never matches, so it falls through to CUSTOM
     * instead of returning null.
     */
    public static BasketType getById(String id) {
        BasketType[] baskets = BasketType.values();
        for (BasketType t : baskets) {
            if (t.getId().equals(id)) {
                return t;
            }
        }

        return BasketType.CUSTOM;
    }

    /**
     * Returns true for null, for "custom" and for any id not found among defaultBaskets. For
     * example, "planned" gives false and "xyz" gives true.
     */
    public static boolean isCustom(String id) {
        boolean result = true;

        for (BasketType t : defaultBaskets()) {
            if (t.getId().equals(id)) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static List<BasketType> visibleFavoriteBaskets() {
        List<BasketType> result = new ArrayList<BasketType>();
        result.addAll(Arrays.asList(new BasketType[] { MEMOS, OWNTOURS,
                MYCOMMENTS, MYCONDITIONS,
                RECENT, DONE, TODO, CUSTOM }));

        return result;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getId() {
        return mId;
    }

    public int getNameResId() {
        return mNameResId;
    }
}
