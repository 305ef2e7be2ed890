/*
 * Loads the region tree for the region chooser, then starts the content count. loadRegions stores
 * the full tree in activity.regions and lets the API fill activity.filteredRegions from it.
 * onRegionsLoaded passes both lists to the current fragment, then launches RegionBlankoutTask,
 * which reads activity.regions.
 */
package de.mirorix.activities;

import de.mirorix.fragments.RegionSelectionListener;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.util.DebugLog;

class RegionLoadTask extends ActivityProgressTask {
	
	final RegionChooserActivity activity;
	
	public RegionLoadTask(RegionChooserActivity activity, BaseActivity owner) {
		super(owner);
		this.activity = activity;
	}
	
	protected Void loadRegions(Void... params) {

		activity.regions = activity.apiService.getRegionTree();
		activity.apiService.deduplicateRegions(activity.regions, activity.filteredRegions);
		return null;
	}

	@Override
	protected void onPrepare() {
		getActivity().finish();
	}
	
	protected void onRegionsLoaded(Void finalResult) {
		// Calls the base onPostExecute directly, because this class's override would delegate back
		// here.
		super.onPostExecute(finalResult);
		DebugLog.error(this.getClass(), "Loaded " + activity.filteredRegions.size());
		RegionSelectionListener listener = (RegionSelectionListener) activity.getCurrentFragment();
		if (listener != null) {
			DebugLog.error(this.getClass(), "Regions added to fragment");
			listener.onRegionsChanged(activity.filteredRegions, activity.regions);
		}
		RegionBlankoutTask task = new RegionBlankoutTask(activity);
		task.execute(new Void[0]);
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadRegions((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRegionsLoaded((Void) result);
    }
}
