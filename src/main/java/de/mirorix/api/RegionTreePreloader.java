/*
 * Loads the region tree JSON array, from internal storage or else from the expansion resource, and
 * publishes the parsed regions as the owner's region list. If both sources fail to open, or
 * parsing fails, the internal region tree file is deleted and owner.regions is not replaced.
 */
package de.mirorix.api;

import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.objects.Region;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

class RegionTreePreloader implements Runnable {

	final ApiCache owner;

	RegionTreePreloader(final ApiCache owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		DebugLog.error(getClass(), "Preloading regiontree");
		com.google.gson.stream.JsonReader jReader;
		try {
			jReader = JsonSerializer.openReader(this.owner.context.openFileInput(this.owner.getRegionTreeFileName()));
		}
		catch (final Exception e1) {
			// caching of regiontree hasn't worked -> lookin in APKEXPANSION
			try {
				DebugLog.error(getClass(), "Didnt find regiontree in internal storage-> lookin in apicache");
				jReader = JsonSerializer.openReader(ExpansionRouter.openResource(this.owner.context, this.owner
						.getRegionTreeFileName()));
				DebugLog.error(getClass(), "found regiontree in apicache");
			}
			catch (final Exception e3) {
				// The internal file is deleted even though it could not be opened, which clears
				// any unreadable copy before the method returns.
				this.owner.context.deleteFile(this.owner.getRegionTreeFileName());
				e3.printStackTrace();
				return;
			}
		}
		// extract regions
		try {
			// Regions are first collected into a local list, so a parse error part way through
			// never reaches owner.regions.
			final List<Region> regions = new ArrayList<Region>();
			final com.google.gson.Gson gson = new com.google.gson.Gson();
			jReader.beginArray();
			while (jReader.hasNext()) {
				final Region region = gson.fromJson(jReader, Region.class);
				regions.add(region);
			}
			jReader.endArray();
			jReader.close();

			this.owner.regions = new ArrayList<Region>();
			this.owner.regions.addAll(regions);
		}
		catch (final Exception ex) {
			try {
				jReader.close();
			}
			catch (final Exception closeEx) {
				closeEx.printStackTrace();
			}
			// Deleting the internal copy after a parse error means the next preload finds no
			// internal file and opens the expansion resource instead.
			this.owner.context.deleteFile(this.owner.getRegionTreeFileName());
			ex.printStackTrace();
		}
	}
}
