package de.mirorix.misc;

import android.content.Context;
import android.content.res.Resources;

import de.mirorix.application.MyApplication;

/**
 * The attribute sets (styleables) the custom views read from their layout attributes, with the
 * attribute ids looked up by name in the app package. Each array lists the attributes in index
 * order, which is the order the views read them in (e.g. Common index 7 is the icon), so the
 * attributes must have ascending ids in that order. An attribute the resources do not declare has
 * id 0 and is read as absent, so the view keeps its default.
 */
public final class GridStyleables {

    /** 0 label, 1 value, 2 sub text, 3 hint, 4 empty hint, 5 selector, 6 divider (rowDivider), 7 icon (rowIcon). */
    public static final int[] Common = attrs("label", "value", "subText", "hint", "emptyHint",
            "selector", "rowDivider", "rowIcon");

    /** 0 showText. */
    public static final int[] AdacIconButton = attrs("iconShowText");

    /** 0 selection text, 1 button type. */
    public static final int[] AdacView = attrs("selectionText", "buttonType");

    /** 0 columns. */
    public static final int[] Grid = attrs("columns");

    /** 0 hint, 1 repeated hint. */
    public static final int[] Password = attrs("passwordHint", "passwordRepeatHint");

    /**
     * 0 mode (SplitMode ordinal), 1 main text, 2 secondary text, 3 additional text, 4 main colour,
     * 5 secondary colour, 6 text colour, 7 additional text colour, 8 round corners, 9 half width.
     */
    public static final int[] AvalanceWarningTriangleView = attrs("splitMode", "mainText",
            "secondaryText", "additionalText", "mainColor", "secondaryColor", "textColor",
            "additionalTextColor", "roundCorners", "useHalfViewWidth");

    private GridStyleables() {
    }

    private static int[] attrs(String... names) {
        int[] ids = new int[names.length];
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return ids;
        }
        Resources resources = context.getResources();
        for (int i = 0; i < names.length; i++) {
            ids[i] = resources.getIdentifier(names[i], "attr", context.getPackageName());
        }
        return ids;
    }
}
