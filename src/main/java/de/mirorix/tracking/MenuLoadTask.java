/*
 * Builds the default activity menu tree in the background from the platform data cache of the
 * given activity. The result goes to whichever ProgressCallback is attached, such as
 * MenuLoadCallback.
 */
package de.mirorix.tracking;

import de.mirorix.activities.BaseActivity;
import de.mirorix.bundles.MenuTree;
import de.mirorix.framework.CallbackProgressTask;
import de.mirorix.platform.PlatformDataCache;

final class MenuLoadTask extends CallbackProgressTask<Void, MenuTree>
{
	final BaseActivity	activity;

	MenuLoadTask(final BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected MenuTree doInBackground(final Void... args)
	{
		return loadMenuTree(args);
	}

	protected MenuTree loadMenuTree(final Void... args)
	{
		return new PlatformDataCache(activity).getActivityTree().buildDefaultMenu();
	}
}
