/*
 * Lets the user step down through a category tree of one tree type, then passes the chosen
 * category on as a result, to a region chooser, or to a detail list. onCreate reads the tree type,
 * header, regions and source ids from either a deep-link URI path or intent extras. It then sizes
 * the weighted layout for the current orientation, may add a banner ad, and calls loadCategories
 * last. A non-null categoryItem is opened directly; otherwise a CategoryLoadTask is started with a
 * CategorySelectionListener. Each level with children is shown as a CategoryChooserFragment, and
 * taps come back through onCategoryChosen, which resolves ids against categoryItem.
 */
package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayoutConfig;
import de.mirorix.framework.ActivityResults;
import de.mirorix.fragments.CategoryChooserFragment;
import de.mirorix.fragments.CategoryChooserListener;
import de.mirorix.images.ImageHelper;
import de.mirorix.navigation.TopTipTarget;
import de.mirorix.navigation.UriParams;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FullscreenAdManager;
import de.mirorix.util.LayoutUtils;

import java.util.List;

public class CategoryChooserActivity extends SingleFragmentActivity implements
		CategoryChooserListener {

	private String headerText;
	/**
	 * Id of a category that, like the tree root, is shown by replacing the current fragment
	 * instead of pushing a new one.
	 */
	String categoryRootId;
	private boolean addAllOption;
	private TreeType treeType;
	private String[] regions;
	private String[] sourceIds;
	/**
	 * Set only by handleToptipFilter for "prefix=" or "tagPrefix=" expressions, and handed to
	 * CategoryLoadTask in loadCategories.
	 */
	String filterExpression;
	/**
	 * Tree root that onCategoryChosen searches by id, so it must be set before the first fragment
	 * choice arrives.
	 */
	CategoryItem categoryItem;

	RelativeLayout adViewLayout;
	AdView adView;

	private ImageView backgroundImage;
	private View fragmentContainer;
	private View placeholderTop;
	/**
	 * Extra weight from LayoutUtils added on top of 100; onCreate uses it for the weight sum and
	 * applyOrientationLayout uses it for the child weights.
	 */
	private float availableSpacePercent;
	private MenuLayoutConfig menuLayoutConfig;

	/**
	 * Landscape gives all weight to the fragment container and hides the background; other
	 * orientations than landscape or portrait leave the layout as it was.
	 */
	private void applyOrientationLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
			placeholderTop.setLayoutParams(paramsTop);
			LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 100);
			fragmentContainer.setLayoutParams(paramsBottom);
			backgroundImage.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DebugLog.error(getClass(), " " + menuLayoutConfig.getMarginTopPercent() + " " + menuLayoutConfig.getMarginBottomPercent());
			// the extra space goes to the list unless the top area has its own fixed height
			boolean fixedTop = menuLayoutConfig.isAlignBackgroundOnTop() || menuLayoutConfig.getMarginTopPercent() == 0;
			// Example: top margin 30, bottom margin 10, extra 20, not aligned on top: top weight
			// 50, list weight 60, sum 110 of weight sum 120. With a fixed top, top is 30 and list
			// is 80.
			float weight = menuLayoutConfig.getMarginTopPercent() + (fixedTop ? 0.0f : availableSpacePercent);
			LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
			placeholderTop.setLayoutParams(paramsTop);

			// The bottom margin is given to no child, so it stays as unused weight against the
			// weight sum set in onCreate.
			weight = 100 - menuLayoutConfig.getMarginTopPercent() - menuLayoutConfig.getMarginBottomPercent() + (fixedTop ? availableSpacePercent : 0);
			LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight);
			fragmentContainer.setLayoutParams(paramsBottom);
			backgroundImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses between the base class's replaceFragment and pushFragment.
	 */
	private void showFragment(Fragment fragment, boolean replace) {
		if (replace) {
			replaceFragment(fragment);
		} else {
			pushFragment(fragment);
		}
	}

	void openCategory(CategoryItem item) {
		if (item.hasChildren()) {
			Bundle args = new Bundle();
			// The root level shows the activity header; deeper levels show the item's own name.
			args.putString("header", item.isRoot() ? headerText : item.getName());
			args.putStringArrayList("categoryIds", item.getChildrenIds(addAllOption));
			args.putStringArrayList("categoryNames", item.getChildrenNames(addAllOption, getString(R.string.Alles_in)));

			Fragment fragment = new CategoryChooserFragment();
			fragment.setArguments(args);

			// The root, or the configured categoryRootId, replaces the current fragment; any other
			// parent is pushed.
			showFragment(fragment, item.isRoot() || item.getId().equals(categoryRootId));
		} else {
			// A leaf opens the detail list in mode 10 and closes this chooser.
			Intent intent = new Intent(this, DetailListTabActivity.class);
			intent.putExtra("categoryIds", item.getId());
			intent.putExtra("ACTIVITY_MODE", 10);
			intent.putExtra("headerText", headerText);
			intent.putExtra("treeType", treeType.name());
			if (regions != null)
				intent.putExtra("regions", regions);
			if (sourceIds != null)
				intent.putExtra("source_ids", sourceIds);
			startActivity(intent);
			finish();
		}
	}

	private void handleToptipFilter(String filterExpression) {
		if (filterExpression == null)
			return;
		DebugLog.debug(getClass(), filterExpression);
		if (filterExpression.startsWith("prefix=") || filterExpression.startsWith("tagPrefix=")) {
			this.filterExpression = filterExpression;
			return;
		}
		TopTipTarget target = new TopTipTarget();
		Intent intent = target.createIntent(this, headerText, "menu://toptips[" + filterExpression + "]");
		if (regions != null)
			intent.putExtra("regions", regions);
		if (sourceIds != null)
			intent.putExtra("source_ids", sourceIds);

		startActivity(intent);
		finish();
	}

	private void loadCategories() {

		if (categoryItem != null) {
			openCategory(categoryItem);
		} else {
			// Without a preloaded item, loading runs in CategoryLoadTask for the current treeType
			// and filterExpression.
			CategoryLoadTask task = new CategoryLoadTask(this, this, filterExpression);
			task.setListener(new CategorySelectionListener(this));
			task.execute(new TreeType[]{treeType});
		}
	}

	@Override
	public void onCategoryChosen(String categoryId, String categoryName) {
		CategoryItem categoryItem = this.categoryItem.findById(categoryId);

		// Ids that are not in the loaded tree are ignored.
		if (null == categoryItem)
			return;

		// Names that start with the R.string.Alles_in text, the prefix openCategory hands to
		// getChildrenNames, stand for "all in" entries. Such an entry takes the parent's ids
		// instead of opening a lower level.
		if (categoryItem.hasChildren() && (!categoryName.startsWith(getString(R.string.Alles_in)))) {
			openCategory(categoryItem);
		} else {
			// When started for a result, the ids and name go back to the caller. With no regions
			// and the region filter on, a region chooser opens while this activity stays.
			// Otherwise the detail list opens.
			if (getCallingActivity() != null) {
				Intent intent = new Intent();
				intent.putExtra("categoryIds", categoryItem.getIdOrChildIds());
				intent.putExtra("categoryName", categoryName);
				ActivityResults.setOkResultWithDataIfCalled(this, intent);
				finish();
			} else if (regions == null && AppConfig2.isRegionFilterIncluded()) {
				Intent intent = new Intent(this, RegionChooserActivity.class);
				intent.putExtra("treeType", treeType.name());
				intent.putExtra("categoryName", categoryName);
				intent.putExtra("categoryIds", categoryItem.getIdOrChildIds());
				intent.putExtra("headerText", getString(R.string.Region_waehlen));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, DetailListTabActivity.class);
				intent.putExtra("ACTIVITY_MODE", 10);
				intent.putExtra("treeType", treeType.name());
				intent.putExtra("categoryIds", categoryItem.getIdOrChildIds());
				intent.putExtra("headerText", categoryName);
				if (regions != null) {
					intent.putExtra("regions", regions);
				}
				if (sourceIds != null) {
					intent.putExtra("source_ids", sourceIds);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientationLayout(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.category_chooser_activity);

		fragmentContainer = findViewById(R.id.fragment_container);
		backgroundImage = (ImageView) findViewById(R.id.submenulist_background_image);

		menuLayoutConfig = AppConfig2.getStorageProvider().getSubmenuConfig();

		ImageHelper.displayImageForScreen(this, backgroundImage, menuLayoutConfig.getImageResId());
		// The padding pushes the background image down when aligned on top, and up from the bottom
		// otherwise.
		if (menuLayoutConfig.isAlignBackgroundOnTop()) {
			backgroundImage.setPadding(0, LayoutUtils.getAvailableHeightPx(this) - LayoutUtils.getActionBarHeight((Context) this), 0, 0);
		} else {
			backgroundImage.setPadding(0, 0, 0, LayoutUtils.getAvailableHeightPxWithActionBar(this));
		}

		availableSpacePercent = LayoutUtils.getAvailableSpacePercent(this);
		// The weight sum is 100 plus the extra space, which is the scale for the weights in
		// applyOrientationLayout.
		float weight = 100 + availableSpacePercent;
		LinearLayout layout = (LinearLayout) findViewById(R.id.submenu_linear_weighted_navigation);
		layout.setWeightSum(weight);

		placeholderTop = findViewById(R.id.submenu_placeholderTop);

		// Must run after placeholderTop, fragmentContainer, backgroundImage, menuLayoutConfig and
		// availableSpacePercent are assigned, since it uses all of them.
		applyOrientationLayout(getResources().getConfiguration());

		// The banner and the full-screen ads are created only when AdMob is included, which is why
		// onDestroy checks adView for null.
		if (AppConfig2.isAdmobIncluded()) {
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.admob_id));
			adView.setAdSize(AdSize.BANNER);

			adViewLayout = (RelativeLayout) findViewById(R.id.submenulistAdViewLayout);
			adViewLayout.addView(adView);

			adView.setAdListener(new CategoryAdListener(this));
			adView.loadAd(new AdRequest.Builder().build());

			new FullscreenAdManager(this);
		}

		// A deep link is mapped by its first path segment only. An unrecognised segment leaves
		// treeType and headerText unset, and regions and sourceIds are not read on this path.
		if (getIntent().getData() != null) {
			// handle deep link
			DebugLog.error(getClass(), "Launched by external uri " + getIntent().getData().toString());
			List<String> pathSegments = getIntent().getData().getPathSegments();
			DebugLog.debug(getClass(), "Path segments size " + (pathSegments != null ? pathSegments.size() : "none"));
			if (null != pathSegments && pathSegments.size() > 0) {
				String path = pathSegments.get(0);

				if (path.equals("pois")) {
					treeType = TreeType.POI;
					headerText = getString(R.string.Kategorien);
				} else if (path.equals("tours")) {
					treeType = TreeType.TOUR;
					headerText = getString(R.string.Touren);
				} else if (path.equals("huts")) {
					treeType = TreeType.HUT;
					headerText = getString(R.string.Huetten);
				} else if (path.equals("offers")) {
					treeType = TreeType.OFFER;
					headerText = getString(R.string.Angebote);
				} else if (path.equals("skiresorts")) {
					treeType = TreeType.SKIRESORT;
					headerText = getString(R.string.Skigebiete);
				} else if (path.startsWith("toptipps") || path.startsWith("toptips")) {
					treeType = TreeType.TOPTIP;
					headerText = getString(R.string.toptips);
					handleToptipFilter(UriParams.normalizeMenuUrl(getIntent().getDataString()));
				}
			}
		} else {
			// default handling
			if (getIntent().hasExtra("source_ids")) {
				// Regions and source ids are read before the top-tip filter so that
				// handleToptipFilter can forward them.
				sourceIds = getIntent().getStringArrayExtra("source_ids");
			}

			if (getIntent().hasExtra("regions")) {
				regions = getIntent().getStringArrayExtra("regions");
			}

			if (getIntent().hasExtra("toptip_filter")) {
				handleToptipFilter(getIntent().getStringExtra("toptip_filter"));
			}

			headerText = getIntent().getStringExtra("headerText");
			setToolbarTitle(headerText);
			categoryRootId = getIntent().getStringExtra("categoryRootId");
			addAllOption = getIntent().getBooleanExtra("addAllOption", false);
			// TreeType.valueOf throws if the extra is missing or is not an enum constant name.
			treeType = TreeType.valueOf(getIntent().getStringExtra("treeType"));
		}

		// Runs last, after treeType and any prefix filter are set.
		loadCategories();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}
