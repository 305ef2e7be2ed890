/*
 * Opens a list of objects of one tree type for links shaped like
 * "<scheme>://<type>s/<ids>?sort=<key>". The factory methods choose the scheme: "menu",
 * "oageneric", or the primary or secondary scheme of the session provider. The path, with its
 * slashes removed, becomes the external object ids. The sort parameter becomes the start tab, and
 * the header comes from the label or from a string resource for the tree type.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import java.util.Locale;

public class TreeListLink extends NavigationLink {


    private TreeType treeType;

    /**
     * construct a link from the given tree type to a list page
     *
     * @param treeType
     */
    private TreeListLink(String scheme, TreeType treeType) {
        super(String.format("%s://%s", scheme, treeType.name().toLowerCase(Locale.GERMAN) + "s"));
        this.treeType = treeType;
    }

    public static TreeListLink menuLink(TreeType type) {
        return new TreeListLink("menu", type);
    }

    public static TreeListLink oaGenericLink(TreeType type) {
        return new TreeListLink("oageneric", type);
    }

    public static TreeListLink primaryLink(TreeType type) {
        return new TreeListLink(AppConfig2.getSessionProvider().getUriScheme(), type);
    }

    public static TreeListLink secondaryLink(TreeType type) {
        return new TreeListLink(AppConfig2.getSessionProvider().getSecondUriScheme(), type);
    }

    @Override
    public Intent createIntent(final Context context, final String menuLabel, final String uri) {
        DebugLog.error(TreeListLink.class, "parsed Uri: " + Uri.parse(uri).toString());

        Uri uri_ = Uri.parse(uri);
        String objId = uri_.getPath().replace("/", "");
        String query = uri_.getQueryParameter("sort");
        Intent intent = null;
        if(objId != null){
            intent = new Intent(context, DetailListTabActivity.class);
            intent.putExtra("externalObjectIds", objId);
            //sortType
            if (query != null) {
                intent.putExtra("startTabKey", query);
            }
            //headertext
            if (menuLabel != null) {
                intent.putExtra("headerText", menuLabel);
            } else{
                // Tree types not listed in the switch leave headerText null, and that null is
                // still put as the extra.
                String headerText = null;
                if (treeType != null) {
                    switch (treeType) {
                        case POI:
                            headerText = context.getString(R.string.POIs);
                            break;
                        case CONDITION:
                            headerText = context.getString(R.string.Bedingungen);
                            break;
                        case TOUR:
                            headerText = context.getString(R.string.Touren);
                            break;
                        case HUT:
                            headerText = context.getString(R.string.Huetten);
                            break;
                        case SKIRESORT:
                            headerText = context.getString(R.string.Skigebiete);
                            break;
                        case OFFER:
                            headerText = context.getString(R.string.Angebote);
                            break;
                        case TOPTIP:
                            headerText = context.getString(R.string.toptips);
                            break;
                    }

                    intent.putExtra("headerText", headerText);
                }
            }
            //treetype
            if(treeType != null){
                intent.putExtra("treeType", treeType.name());
            }
            // The list screen is always opened in activity mode 14 for these links.
            intent.putExtra("ACTIVITY_MODE", 14);
       }

        return intent;
    }




    @Override
	public boolean matches(final String m) {
		return (m != null) && m.startsWith(uri) && !m.equals(uri);
	}


}
