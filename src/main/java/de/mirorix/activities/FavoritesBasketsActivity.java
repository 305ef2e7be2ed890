/*
 * Shows the visible favorite baskets as a navigation submenu and lets the user create, rename,
 * delete and sync them. The navigation tree is built once from the lazily loaded basket store and
 * is not rebuilt in place; changes are shown by restarting the activity with the current edit-mode
 * flag as an extra. The pendingReload flag collects reload requests from sync, child activity
 * results and dialog listeners, and onResume or handlePendingReload acts on it. Edit mode follows
 * the support action mode: creating it turns on selection mode in the icon navigation, and
 * destroying it turns selection mode off.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MenuLayoutConfig;
import de.mirorix.application.Services;
import de.mirorix.fragments.AlertDialogBuilder;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.framework.ActivityResults;
import de.mirorix.framework.DialogAction;
import de.mirorix.iconnav.NavigationItemActionListener;
import de.mirorix.iconnav.NavigationListFragment;
import de.mirorix.navigation.CommunityMenuLink;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.sync.SyncIndicator;
import de.mirorix.sync.SyncManager;
import de.mirorix.util.NetworkUtils;
import de.mirorix.views.TitleInputDialog;

import java.util.List;

public class FavoritesBasketsActivity extends SubmenuNavigationActivity implements ActionMode.Callback, NavigationItemActionListener
{
	/**
	 * Request code for the no-Wi-Fi confirmation dialog; onDialogAction matches on it to store the
	 * answer and, after a yes, run the sync.
	 */
	private static final int SYNC_REQUEST_CODE     = 30;
	/**
	 * True while the action mode is open; carried across restarts through the "editmode" extra and
	 * the saved state, so onResume can reopen the action mode.
	 */
	private boolean          editMode              = false;
	/**
	 * Set when the shown list may be stale; cleared only right after reloadActivity has been
	 * called.
	 */
	private boolean          pendingReload         = false;
	private NavigationListFragment iconNavigation;
	/**
	 * Root of the navigation tree, built on the first call to getNavigationRoot and kept for the
	 * lifetime of this instance.
	 */
	private NavigationItem   rootNavigationItem;
	private FavoriteManager  basketList;
	private SyncIndicator syncHelper;

	/**
	 * Called with true, it only records a reload request. Called with false, it carries out a
	 * recorded reload unless edit mode is on; in that case the request stays pending for a later
	 * call or onResume.
	 */
	final void handlePendingReload(final boolean pendingReload)
	{
		if (pendingReload)
		{
			this.pendingReload = true;
			return;
		}

		if (this.pendingReload && !editMode)
		{
			reloadActivity();
			this.pendingReload = false;
		}
	}

	/**
	 * Checks connectivity before syncing. With no network an error is shown. On a non-Wi-Fi
	 * connection without the stored permission, the user is asked first and onDialogAction handles
	 * the answer. Otherwise the sync runs at once.
	 */
	private void startSync()
	{
		if (!NetworkUtils.isConnectedOrConnecting())
		{
			showErrorMessage(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
		}
		else if (!NetworkUtils.isWifi() && !Services.getCommunityPreferences().isAllowMobileSync())
		{
			showDialogWithButtons(SYNC_REQUEST_CODE, R.string.Keine_WLAN_Verbindung, R.string.Liste_trotzdem_synchronisieren_, R.string.Ja, R.string.Nein, true);
		}
		else
		{
			performSync();
		}
	}

	/**
	 * Without stored credentials, opens the community activity with request code 17 instead of
	 * syncing, and onActivityResult records a reload on success. With credentials, it marks a
	 * reload so the next onResume restarts with fresh data, then syncs everything.
	 */
	private void performSync()
	{
		if (!Services.getCommunityPreferences().hasCredentials())
		{
			startActivityForResult(CommunityMenuLink.createActivityIntent(this), 17);
		}
		else
		{
			pendingReload = true;
			SyncManager.syncAll();
		}
	}

	/**
	 * lazily load the basket list on demand
	 */
	final FavoriteManager getBasketList()
	{
		if (basketList == null)
		{
			basketList = BasketHelper.getBasketStore(this);
		}
		return basketList;
	}

	private void startEditMode()
	{
		// startSupportActionMode calls onCreateActionMode, which turns on selection mode and sets
		// editMode. The returned mode may be null, and then no title is set.
		final ActionMode mode = startSupportActionMode(this);
		if (mode != null)
		{
			mode.setTitle(R.string.Bearbeiten);
		}
	}

	private void showNewBasketDialog()
	{
		final TitleInputDialog dialog = TitleInputDialog.create(this, new FavoriteNameCheckListener(this));
		dialog.setTitle(R.string.Neue_Liste).setSaveButtonText(R.string.Erstellen).show();
	}

	final void exitEditMode()
	{
		// Edit mode is cleared before the restart so the new instance does not reopen the action
		// mode.
		editMode = false;
		reloadActivity();
	}

	/**
	 * Replaces this activity with a fresh instance that carries the current edit mode, so the
	 * basket list and navigation tree are rebuilt. Both transition overrides, after startActivity
	 * and after finish, suppress the animations so the restart looks like an in-place refresh.
	 */
	final void reloadActivity()
	{
		final Intent intent = new Intent(this, FavoritesBasketsActivity.class);
		intent.putExtra("editmode", editMode);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void updateLayout(final Configuration newConfig)
	{
		super.updateLayout(newConfig);

		// look up the navigation fragment again
		if (AppConfig2.canManageBaskets())
		{
			// Refreshes the cached fragment reference after the layout update; the cast expects a
			// NavigationListFragment as content whenever baskets can be managed.
			iconNavigation = (NavigationListFragment) getContentFragment();
		}
	}

	@Override
	public boolean onDialogAction(final int requestCode, final DialogAction action, final Intent data)
	{
		switch (requestCode)
		{
			case SYNC_REQUEST_CODE:
			{
				// Any action other than POSITIVE counts as a refusal and stores false. After a
				// yes, later syncs on mobile data skip this dialog; after a no, it appears again
				// on the next attempt.
				final boolean allowWithoutWifi = action == DialogAction.POSITIVE;
				Services.getCommunityPreferences().setAllowMobileSync(allowWithoutWifi);
				if (allowWithoutWifi)
				{
					performSync();
				}
				break;
			}
			default:
				return super.onDialogAction(requestCode, action, data);
		}
		return true;
	}

	@Override
	public NavigationItem getNavigationRoot()
	{
		if (rootNavigationItem == null)
		{
			// Einlesen Favoriten - NavBar/Submenu
			final List<BasketEntry> favoriteBaskets = getBasketList().getVisibleFavoriteBaskets();

			rootNavigationItem = new NavigationItem(
					getString(R.string.Favoriten),
					"submenu://" + favoriteBaskets.size(),
					null);

			for (final BasketEntry basket : favoriteBaskets)
			{
				final NavigationItem navigationItem = new NavigationItem(
						basket.getDisplayName(),
						"menu://favourites/".concat(basket.getBasketId()),
						basket.getIconResId());

				rootNavigationItem.addChild(navigationItem);
			}
		}
		return rootNavigationItem;
	}

	@Override
	public void onEditItem(final NavigationItem item)
	{
		// Dialog Favorit bearbeiten
		final TitleInputDialog dialog = TitleInputDialog.create(this, new FavoriteRenameListener(this, item));
		dialog.setSaveListener(new FavoritesReloadListener(this));
		// The current title is prefilled and the cursor is placed at its end, for example at
		// position 5 for a five-character title.
		dialog.setTitle(R.string.Neuer_Titel)
			.setInputText(item.getTitle())
			.setSelection(item.getTitle().length())
			.setSaveButtonText(R.string.Umbenennen)
			.show();
	}

	@Override
	protected MenuLayoutConfig getAppSettings()
	{
		// When baskets can be managed, through the app config or the community resource flag, the
		// storage provider's submenu fallback layout is used; otherwise the inherited settings
		// apply.
		if (AppConfig2.canManageBaskets() || this.getResources().getBoolean(R.bool.community_can_add_and_delete_baskets))
		{
			return AppConfig2.getStorageProvider().getSubmenuFallbackConfig();
		}

		return super.getAppSettings();
	}

	@Override
	public void onDeleteItem(final NavigationItem item)
	{
		final AlertDialogBuilder dialog = AlertDialogFragment.builder()
			.setMessageId(R.string.Soll_die_Liste_wirklich_geloescht_werden_)
			.setPositiveButtonId(R.string.Loeschen)
			.setNegativeButtonId(R.string.Abbrechen);
		showDialogWithListener(dialog, new FavoriteDeleteListener(this, item));
	}

	@Override
	public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
	{
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int result, final Intent data)
	{
		super.onActivityResult(requestCode, result, data);

		// Request code 433 with a refresh result only marks a pending reload, which runs in
		// onResume. Code 17 is the community activity started by performSync; a successful result
		// goes through handlePendingReload(true), which also only records the reload.
		if (requestCode == 433 && ActivityResults.isRefreshResult(result, data))
		{
			pendingReload = true;
		}
		else if (requestCode == 17 && ActivityResults.isResultOk(result))
		{
			// the community activity returned successfully, update display
			handlePendingReload(true);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Favoriten);

		// Edit mode comes from the saved state when it holds a value, else from the starting extra.
		// The saved value exists only when baskets can be managed.
		editMode = (savedInstanceState != null
			&& savedInstanceState.containsKey("editmode"))
			? savedInstanceState.getBoolean("editmode", false)
			: getIntent().getBooleanExtra("editmode", false)
			;

		// The sync status views are wired only when the community feature exists; otherwise
		// syncHelper stays null, which onPause and onResume check.
		if (AppConfig2.hasCommunity())
		{
			syncHelper = new SyncIndicator(this);
			syncHelper.setSpinner(findViewById(R.id.sync_progress_image), true);
			syncHelper.bindViews(findViewById(R.id.sync_info_layout), (TextView) findViewById(R.id.last_sync_info_text));
			syncHelper.setListener(new FavoritesSyncListener(this));
		}
	}

	@Override
	public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
	{
		// Called from startSupportActionMode; returning true lets the action mode open.
		iconNavigation.setSelectionMode(true);
		editMode = true;

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_menu, menu);
		inflater.inflate(R.menu.edit_menu, menu);
		inflater.inflate(R.menu.sync_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(final ActionMode mode)
	{
		// Runs however the action mode closes; with editMode false, a pending reload may proceed
		// in handlePendingReload.
		iconNavigation.setSelectionMode(false);
		editMode = false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Each handled item returns true; any other item is passed to the superclass.
		if (item.getItemId() == R.id.sync_menu_item)
		{
			startSync();
		}
		else if (item.getItemId() == R.id.add_menu_item)
		{
			showNewBasketDialog();
		}
		else if (item.getItemId() == R.id.edit_menu_item)
		{
			startEditMode();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stop if the feature is available
		if (syncHelper != null)
		{
			syncHelper.stopObserving();
		}
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
	{
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		menu.findItem(R.id.add_menu_item).setVisible(AppConfig2.canManageBaskets());
		// Edit is offered only when custom baskets exist and baskets can be managed; add needs
		// only the manage permission; sync needs the community feature.
		menu.findItem(R.id.edit_menu_item).setVisible(AppConfig2.canManageBaskets() && getBasketList().hasCustomBaskets());
		menu.findItem(R.id.sync_menu_item).setVisible(AppConfig2.hasCommunity());

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Edit mode restored from the extra or the saved state reopens the action mode here.
		if (editMode)
		{
			startEditMode();
		}

		// A reload recorded while paused or inside a child activity runs now, even in edit mode;
		// the new instance receives editMode through the extra.
		if (pendingReload)
		{
			reloadActivity();
			pendingReload = false;
		}

		// Resume if the feature is available
		if (syncHelper != null)
		{
			syncHelper.startObserving();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		if (AppConfig2.canManageBaskets())
		{
			// Saved only when baskets can be managed; otherwise onCreate falls back to the intent
			// extra.
			outState.putBoolean("editmode", editMode);
		}
		super.onSaveInstanceState(outState);
	}
}
