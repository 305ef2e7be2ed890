/*
 * Loads the tours and points of interest requested by a TourSearch, from a category tree, a
 * favorites basket, the user's tracks or an id list, and fills a DetailListObjectContainer with
 * them. Background loading passes most results as OoiListEvent values that applyProgress applies
 * one at a time, and returns either null or a pair of string resources. showResult then reports
 * the finish to the listener, choosing an empty-list message when the container stays empty.
 * Category searches can also start CategoryUpdateService, whose results come back through this
 * task's CategoryUpdateListener methods.
 */
package de.mirorix.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.TourSearch;
import de.mirorix.images.MarkerIcons;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.sort.TitleComparator;
import de.mirorix.util.DebugLog;
import de.mirorix.util.TextHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ElementLoaderTask extends com.drasator.common.AsyncJob<Boolean, OoiListEvent, int[]> implements CategoryUpdateListener {

	private DetailListObjectContainer elements;

	private TourSearch arguments;

	private Context context;

	private ApiCache dataStore;

	private TourDataManager categoryTreeProvider;

	private ElementLoaderListener listener;

	/**
	 * Set once external loading begins and not reset here; from then on ON_TASK_UPDATED events
	 * tell the listener not to show the data.
	 */
	private boolean loading;

	/**
	 * Taken from the first matched category or built from the search query, and passed to the
	 * listener with each update.
	 */
	private String title;

	/**
	 * Created in onPreExecute, so startCategoryUpdate only works once the task has been started.
	 */
	private CategoryUpdateResultReceiver resultReceiver;

	public ElementLoaderTask(final Context context, final ElementLoaderListener listener, final DetailListObjectContainer elements,
			final TourSearch arguments) {
		this.context = context;
		dataStore = ApiCache.getInstance(this.context);
		categoryTreeProvider = TourDataManager.getInstance(this.context);
		this.elements = elements;
		this.listener = listener;
		this.arguments = arguments;
	}

	/**
	 * Shares the source task's context, stores, container, listener and search, but starts with no
	 * title, loading flag or result receiver.
	 */
	public ElementLoaderTask(final ElementLoaderTask elementLoaderTask) {
		context = elementLoaderTask.context;
		dataStore = elementLoaderTask.dataStore;
		categoryTreeProvider = elementLoaderTask.categoryTreeProvider;
		elements = elementLoaderTask.elements;
		listener = elementLoaderTask.listener;
		arguments = elementLoaderTask.arguments;
	}

	/**
	 * Each string is one chunk of ids; for each chunk the full objects are fetched, optionally
	 * saved, and a filtered copy is published. The returned list holds every fetched object
	 * unfiltered, and the loop stops between chunks once the task is cancelled.
	 */
	private ArrayList<TourOrPoi> loadObjects(final String[] strings, final boolean persist) {
		final ArrayList<TourOrPoi> cacheEntries = new ArrayList<TourOrPoi>();

		if (strings != null) {
			for (int i = 0; i < strings.length && !isCancelled(); i++) {
				final Set<DetailedTourOrPoi> detailedTourOrPois = dataStore.getFullOois(strings[i]);
				if (detailedTourOrPois != null && !isCancelled()) {
					cacheEntries.addAll(detailedTourOrPois);
					if (persist) {
						dataStore.saveAllDetailedPois(detailedTourOrPois);
					}
					// detailedTourOrPois -> updateElements
					final ArrayList<TourOrPoi> updateElements = new ArrayList<TourOrPoi>();
					// Filtering a copy keeps the returned list complete for caching while only
					// matching objects reach the container.
					updateElements.addAll(detailedTourOrPois);
					filterByArguments(updateElements, arguments);

					if(updateElements.size() > 0) {
						// The add event comes first so the following update event finds the new
						// items in the container.
						publishProgress(OoiListEvent.addPublishedOrOwnEvent(updateElements));
						publishProgress(OoiListEvent.taskUpdatedEvent());						
					}
				}
			}
		}
		return cacheEntries;
	}

	/**
	 * Removes in place every element failing an active criterion, checked in the order ids, source
	 * ids, region ids, date range; an inactive criterion lets everything pass. For example, with
	 * ids {a, b} an element with id c is removed before its source id is looked at.
	 */
	public static void filterByArguments(final Collection<TourOrPoi> updateElements, final TourSearch arguments) {
		for (Iterator<TourOrPoi> iterator = updateElements.iterator(); iterator.hasNext();) {
			final TourOrPoi detailedTourOrPoi = iterator.next();
			boolean conditionMatches = true;
			if (arguments.hasIds()) {
				conditionMatches = false;
				for (int i = 0; i < arguments.getIds().length; i++) {
					if (arguments.getIds()[i].equals(detailedTourOrPoi.getId())) {
						conditionMatches = true;
						break;
					}
				}
			}
			if (conditionMatches && arguments.hasSourceIds()) {
				conditionMatches = false;
				for (int i = 0; i < arguments.getSourceIds().length; i++) {
					if (arguments.getSourceIds()[i].equals(detailedTourOrPoi.getSourceId())) {
						conditionMatches = true;
						break;
					}
				}
			}
			if (conditionMatches && arguments.hasRegionIds()) {
				conditionMatches = false;
				// With a region filter set, an element without region ids never matches.
				if (detailedTourOrPoi.hasRegionIds()) {
					for (int i = 0; i < arguments.getRegionIds().length; i++) {
						if (detailedTourOrPoi.getRegionIds().contains(arguments.getRegionIds()[i])) {
							conditionMatches = true;
							break;
						}
					}
				}
			}

			if (conditionMatches && arguments.hasConditionDateFilter()) {
				// Here the date check alone decides, since every earlier active check already
				// passed.
				conditionMatches = detailedTourOrPoi.isInTime(arguments.getDateRangeFilter());
			}
			if (!conditionMatches) {
				iterator.remove();
			}
		}
	}

	private void loadExternalObjects() {

		loading = true;
		switch (arguments.getSource()) {
		case CATEGORY:
			loadCategories();
			break;
		case OBJECT_ID_LIST:
			// A copy, so ids can be struck off as they are resolved without changing the search's
			// own list.
			final List<String> ids = new ArrayList<String>(arguments.getObjectIds());
			final List<TourOrPoi> cacheEntries = new ArrayList<TourOrPoi>();

			Set<String> set = dataStore.getOfflineEntryIds();
			final List<String> processedItems = new ArrayList<String>();

			// Geo games with a related tour are resolved locally to that tour and removed from the
			// ids before the detail lookup.
			for (String str : ids) {
				final GeoGame geoGame = dataStore.getGeoGame(str);
				if (geoGame != null && geoGame.getRelatedTour() != null) {
					cacheEntries.add(dataStore.getRelatedTour(geoGame, set));
					processedItems.add(str);
				}
			}
			if (processedItems.size() > 0) {
				for (String str : processedItems) {
					ids.remove(str);
				}
			}

			try {
				// If this lookup throws, the ids it has not yet struck off are still requested
				// from the web below.
				final Set<DetailedTourOrPoi> detailedTourOrPois = dataStore.loadDetailedOois(ids);
				if (detailedTourOrPois != null)
					for (TourOrPoi detailedTourOrPoi : detailedTourOrPois) {
						// the remaining ids are requested from the web
						ids.remove(detailedTourOrPoi.getId());
						cacheEntries.add(detailedTourOrPoi);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			filterByArguments(cacheEntries, arguments);

			if(cacheEntries.size() > 0) {
				publishProgress(OoiListEvent.addPublishedOrOwnEvent(cacheEntries));
				publishProgress(OoiListEvent.taskUpdatedEvent());							
			}

			if (ids.size() > 0) {
				// Remaining ids are split into request chunks and fetched with persist set, so the
				// results are saved too.
				final String[] strings = RequestUtils.chunkIds(ids);
				DebugLog.error(getClass(), "Requests " + strings.length);
				loadObjects(strings, true);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * For each category id, the object ids are fetched, limited by the start date when a date
	 * filter is set, then loaded chunk by chunk without saving each object. A non-empty result is
	 * sorted by title and written as one list under the category id, which for CONDITION trees
	 * gets the "-" plus days suffix that loadInBackground also builds.
	 */
	private void loadCategories() {
		DebugLog.initFromResources(context);
		if (!arguments.hasCategoryIds()) {
			DebugLog.error(getClass(), "no category ids set");
		} else {
			DebugLog.error(getClass(), arguments.getCategoryIds() + " " + arguments.getTreeType());
			final List<String> categoryIds = arguments.getCategoryIds();
			for (int i = 0; i < categoryIds.size(); i++) {

				final String[] strings = RequestUtils.chunkIds(dataStore.getIdsForCategory(categoryIds.get(i),
						arguments.getTreeType(), null, arguments.hasConditionDateFilter() ? arguments.getDateRangeFilter().getStartDate() : null	));

				if (strings != null && strings.length != 0) {
					final ArrayList<TourOrPoi> pois = loadObjects(strings, false);
					if (!isCancelled() && categoryIds.get(i) != null && pois.size() > 0) {
						Collections.sort(pois, new TitleComparator());						
						String cId = categoryIds.get(i);
						if(arguments.getTreeType() == TreeType.CONDITION)
							cId += "-" + arguments.getDateRangeFilter().getDays();
						dataStore.writeTourOrPoiList(cId, pois);
						pois.clear();
						DebugLog.debug(getClass(), "PopulateListTask: data from web cached to internalStorage");
					}
				}
			}
		}
	}

	/**
	 * Reloads without clearing and with a category update.
	 */
	public void reload() {
		executeLoad(false, true);

	}

	/**
	 * This and the other id callbacks only log.
	 */
	@Override
	public void onIdUpdated(String catId) {
		DebugLog.error(getClass(), "onNoCategoryUpdateNeeded() " + catId);
	}

	/**
	 * Filters the passed set in place, changing the caller's set, and adds the rest only when not
	 * cancelled and the community feature is on.
	 */
	@Override
	public void onObjectsUpdated(String categoryId, Set<TourOrPoi> updateElements) {
		DebugLog.error(getClass(), "onCategoryUpdateDone() " + categoryId + ", size updateElements="
				+ updateElements.size());
		if (!isCancelled() && AppConfig2.hasCommunity()) {
			filterByArguments(updateElements, arguments);
			elements.addPublishedOrOwn(updateElements);
		}
	}

	public void reloadOptional(boolean addToList) {
		this.executeLoad(addToList, true);

	}

	/**
	 * Does nothing without a search; the two flags reach loadInBackground as params[0] and
	 * params[1]. With addToList true, CATEGORY and FAVORITES loads publish a CLEAR event first, so
	 * the list is replaced rather than extended.
	 */
	public void executeLoad(boolean addToList, boolean updateCategories) {
		if (arguments != null) {			
			this.runOnPool(addToList, updateCategories);
		}
	}

	/**
	 * Always sends an update with show set before finishing. For an empty CATEGORY result a date
	 * filter wins, then nearby versus region, each split by TOUR tree or not; a nearby TOUR search
	 * without dates gets the nearby tour variant.
	 */
	protected void showResult(int[] notification) {
		listener.onTaskUpdated(this, true, title);
		if (notification == null && elements != null && elements.isEmpty()) {
			switch (arguments.getSource()) {
			case CATEGORY:
				notification = new int[] { R.string.Kein_Ergebnis,
						arguments.hasConditionDateFilter() ? R.string.In_diesem_Zeitraum_keine_aktuelle_Bedingung_gefunden_: arguments.isNearby() ? arguments
								.getTreeType() == TreeType.TOUR ? R.string.In_Ihrer_Umgebung_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_
								: R.string.In_Ihrer_Umgebung_konnte_kein_Objekt_der_gewaehlten_Kategorie_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Kategorie_
								: arguments.getTreeType() == TreeType.TOUR ? R.string.In_dieser_Region_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_
										: R.string.In_dieser_Region_konnte_kein_Objekt_der_gewaehlten_Kategorie_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Kategorie_ };
					break;
				case FAVORITES:
					if (BasketType.MYCOMMENTS.getId().equals(arguments.getBasketId())) {
						notification = new int[] { R.string.Diese_Liste_ist_leer,
								R.string.Es_gibt_noch_keine_Kommentare_ };
					} else if (BasketType.MYCONDITIONS.getId().equals(arguments.getBasketId())) {
						notification = new int[] { R.string.Diese_Liste_ist_leer,
								R.string.Es_gibt_noch_keine_aktuellen_Bedingungen_ };
					} else {
						notification = new int[] {
								R.string.Diese_Liste_ist_leer,
								R.string.Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_ };
					}
					break;
				case TRACKS:
					notification = new int[] {
							R.string.Ihre_Tourenliste_ist_leer,
							R.string.Sie_koennen_eigene_Touren_aufzeichnen_oder_heruntergeladene_GPX_Tracks_importieren_ };
					break;
				}
		}
		// OBJECT_ID_LIST gets the generic load-failure pair when the container is empty; a pair
		// returned by the background work is kept as is.
		if(notification == null && elements != null && elements.isEmpty()) {
			notification = new int[] { R.string.Hinweis, R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_ };			
		}
		// An empty own-tours basket finishes without any message, overriding both choices above.
		if(elements != null && elements.isEmpty() && arguments.isOwnTours() && arguments.getBasketId().equals(BasketType.OWNTOURS.getId())) {
			notification = null;			
		}
		listener.onTaskFinished(this, notification);
	}

	/**
	 * Passed listeners join the receiver before the service intent is sent; CONDITION trees pass a
	 * "-" plus days suffix and other trees an empty one.
	 */
	public void startCategoryUpdate(final CategoryUpdateListener... listener) {
		if (!isCancelled() && arguments.hasCategoryIds()) {

			List<String> catIds = arguments.getCategoryIds();

			if (catIds.size() > 0) {
				if (listener != null) {
					for (CategoryUpdateListener l : listener) {
						resultReceiver.addListener(l);
					}
				}

				final Intent intent = CategoryUpdateService.createIntent(context, (String[]) catIds.toArray(new String[catIds.size()]),
						arguments.getTreeType(), arguments.getTreeType() == TreeType.CONDITION ? "-" + arguments.getDateRangeFilter().getDays() : "",
						resultReceiver);
				DebugLog.error(getClass(), "updating " + catIds.size() + " categories ...");
				context.startService(intent);
			}
		}
	}

	/**
	 * Only the first event of a call is applied; every publishProgress call in this class passes
	 * exactly one.
	 */
	protected void applyProgress(OoiListEvent... updates) {
		if (updates != null && updates.length > 0) {
			OoiListEvent update = updates[0];
			boolean b = false;

			switch (update.getType()) {
			case CLEAR:
				elements.clearElements();
				break;
			case FILTER:
				elements.filterElements(update.getFilter());
				break;
			case ADD_ALL:
				elements.addAll(update.getItems());
				break;
			case ADD_PUBLISHED_OR_OWN:
				elements.addPublishedOrOwn(update.getItems());
				break;
			case ON_TASK_UPDATED:
				if (!elements.isEmpty()) {
					// show is true until loading is set, then false; nothing is sent for an empty
					// container.
					listener.onTaskUpdated(this, !loading ? true : b, title);
				}
				break;
			case CATEGORIES_LOADED:
				elements.informListenerOnCategoryObjectsLoaded(update.getCategories(), arguments.getTreeType());
				break;
			case LOAD_CATEGORY_ICON:
				// Fetches the marker bitmap for the first element's icon name and recycles it at
				// once when one is returned.
				if (elements != null && !elements.isEmpty() && elements.first().getIconName() != null) {
					String catName = elements.first().getIconName();
					Bitmap icon = MarkerIcons.getBitmap(catName);
					if (icon != null) {
						icon.recycle();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onIdsUpdated(String[] catId) {
		DebugLog.error(getClass(), "onUpdateStarted() " + Arrays.toString(catId));
	}

	/**
	 * Returns null when loading went ahead and a two-resource pair when it stops early, which
	 * showResult uses as the notification.
	 */
	protected int[] loadInBackground(Boolean... params) {

		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		boolean addToList = params[0];
		boolean updateCategories = params[1];
		List<TourOrPoi> cacheEntries;
		// The offline id set goes to the container before any element is added.
		elements.setOfflineSet(dataStore.getOfflineEntryIds());
		if (arguments.isNearby()) {
			// Nearby searches replace their region ids with those found for the location, which
			// filterByArguments then applies.
			arguments.setRegionIds(dataStore.getRegionIdsForLocation(arguments.getLocation(), arguments.getRegionIds()));
		}
		try {

			switch (arguments.getSource()) {
			case CATEGORY:
				if (arguments.getTreeType() == null) {
					DebugLog.error(getClass(), "Aborted Loading elements cause treetype is missing");
					return new int[] { R.string.Kein_Ergebnis,
							R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ };
				}

				DebugLog.error(getClass(),
						"MODE CATEGORY: " + arguments.getTreeType().name() + " "
								+ (arguments.hasCategoryIds() ? arguments.getCategoryIds() : "no category ids") + " " + arguments.getCategoryName());

				// get tree by type and retrive category list
				final CatTree tree = categoryTreeProvider.getCatTree(arguments.getTreeType());

				// Without ids, a category name or tag is resolved through the tree; if that finds
				// nothing the next check aborts.
				if (!arguments.hasCategoryIds() && arguments.isCategoryByName()) {
					DebugLog.debug(getClass(), "trying to get catId by catname");
					arguments.setCategoryId(tree.getCategoryIdByNameOrTag(arguments.getCategoryName()));
				}

				if (!arguments.hasCategoryIds()) {
					DebugLog.debug(getClass(), "Aborted Loading elements cause categoryId is missing");
					return new int[] { R.string.Kein_Ergebnis,
							R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ };
				}

				List<Category> categoryList = new ArrayList<Category>();

				if (elements != null) {

					List<String> catIds = arguments.getCategoryIds();

					for (int i = 0; i < catIds.size(); i++) {

						// Id "0" selects every top-level category without subcategories plus every
						// subcategory; any other id stops at its first match, top-level or one
						// level down.
						boolean all = catIds.get(i).equals("0");

						for (Category category : tree.getCategory()) {
							if (category != null && category.getId() != null && (category.getId().equals(catIds.get(i))
									|| (all && category.getCategory() == null))) {
								categoryList.add(category);
								// A top-level match breaks out before its subcategories are
								// scanned.
								if (!all) {
									break;
								}
							}

							if (category != null && category.getCategory() != null) {
								boolean foundSubCategory = false;

								for (Category subCategory : category.getCategory()) {
									if (subCategory != null && subCategory.getId() != null && (subCategory.getId().equals(catIds.get(i)) || all)) {
										categoryList.add(subCategory);
										foundSubCategory = true;
										if (!all) {
											break;
										}
									}
								}
								// A subcategory match also ends the scan over top-level categories
								// for this id.
								if (foundSubCategory && !all) {
									break;
								}
							}
						}
					}

					publishProgress(OoiListEvent.categoriesLoadedEvent(categoryList));

				}

				if (title == null && categoryList.size() > 0) {
					title = categoryList.get(0).getName();
				}

				// The query is URL-decoded and searched per selected category; an empty total
				// aborts with the no-result pair, otherwise the hits replace the object ids.
				if (arguments.hasQuery()) {
					final ArrayList<String> ids = new ArrayList<String>();
					for (int i = 0; i < categoryList.size(); i++) {
						ids.addAll(dataStore.searchTourOrPois(URLDecoder.decode(arguments.getQuery(), "UTF-8"), categoryList.get(i).getId()));
					}
					if (ids.size() == 0) {
						return new int[] { R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos };
					}

					arguments.setObjectIds(ids.toArray(new String[ids.size()]));
				}

				if (addToList) {
					publishProgress(OoiListEvent.clearEvent());
				}

				publishProgress(OoiListEvent.filterEvent(arguments.getDateRangeFilter()));

				for (int i = 0; i < categoryList.size(); i++) {

					String id = categoryList.get(i).getId();
					// With a date filter the cache key gets "-" plus the filter's days, so
					// category 12 with 7 days reads key 12-7.
					if(arguments.hasConditionDateFilter())
						id += "-" + arguments.getDateRangeFilter().getDays();
					cacheEntries = dataStore.getCategoryTourOrPois(id,
							arguments.getRegionIds(), arguments.getSourceIds(), arguments.getIds());
					
					filterByArguments(cacheEntries, arguments);

					publishProgress(OoiListEvent.addPublishedOrOwnEvent(cacheEntries));
				}

				publishProgress(OoiListEvent.loadCategoryIconEvent());

				// TOPTIP trees are never refreshed; others start the service with no extra
				// listeners.
				if (updateCategories && arguments.getTreeType() != TreeType.TOPTIP) {
					startCategoryUpdate();
				}

				break;

			case FAVORITES:
				// Basket contents are added as they are, without filterByArguments.
				final Set<? extends TourOrPoi> cacheEntities = BasketHelper.getBasketStore(context).getToursOfBasket(arguments.getBasketId());

				if (addToList) {
					publishProgress(OoiListEvent.clearEvent());
				}
				publishProgress(OoiListEvent.addAllEvent(cacheEntities));

				break;

			case TRACKS:

				// Own tracks are the ids stored under the MYTRACKS basket, loaded in full.
				final Set<String> ids = categoryTreeProvider.getFavoriteIds(BasketType.MYTRACKS.getId());

				Set<DetailedTourOrPoi> elems = dataStore.loadDetailedOois(ids);

				publishProgress(OoiListEvent.addPublishedOrOwnEvent(elems));
				break;

			case OBJECT_ID_LIST:

				if (!arguments.hasExternalObjects() && arguments.hasQuery()) {

					title = context.getString(R.string.Suche_nach, arguments.getQuery());

					// The query searches by the tree type's lowercase name, so a tree type is
					// required here; hits a, b, c become the external id string a,b,c.
					final ArrayList<String> ids1 = dataStore.searchTourOrPois(URLDecoder.decode(arguments.getQuery(), "UTF-8"), arguments
							.getTreeType().name().toLowerCase(Locale.GERMANY));
					if (ids1.size() == 0) {
						return new int[] { R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos };
					}
					final StringBuilder builder = new StringBuilder();
					builder.append(ids1.get(0));
					for (int i = 1; i < ids1.size(); i++) {
						builder.append(",");
						builder.append(ids1.get(i));
					}
					arguments.setExternalObjectIds(builder.toString());
				}

				if (!arguments.hasExternalObjects()) {
					DebugLog.error(getClass(), "Aborted loading elements cause externalObjectList or treeType is missing");
					return new int[] { R.string.Kein_Ergebnis,
							R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ };
				}

				DebugLog.debug(getClass(), "load external elements from web...");
				loadExternalObjects();

				break;
			}

		} catch (Exception e) {
			// Any exception falls back to the web load unless cancelled; for CATEGORY sources that
			// load runs loadCategories.
			e.printStackTrace();
			DebugLog.debug(getClass(), "ElementLoaderTask: file not found -> get data from web");
			if (!isCancelled()) {
				loadExternalObjects();
			}
		}

		return null;
	}

	public TourSearch getArguments() {
		return arguments;
	}

	@Override
	public void onIdDeleted(String catId) {
		DebugLog.error(getClass(), "onCategoryUpdateFailed() " + catId);
	}

	@Override
	public void onIdsDeleted(String[] catId) {
		DebugLog.error(getClass(), "onUpdateFinished() " + Arrays.toString(catId));
	}

	@Override
	protected int[] doInBackground(Boolean... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(int[] result) {
		showResult(result);
	}

	/**
	 * Reports the start to the listener first; the receiver's Handler binds to the thread running
	 * this hook.
	 */
	@Override
	protected void onPreExecute() {
		listener.onTaskStarted(this);
		resultReceiver = new CategoryUpdateResultReceiver(new Handler(), this);		
	}

	@Override
	protected void onProgressUpdate(OoiListEvent... values) {
		applyProgress(values);
	}
}
