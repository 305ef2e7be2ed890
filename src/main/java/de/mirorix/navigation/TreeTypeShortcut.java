/*
 * Turns a shortcut URI for one tree type into an intent. The first path segment of backTarget is
 * taken as a category id, or "all". The rest of the path serves as a name-or-tag search string.
 * The category found picks the screen: with no match a detail view opens, treating the segment as
 * an object id. A category with children opens a filter or chooser, and otherwise a region chooser
 * or list opens.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TreeType;

import java.util.List;
import java.util.Locale;

/**
 * NavigationLink to a shortcut.
 */
public final class TreeTypeShortcut extends NavigationLink {

	public TreeTypeShortcut(TreeType treeType) {
		super("shortcut://" + treeType.name().toLowerCase(Locale.GERMAN));
		this.treeType = treeType;
	}

	private TreeType treeType;

	@Override
	public Intent createIntent(Context context, String headerText, String backTarget) {
		String[] sourceIds = UriParams.getSourceIds(backTarget);
		String[] regionIds = UriParams.getRegionIds(backTarget);

		Uri uri = Uri.parse(backTarget);
		String shortcutTarget = null;
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && pathSegments.size() > 0) {
			shortcutTarget = pathSegments.get(0);
		}

		String searchString = null;
		String path = uri.getPath();
		if (path != null) {
			searchString = path.replace("/" + shortcutTarget + "/", "");
		}

		TourDataManager tourDataManager = TourDataManager.getInstance(context);
		CategoryItem rootItem = tourDataManager.getCategoryItem(treeType);
		boolean isAll = false;

		// "all" becomes id "0" and sets isAll, which later bypasses the chooser so even a category
		// with children is listed directly.
		if (shortcutTarget != null && shortcutTarget.equals("all")) {
			shortcutTarget = "0";
			isAll = true;
		}

		CategoryItem categoryItem = null;
		if (rootItem != null) {
			categoryItem = rootItem.findById(shortcutTarget);
		}

		// The name-or-tag lookup runs only as a fallback when the id lookup finds nothing.
		if (categoryItem == null && rootItem != null) {
			categoryItem = rootItem.findByNameOrTag(searchString);
		}

		Intent intent;
		// This branch is also reached when the tree type has no root category, since categoryItem
		// then stays null.
		if (categoryItem == null) {
			intent = new Intent(context, DetailsTabActivity.class);
			Ooi ooi = new Ooi(shortcutTarget, OoiType.UNKNOWN);
			intent.putExtra("ooi", ooi);
			intent.putExtra("ACTIVITY_MODE", 10);
		} else if (categoryItem.hasChildren() && !isAll) {
			if (AppConfig2.isWhatWhereFilterIncluded()) {
				intent = new Intent(context, WWFilterActivity.class);
				intent.putExtra("categoryRootId", categoryItem.getId());
			} else {
				intent = new Intent(context, CategoryChooserActivity.class);
				intent.putExtra("addAllOption", AppConfig2.isShowAllObjectsOption());
				intent.putExtra("categoryRootId", categoryItem.getId());
			}
		} else {
			// The region chooser appears only when the URI carries no region ids, the region
			// filter is enabled and the category is not the root. It returns early, so it skips
			// the shared extras below and uses its own header resource.
			if (regionIds == null
					&& AppConfig2.isRegionFilterIncluded()
					&& !categoryItem.isRoot()) {
				intent = new Intent(context, RegionChooserActivity.class);
				intent.putExtra("treeType", treeType.name());
				intent.putExtra("categoryName", searchString);
				intent.putExtra("categoryIds", categoryItem.getId());
				intent.putExtra("headerText", context.getString(R.string.Region_waehlen));
				return intent;
			} else {
				intent = new Intent(context, DetailListTabActivity.class);
				intent.putExtra("categoryIds", categoryItem.getId());
				intent.putExtra("ACTIVITY_MODE", 10);
			}
		}

		// These extras apply to every branch that reaches this point, that is all except the
		// region chooser.
		intent.putExtra("headerText", headerText);
		intent.putExtra("treeType", treeType.name());
		if (sourceIds != null) {
			intent.putExtra("source_ids", sourceIds);
		}
		if (regionIds != null) {
			intent.putExtra("regions", regionIds);
		}
		return intent;
	}

}
