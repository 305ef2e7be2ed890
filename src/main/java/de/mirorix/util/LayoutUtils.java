/*
 * Screen-layout helpers that combine DisplayInfo, the status bar and action bar heights and the
 * main background image's size into pixel and percent figures, plus dp conversion, drawable
 * scaling and a map layer lookup by resource name.
 */
package de.mirorix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.MenuLayout;
import de.mirorix.application.MyApplication;

public class LayoutUtils {

    private static int computeBackgroundImageHeight(Activity activity, int actionbarheight) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // Only the bounds are decoded, filling outWidth and outHeight without allocating pixels.
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(de.mirorix.application.MyApplication.getAppResources(), R.drawable.mainbackground,
                dimensions);
        DisplayInfo dI = LayoutUtils.getDisplayInfo(activity);
        int deservedHeightRelativeToScreenWidth = dI.getHeight() - LayoutUtils.getStatusBarHeight(activity)
                - actionbarheight;
        // Integer math: the image height scaled to screen width, minus 1, less the height left
        // under the bars, floored at 0; a 1000x2000 image on 1080x1920 with a 75 px status bar and
        // no action bar gives 2159 - 1845 = 314.
        int realHeightRelativeToScreenWidth = dI.getWidth() * dimensions.outHeight / dimensions.outWidth - 1;
        int result = Math.max(0, realHeightRelativeToScreenWidth - deservedHeightRelativeToScreenWidth);
        return result;
    }

    public static DisplayInfo getDisplayInfo(Activity activity) {
        return new DisplayInfo(activity.getWindowManager().getDefaultDisplay(), activity.getBaseContext().getResources()
                .getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimen resource; 0 when the system defines none.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPxRounded(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }

    public static int getAvailableHeightPx(Activity activity) {
        return computeBackgroundImageHeight(activity, 0);
    }

    public static int getAvailableHeightPxWithActionBar(Activity activity) {
        int actionBarHeight = LayoutUtils.getActionBarHeight(activity);
        return computeBackgroundImageHeight(activity, actionBarHeight);
    }

    private static float computeAvailableSpacePercent(Activity activity, int actionBarHeight) {
        DisplayInfo dI = LayoutUtils.getDisplayInfo(activity);
        float dx = 1.5f * dI.getWidth();
        float dy = dI.getHeight();
        float margin = LayoutUtils.getStatusBarHeight(activity) + LayoutUtils.getActionBarHeight(activity)
                + actionBarHeight;
        // Percent by which height minus margin exceeds 1.5 times width minus margin, floored at 0;
        // margin always holds one action bar, and getAvailableSpacePercent adds a second through
        // the argument. On 1080x1920 with 75 px and 168 px bars, the raw form gives 1677/1377,
        // about 21.8 %.
        return Math.max(0, ((dy - margin) / (dx - margin) - 1) * 100f);
    }

    public static float getAvailableSpacePercent(Activity activity) {
        int actionBarHeight = LayoutUtils.getActionBarHeight(activity);
        return computeAvailableSpacePercent(activity, actionBarHeight);
    }

    public static float getAvailableSpacePercentRaw(Activity activity) {
        return computeAvailableSpacePercent(activity, 0);
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Themes without actionBarSize leave the height at 0.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources()
                    .getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Liefert den unteren Rand in Prozent; beim Icon-Raster wird er verringert,
     * wenn das Raster sonst nicht mehr auf den Bildschirm passt.
     */
    public static float adjustIconGridMargin(MenuLayout menuLayout, float maxButtomMarginPercent,
            float minBottomMarginPercent, Activity activity) {
        float result = maxButtomMarginPercent;
        if (menuLayout == MenuLayout.ICONGRID || menuLayout == MenuLayout.ICONGRIDTRANSPARENT) {
            float imageHeight = activity.getResources().getDisplayMetrics().widthPixels / 3.0f
                    + activity.getResources().getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
            // Grid height is a third of the screen width plus item spacing, as a percent of
            // display height: 1080 px wide with 24 px spacing gives 384, which is 20 % of 1920.
            imageHeight = 100f * imageHeight / LayoutUtils.getDisplayInfo(activity).getHeight();
            if (imageHeight > 100f - maxButtomMarginPercent - minBottomMarginPercent) {
                // With max 70 and min 15 only 15 % is free, so the result becomes 100 - 20 - 15 =
                // 65; nothing clamps it, so a grid over 100 minus min percent yields a negative
                // margin.
                result = 100f - imageHeight - minBottomMarginPercent;
            }
        }
        return result;
    }

    public static void scaleDrawableToWidth(final Context context, Drawable drawable, int widthInDP) {
        if (drawable != null) {
            int newBoundsWidth = dpToPxRounded(context, widthInDP);
            float scaleFactor = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
            // Height follows the intrinsic aspect ratio, truncated: a 100x50 drawable at 40 dp and
            // density 2 gets 80x40.
            drawable.setBounds(0, 0, newBoundsWidth, (int) (newBoundsWidth * scaleFactor));
        }
    }

    /**
     * The map layer whose enum name matches the entry name of the resource id (case ignored), or
     * null if none does.
     */
    public static de.mirorix.maps.MapLayer findMapLayer(Context context, int id) {
        // The entry name is the id's name without package or type; an unknown id throws
        // Resources.NotFoundException.
        String name = context.getResources().getResourceEntryName(id);
        for (de.mirorix.maps.MapLayer layer : de.mirorix.maps.MapLayer.values()) {
            if (layer.name().equalsIgnoreCase(name)) {
                return layer;
            }
        }
        return null;
    }
}
