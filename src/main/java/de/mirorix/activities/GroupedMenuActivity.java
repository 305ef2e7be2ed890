/*
 * Shows the menu tree passed in the intent inside a GroupedMenuFragment, with the tree's title as
 * the toolbar title. Selection flags are copied as fragment arguments with these defaults: single
 * selection off, auto-finish on, and hiding a single root off. The fragment is added only on a
 * fresh start; after recreation, the restored fragment is kept.
 */
package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.mirorix.ui.SingleFragmentActivity;
import de.mirorix.bundles.MenuTree;
import de.mirorix.fragments.GroupedMenuFragment;

public class GroupedMenuActivity extends SingleFragmentActivity
{
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final MenuTree menuTree = getIntent().getParcelableExtra("menu_tree");
		setToolbarTitle(menuTree.getTitle());

		if (savedInstanceState == null)
		{
			final Bundle args = new Bundle();
			args.putBoolean("single_selection", getIntent().getBooleanExtra("single_selection", false));
			args.putBoolean("auto_finish_selection", getIntent().getBooleanExtra("auto_finish_selection", true));
			args.putBoolean("hide_single_root", getIntent().getBooleanExtra("hide_single_root", false));
			args.putParcelable("menu_tree", menuTree);

			final Fragment fragment = new GroupedMenuFragment();
			fragment.setArguments(args);
			replaceFragment(fragment);
		}
	}
}
