package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.TourDataManager;
import de.mirorix.util.DebugLog;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

/**
 * NavigationLink defining a "fixed" element in a Menu.
 */
public final class SpecialMenuTarget extends NavigationLink {

	private SpecialMenuTarget(String uri) {
		super("menu://" + uri);
	}

	private boolean snowReport;

	private int headerTextRes;

	public static SpecialMenuTarget createSnowReport() {
		SpecialMenuTarget result = new SpecialMenuTarget("snowreport");
		result.snowReport = true;
		result.headerTextRes = R.string.Schneebericht;
		return result;
	}

	public static SpecialMenuTarget createSkiResortList() {
		SpecialMenuTarget result = new SpecialMenuTarget("skiresortsList");
		result.snowReport = false;
		result.headerTextRes = R.string.Skigebiete;
		return result;
	}

	@Override
	public Intent createIntent(Context context, String headerText, String backTarget) {
		DebugLog.error(SpecialMenuTarget.class,
				"trying to find positions for snowreport");
		TourDataManager tourDataManager = TourDataManager.getInstance(context);
		CategoryItem skiresort = tourDataManager
				.getCategoryItem(TreeType.SKIRESORT);
		// When no SKIRESORT category exists, ids stays null. The intent then gets no category,
		// snowreport, tree type or header extras, only any source and region ids.
		String ids = skiresort == null ? null : skiresort
				.getIdOrChildIds();

		Intent intent = new Intent(context, DetailListTabActivity.class);

		if (ids != null) {
			intent.putExtra("categoryIds", ids);
			intent.putExtra("snowreport", snowReport);
			intent.putExtra("treeType",
					TreeType.SKIRESORT.name());
			intent.putExtra("headerText", context.getString(this.headerTextRes));
		}

		String[] sourceIds = UriParams.getSourceIds(backTarget);
		if (sourceIds != null) {
			intent.putExtra("source_ids", sourceIds);
		}

		String[] regionIds = UriParams.getRegionIds(backTarget);
		if (regionIds != null) {
			intent.putExtra("regions", regionIds);
		}
		return intent;
	}

	@Override
	public boolean matches(String uri) {
		return this.uri.equals(uri);
	}

}
