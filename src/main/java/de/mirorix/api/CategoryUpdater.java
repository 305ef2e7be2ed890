/*
 * Brings one category's locally stored object list up to date. It asks the owning ApiCache either
 * for the full id list or for the ids changed since the last stored modification time, and fetches
 * those objects chunk by chunk. It then writes a new JSON array to a temporary file: first the
 * fetched objects, then the old entries they did not replace. When a full id list was loaded, old
 * entries missing from it are dropped. The temp file then replaces the category file, the
 * timestamp is touched, and the listener may be told.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.adapters.TourOrPoiTypeAdapter;
import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class CategoryUpdater implements Runnable {
	final ApiCache owner;
	final String categoryKey;
	final TreeType treeType;
	final String suffix;
	final CategoryUpdateListener listener;

	CategoryUpdater(final ApiCache owner, final String categoryKey, final TreeType treeType, final String suffix,
			final CategoryUpdateListener listener) {
		this.owner = owner;
		this.categoryKey = categoryKey;
		this.treeType = treeType;
		this.suffix = suffix;
		this.listener = listener;
	}

	@Override
	public void run() {
		// ids stays null unless a full check is due and the server returned at least one id. A
		// non-null ids later also means that objects no longer listed are removed.
		Set<String> ids = null;

		if (Services.getAppPreferences().isOutdated(this.categoryKey, this.treeType)) {
			ids = this.owner.getIdsForCategory(this.categoryKey, this.treeType);

			DebugLog.error(getClass(), "Checking for deleted objects");
			if (ids != null) {
				DebugLog.error(getClass(), "ObjectIdList size: " + ids.size());
				// An empty answer is treated as no answer, so an empty id list cannot wipe the
				// whole category.
				if (ids.size() == 0) {
					ids = null;
				}
			} else {
				DebugLog.error(getClass(), "ObjectIdList is null");
			}
		}
		final String lastModified = this.owner.getLastModified(this.categoryKey + this.suffix);
		final String[] idsChunked;
		// With no stored timestamp and a full id list at hand, every listed id is fetched.
		// Otherwise only the ids changed since lastModified are requested, and lastModified may be
		// null here.
		if (lastModified == null && ids != null) {
			idsChunked = RequestUtils.chunkIds(ids);
		} else {
			final Collection<String> updatedIds = this.owner.getIdsForCategory(this.categoryKey, this.treeType, lastModified);

			idsChunked = RequestUtils.chunkIds(updatedIds);
		}

		final Set<TourOrPoi> updateElements = new HashSet<TourOrPoi>();

		if (null == idsChunked || 0 == idsChunked.length) {
			DebugLog.error(getClass(), "No category update necessary.");
		} else {
			for (final String idSet : idsChunked) {
				final Set<DetailedTourOrPoi> objectsToUpdate = this.owner.getListOois(idSet);

				if (objectsToUpdate != null) {
					updateElements.addAll(objectsToUpdate);
					// The fetched set is cleared after its contents are copied, so updateElements
					// keeps the only references.
					objectsToUpdate.clear();
				}
			}
		}

		final int updateElementsSize = updateElements.size();

		// if we get no upate elements from server, we can ignore storing of updated/new elements
		// but, if ids is set, we have to remove elements from the category
		if (ids != null || updateElements.size() > 0) {

			DebugLog.verbose(getClass(), "updateCategory(): objects update length =  " + updateElements.size());

			com.google.gson.stream.JsonWriter bw = null;
			com.google.gson.stream.JsonReader reader = null;
			try {
				final com.google.gson.GsonBuilder gsonb = new com.google.gson.GsonBuilder();
				gsonb.registerTypeAdapter(TourOrPoi.class, new TourOrPoiTypeAdapter());
				final com.google.gson.Gson gson = gsonb.create();

				// Output goes to "oids-temp" in private storage, so the current category file
				// stays intact until the new array is complete.
				bw = JsonSerializer.openWriter(this.owner.context.openFileOutput("oids-temp", Context.MODE_PRIVATE));

				final String categoryFileName = this.owner.getOidsFileNameFor(this.categoryKey) + this.suffix;

				// Existing data is read from internal storage first, then from the expansion
				// resource. If both fail, reader stays null and the new file holds only the
				// fetched objects.
				try {
					reader = JsonSerializer.openReader(this.owner.context.openFileInput(categoryFileName));
				}
				catch (final Exception ef3) {
					try {
						reader = JsonSerializer.openReader(ExpansionRouter.openResource(this.owner.context,
								categoryFileName));
					}
					catch (final Exception ef2) {
						ef2.printStackTrace();
					}
				}

				bw.beginArray();

				int newCatSize = 0;
				// Fetched objects are written first, so they replace any stored copy that is equal
				// to them.
				for (final TourOrPoi element : updateElements) {
					gson.toJson(element, TourOrPoi.class, bw);
					newCatSize++;
				}

				int alreadyContainedInUpdate = 0;
				int numDeleted = 0;

				if (reader != null) {
					reader.beginArray();
					while (reader.hasNext()) {
						final TourOrPoi oldElement = gson.fromJson(reader, TourOrPoi.class);
						// do we already have this element from update
						if (updateElements.contains(oldElement)) {
							alreadyContainedInUpdate++;
						} else {
							// is old Element deleted?
							if (ids != null) {
								if (ids.contains(oldElement.getId())) {
									newCatSize++;
									gson.toJson(oldElement, TourOrPoi.class, bw);
								} else {
									numDeleted++;
								}
							} else {
								newCatSize++;
								gson.toJson(oldElement, TourOrPoi.class, bw);
							}
						}
					}

					reader.endArray();
					reader.close();
				}
				bw.endArray();
				bw.close();

				DebugLog.error(getClass(),
						"NewCatSize = " + newCatSize + " updateElementsSize = " + updateElementsSize
								+ " and alreadyContained = " + alreadyContainedInUpdate + " deleted = " + numDeleted);

				// Deleting the old file first frees the name that the temp file is renamed to.
				final File savedFile = new File(this.owner.context.getFilesDir(), categoryFileName);
				savedFile.delete();

				final File newFile = new File(this.owner.context.getFilesDir(), "oids-temp");
				newFile.renameTo(savedFile);

				DebugLog.debug(getClass(), "updateCategory(): all saved : update sucessful");

				this.owner.touchLastModified(this.categoryKey + this.suffix);

				// The category is marked updated only after a full id check, so the next deletion
				// check waits until isOutdated reports the category again.
				if (ids != null) {
					DebugLog.error(getClass(), "Checked for deleted objects: new whole size=" + ids.size() + " and deleted"
							+ numDeleted);
					Services.getAppPreferences().markUpdated(this.categoryKey, this.treeType);
				}

				// The listener is told only when the app config enables delegate calls and at
				// least one object was fetched. A run that only deleted objects sends no
				// notification.
				if (AppConfig2.callsDelegateAfterUpdates() && this.listener != null && updateElements.size() > 0) {
					this.listener.onObjectsUpdated(this.categoryKey, updateElements);
				}
			}
			catch (final IOException e) {
				// An IOException thrown before the rename leaves the stored category file and its
				// timestamp unchanged.
				e.printStackTrace();
			}
			finally {
				// These closes matter when an exception cut off the reading or writing above. Any
				// IOException raised while closing is ignored.
				if (reader != null) {
					try {
						reader.close();
					}
					catch (final IOException ignored) {
					}
				}
				if (bw != null) {
					try {
						bw.close();
					}
					catch (final IOException ignored) {
					}
				}
			}
		} else {
			DebugLog.debug(getClass(), "updateCategory(): nothing saved: no update necessary");
		}
	}
}
