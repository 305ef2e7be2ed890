package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.tools.ContentCollectorActivity;
import de.mirorix.util.AssetUtils;

import java.util.ArrayList;

public class CollectorMenuLink extends NavigationLink {
    /**
     * construct a link to the content collector
     */
    public CollectorMenuLink() {
        super("menu://collector");
    }

    @Override
    public Intent createIntent(Context context, String menuLabel, String effectiveUri) {
        Intent intent = null;

        String strippedUri = UriParams.stripQuery(effectiveUri);
        String uri = strippedUri;
        // Ziele
        ArrayList<Integer> goals = new ArrayList<>();
        int start = uri.lastIndexOf('/');
        String goalsString = uri.substring(start + 1);
        goalsString = goalsString.replaceAll(" ", "");
        String[] goalsArray = TextUtils.split(goalsString, ",");

        // Entries that are not integers are skipped after their stack trace is printed. An empty
        // goals string splits into no entries, so the goals list stays empty.
        for (String goal : goalsArray) {
            try {
                goals.add(Integer.parseInt(goal));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Type
        uri = uri.substring(0, uri.lastIndexOf('/'));
        // ParentID
        String parentId = uri.substring(uri.lastIndexOf('/') + 1);

        // RootID
        uri = strippedUri.replace("menu://collector/", "");
        uri = uri.substring(0, uri.lastIndexOf('/'));

        String rootId = "";
        // A slash remains only if a root segment precedes the parent id. "TOUR/42" gives rootId
        // "TOUR", while "42" leaves rootId empty.
        if (uri.indexOf('/') > -1)
            rootId = uri.substring(0, uri.lastIndexOf('/'));

        boolean hasRootId = !("".equals(rootId));
        // Without a root segment the POI tree is used, and the parent id is then looked up inside
        // it.
        TreeType treeType = (hasRootId) ? TreeType.getByName(rootId) : TreeType.POI;
        CategoryItem top = TourDataManager.getInstance(context).getCategoryItem(treeType);
        // With a root segment the whole top category is the parent. Otherwise the parent id must
        // be found inside the POI tree, and a missing tree or id yields null and no intent.
        CategoryItem parentCategory = hasRootId ? top : (top != null ? top.findById(parentId) : null);
        if (parentCategory != null) {
            SetDefinition setDefinition = new SetDefinition(menuLabel, treeType);

            // In the root case the set includes the top category and excludes the parent id
            // segment. Without a root it includes only the found category.
            setDefinition.addIncludes(parentCategory.getId());
            if (hasRootId) {
                setDefinition.addExcludes(parentId);
            }

            intent = new Intent(context, ContentCollectorActivity.class);
            intent.putExtra("objectSetDefinition", setDefinition);
            intent.putExtra("collector_name", menuLabel);
            intent.putExtra("collector_uri", effectiveUri);
            intent.putIntegerArrayListExtra("collector_goals", goals);
            // True only when the collector intro page exists.
            intent.putExtra("openintro", AssetUtils.findMediaPath(context, "collector_intro.html") != null);
        }

        return intent;
    }
}
