package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.objects.TreeType;
import de.mirorix.util.SortMode;

import java.util.Locale;

public final class TreeTypeMenuLink extends NavigationLink {
    private TreeType treeType;

    /**
     * construct a link from the given tree type to another link or list page
     *
     * @param type
     */
    public TreeTypeMenuLink(final TreeType type) {
        super(String.format("menu://%s", (type == TreeType.POI) ? "categories" : type.name().toLowerCase(Locale.GERMAN) + "s"));
        treeType = type;
    }

    @Override
    public Intent createIntent(final Context context, final String menuLabel, final String effectiveUri) {
        TreeTypeShortcut shortcut = new TreeTypeShortcut(treeType);
        String uri = UriParams.stripQuery(effectiveUri);
        String uriEnd = uri.endsWith("/all") ? "/all/root" : "/0/root";
        String uriBase = String.format("shortcut://%s%s", treeType.name().toLowerCase(Locale.GERMAN), uriEnd);
        String uri2 = uriBase;
        String uri2Query = UriParams.getQuery(effectiveUri);
        // A query from the original link is appended unchanged after the rewritten base.
        if (uri2Query != null) {
            uri2 = String.format("%s%s", uriBase, uri2Query);
        }
        Intent intent = shortcut.createIntent(context, menuLabel, uri2);
        if (treeType == TreeType.CONDITION) {
            intent.putExtra("startTabKey", SortMode.DATE.name());
        }
        return intent;
    }

    @Override
    public boolean matches(final String m) {
        // Links containing "?sort" are not matched here, even when they share the prefix.
        return super.matches(m) && !m.contains("?sort");
    }

}
