package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.util.DebugLog;

public final class OoiMenuLink extends NavigationLink {

    /**
     * construct a link to an Ooi
     *
     * @param treeType a string identifying the type of ooi the query links to
     */
    public OoiMenuLink(String treeType) {
        super(String.format("menu://%s/", treeType));
    }

    @Override
    public Intent createIntent(Context context, String menuLabel, String effectiveUri) {
        String uri = effectiveUri;
        // A trailing slash is removed so that the id is the last non-empty segment.
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        Intent intent = new Intent(context, DetailsTabActivity.class);
        final int lastSlashIndex = uri.lastIndexOf("/");
        String idValue = uri.substring(lastSlashIndex + 1);
        String objectType = uri.replace("menu://", "").replace(String.format("/%s", idValue), "");
        Ooi ooi = new Ooi(idValue, OoiType.getByName(objectType));
        intent.putExtra("ooi", ooi);
        DebugLog.error(OoiMenuLink.class, "Direct link " + uri + ": objectId=" + idValue + " objectType=" + objectType);
        return intent;
    }
}
