package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.api.TourDataManager;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

/**
 * NavigationLink to toptips.
 */
public final class TopTipTarget extends NavigationLink {

	public TopTipTarget() {
		super("menu://toptips");
	}

	/**
	 * Build an intent for the list of toptips of a named category.
	 *
	 * @param context
	 *            the context
	 * @param headerText
	 *            the header text
	 * @param name
	 *            the category name
	 * @param uri
	 *            the uri to take the source and region ids from
	 * @param all
	 *            true, iff all toptips have to be listed
	 * @return the intent
	 */
	private Intent buildTopTipIntent(Context context, String headerText, String name, String uri, boolean all) {
		Intent intent = new Intent(context, DetailListTabActivity.class);
		intent.putExtra("headerText", headerText);
		intent.putExtra("treeType", TreeType.TOPTIP.name());
		intent.putExtra("categoryName", name);
		if (all) {
			intent.putExtra("categoryIds", "0");
		}
		intent.putExtra("ACTIVITY_MODE", 10);

		String[] sourceIds = UriParams.getSourceIds(uri);
		if (sourceIds != null) {
			intent.putExtra("source_ids", sourceIds);
		}

		String[] regionIds = UriParams.getRegionIds(uri);
		if (regionIds != null) {
			intent.putExtra("regions", regionIds);
		}
		return intent;
	}

	/**
	 * Build an intent for the CategoryChooser.
	 *
	 * @param context
	 *            the context
	 * @param headerText
	 *            the header text
	 * @param uri
	 *            the uri to take the source and region ids from
	 * @return the intent
	 */
	private Intent buildChooserIntent(Context context, String headerText, String uri) {
		Intent intent = new Intent(context, CategoryChooserActivity.class);
		intent.putExtra("headerText", headerText);
		intent.putExtra("treeType", TreeType.TOPTIP.name());

		String[] sourceIds = UriParams.getSourceIds(uri);
		if (sourceIds != null) {
			intent.putExtra("source_ids", sourceIds);
		}

		String[] regionIds = UriParams.getRegionIds(uri);
		if (regionIds != null) {
			intent.putExtra("regions", regionIds);
		}
		return intent;
	}

	/**
	 * Picks a chooser or a list from the filter in the back target. Prefix filters go to the
	 * chooser, name or tag filters go to a single list, and anything else falls through to the
	 * root category.
	 */
	@Override
	public Intent createIntent(Context context, String headerText, String backTarget) {
		Intent intent;

		String filter = UriParams.normalizeMenuUrl(backTarget);
		if (filter != null) {
			if (filter.startsWith("prefix=") ||
					filter.startsWith("tagPrefix=")) {
				intent = buildChooserIntent(context, headerText, backTarget);
				intent.putExtra("toptip_filter", filter);
				return intent;
			}

			if (filter.startsWith("name=") ||
					filter.startsWith("tag=")) {
				String name = "";
				if (filter.startsWith("name=")) {
					// replace removes every "name=" or "tag=" in the filter, not only the leading
					// one.
					name = filter.replace("name=", "");
				} else if (filter.startsWith("tag=")) {
					name = filter.replace("tag=", "");
				}

				// Drops the first and last character of the value. The value must have at least
				// two characters, or substring throws.
				name = name.substring(1, name.length() - 1);

				String hdrText = name;
				// A name filter shows the name as header, while a tag filter keeps the caller's
				// header.
				if (filter.startsWith("tag=")) {
					hdrText = headerText;
				}

				return buildTopTipIntent(context, hdrText, name, backTarget, false);
			}
		}

		// "all" value or no filter specified
		boolean all = filter != null && filter.equals("all");

		TourDataManager tourDataManager = TourDataManager.getInstance(context);
		CategoryItem topTipItem = tourDataManager.getCategoryItem(TreeType.TOPTIP);
		// With no top tip root, or a root with children and no "all", the chooser is shown. A root
		// without children is listed directly.
		if (topTipItem != null) {
			if (topTipItem.hasChildren() && !all) {
				intent = buildChooserIntent(context, headerText, backTarget);
			} else {
				intent = buildTopTipIntent(context, headerText, topTipItem.getName(), backTarget, all);
			}
		} else {
			intent = buildChooserIntent(context, headerText, backTarget);
		}

		return intent;
	}
}
