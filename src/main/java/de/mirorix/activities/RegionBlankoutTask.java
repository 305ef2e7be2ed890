/*
 * Computes, for the region chooser, how many contents each region holds for the selected
 * categories. computeCounts queries the API once per category id and sums the per-region counts
 * into one map. It then writes each region's total onto the loaded region tree. onBlankoutDone
 * tells the current fragment that the regions were updated. It reads activity.regions, which
 * RegionLoadTask fills before starting this task.
 */
package de.mirorix.activities;

import com.drasator.common.AsyncJob;

import de.mirorix.fragments.RegionSelectionListener;
import de.mirorix.objects.Region;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

class RegionBlankoutTask extends AsyncJob {
	
	final RegionChooserActivity activity;
	
	RegionBlankoutTask(RegionChooserActivity activity) {
		this.activity = activity;
	}
	
	private void applyCounts(Region region, Map<String, Integer> finalResult) {
		String id = region.getId();
		
		// A region missing from the result gets a count of 0, and every visited region is marked
		// as checked.
		region.setContentCount(finalResult.containsKey(id) ? finalResult.get(id) : 0);
		region.setCheckedContent(true);
	}

	protected Void computeCounts(Void... params) {
		if (activity.categoryIdArray == null) {
			DebugLog.error(this.getClass(), "Aborted blankout task cause categoryId is missing");
			return null;
		}
		
		Map<String, Integer> finalResult = new TreeMap<String, Integer>();
		
		// The index is advanced inside the call's argument list, so each category id is queried
		// exactly once.
		for (int i = 0; i < activity.categoryIdArray.length;) {
			Map<String, Integer> intermediateResult = activity.apiService.countRegionOccurrences(activity.categoryIdArray[i++],
					activity.sourceIds);
			if (intermediateResult != null) {
				Set<Entry<String, Integer>> entries = intermediateResult.entrySet();
				
				// Unite found regions of multiple category search 
				for (Entry<String, Integer> entry : entries) {
					// Counts for the same region from different categories add up, e.g. {r1=3} and
					// {r1=2, r2=1} give {r1=5, r2=1}.
					int count = finalResult.containsKey(entry.getKey()) ? finalResult.get(entry.getKey()) : 0;
					finalResult.put(entry.getKey(), count + entry.getValue());
				}
			}
		}
		// With no counts at all, or no loaded regions, every region keeps its previous count and
		// checked state.
		if (finalResult.size() > 0 && activity.regions != null) {
			DebugLog.error(this.getClass(), "got regions ids of category");
			for (int i = 0; i < activity.regions.size(); i++) {
				// Apply content numbers to returned counted results
				Region region = (Region) activity.regions.get(i);
				applyCounts(region, finalResult);
				
				ArrayList<Region> regionChildren = region.getRegion();
				for (int j = 0; j < regionChildren.size(); j++) {
					// Apply content numbers to returned counted results
					Region childRegion = regionChildren.get(j);
					applyCounts(childRegion, finalResult);
					
					// Regions can be nested on 2 levels
					ArrayList<Region> region2Children = childRegion.getRegion();
					// Only three levels are walked (top regions, their children and
					// grandchildren); anything deeper is left unchanged.
					for (int k = 0; k < region2Children.size(); k++) {
						// Apply content numbers to returned counted results
						Region child2Region = region2Children.get(k);
						applyCounts(child2Region, finalResult);
						
					}
				}
			}
		}
		return null;
	}
	
	protected void onBlankoutDone(Void finalResult) {
		DebugLog.error(this.getClass(),"blank out task finished");
		RegionSelectionListener listener = (RegionSelectionListener) activity.getCurrentFragment();
		if (listener != null) {
			listener.onRegionsCleared();
		}
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return computeCounts((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        onBlankoutDone((Void) result);
    }
}
