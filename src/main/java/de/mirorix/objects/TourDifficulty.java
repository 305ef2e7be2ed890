/*
 * Defines four tour difficulty levels, each with a string resource for its label and an HTML
 * colour string. getValue and getByValue convert between the constants and the numbers 1 to 3,
 * with NONE mapped to Integer.MAX_VALUE. Converting any constant to its value and back returns the
 * same constant.
 */
package de.mirorix.objects;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;

@OAModel
public enum TourDifficulty {
    NONE(0, ""),
    SIMPLE(R.string.leicht, "#007CAE"),
    MEDIUM(R.string.mittel, "red"),
    HARD(R.string.schwer, "black");

    private int mNameResId;
    private String mHtmlColor;

    private TourDifficulty(int nameId, String htmlColor) {
        mNameResId = nameId;
        mHtmlColor = htmlColor;
    }

    /**
     * 1 to 3 map directly, values above 3 clamp to HARD, and 0, negative values or Integer.MAX_VALUE
     * (the value of NONE) give NONE.
     */
    public static TourDifficulty getByValue(int id) {
        TourDifficulty method;
        switch (id) {
            case 1:
                method = SIMPLE;
                break;
            case 2:
                method = MEDIUM;
                break;
            case 3:
                method = HARD;
                break;
            default: {
                // Leaving Integer.MAX_VALUE out of the clamp is what lets NONE.getValue() map back
                // to NONE; 7 gives HARD, and -2 gives NONE.
                if (id > 3 && id != Integer.MAX_VALUE) {
                    method = HARD;
                } else {
                    method = NONE;
                }
                break;
            }
        }
        return method;
    }

    public String getHtmlColor() {
        return mHtmlColor;
    }

    /**
     * The label is looked up through MyApplication on every call.
     */
    public String getName() {
        return MyApplication.getResourceString(mNameResId);
    }

    public int getValue() {
        int value;
        switch (this) {
            case SIMPLE:
                value = 1;
                break;
            case MEDIUM:
                value = 2;
                break;
            case HARD:
                value = 3;
                break;
            default:
                // Because NONE gets the largest int, ordering tours by this value places NONE
                // after HARD.
                value = Integer.MAX_VALUE;
                break;
        }
        return value;
    }

}
