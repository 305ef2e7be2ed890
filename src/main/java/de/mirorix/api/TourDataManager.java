/*
 * Process-wide entry point for category trees, favorites baskets, comments and weather favorites.
 * It builds one composite provider that reads from internal storage, then from the API provider,
 * then from the web, and writes only to internal storage. Category trees are cached in one field
 * per tree type until refreshed. Favorites and comments are stored under keys made of "fav-" plus
 * the basket id. Most methods are synchronized on the single instance, and each change to
 * favorites reads, modifies and writes back the full id set.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.apkexpansion.ExpansionRouter;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Id;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.objects.WeatherFavorite;
import de.mirorix.objects.WebTopTipTree;
import de.mirorix.objects.WebTourOrPoi;
import de.mirorix.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourDataManager implements ObjectSink {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static TourDataManager instance = null;

	private CompositeDataProvider storage;
	private TipTreeRequestListener objectListener;

	/**
	 * Cached trees, one per tree type. A field stays null until its tree is read with success, and
	 * the fields are not keyed by language.
	 */
	private CatTree tourTree;
	private CatTree poiTree;
	private CatTree hutTree;
	private CatTree offerTree;
	private CatTree topTipTree;
	private CatTree skiResortTree;
	private CatTree conditionTree;

	/**
	 * Supplies the language that treeKey appends to each tree identifier.
	 */
	private AppConfig settings = AppConfig2.getSessionProvider();

	private TourDataManager(final Context ctx) {

		final GenericProvider ifsProvider = new FileStorageProvider(ctx);
		final GenericProvider assetsProvider = getApiProvider(ctx);
		final GenericProvider webProvider = new WebDataProvider(ctx);

		// Read from IFS, then assets, then web.
		// Only cache to IFS
		this.storage = new CompositeDataProvider(ctx).addReadProviders(ifsProvider, assetsProvider, webProvider)
				.addWriteProviders(ifsProvider);

		// Only the web provider transforms data. Its rules map CatTree to WebTopTipTree, with the
		// TOPTIP identifier added as a prefix, and map TourOrPoi and DetailedTourOrPoi to their
		// web classes.
		webProvider.setTransformationEnabled(true);
		webProvider.addTransformRule(CatTree.class, new CacheConfig(WebTopTipTree.class, false).addPrefixes(TreeType.TOPTIP
				.getIdentifier()));
		webProvider.addTransformRule(TourOrPoi.class, new CacheConfig(WebTourOrPoi.class, true));
		webProvider.addTransformRule(DetailedTourOrPoi.class, new CacheConfig(DetailedWebTourOrPoi.class, true));

		this.objectListener = new TipTreeRequestListener(ctx);
		webProvider.addTransformListener(this.objectListener);
		// This instance is the read listener, and its ObjectSink callbacks below only log.
		this.storage.addReadListener(this);
	}

	public static TourDataManager getInstance(final Context context) {
		if (TourDataManager.instance == null) {
			// The application context is used so that the long-lived singleton does not hold a
			// shorter-lived context.
			TourDataManager.instance = new TourDataManager(context.getApplicationContext());
		}
		return TourDataManager.instance;
	}

	public static GenericProvider getApiProvider(final Context context) {
		return ExpansionRouter.getApiProvider(context);
	}

	/**
	 * Keys join the tree identifier and the resolved language, so each language reads and writes
	 * its own tree entry.
	 */
	private String treeKey(final TreeType treeType) {
		return treeType.getIdentifier() + this.settings.resolveLanguage();
	}

	public CompositeDataProvider getStorage() {
		return this.storage;
	}

	/**
	 * Returns null when the tree failed to load or has no root category.
	 */
	public synchronized CategoryItem getCategoryItem(final TreeType treeType) {
		final CatTree tree = getCatTree(treeType, false);

		return tree != null && tree.getCategory() != null ? new CategoryItem(tree) : null;
	}

	public synchronized CategoryItem getCategoryItem(final TreeType treeType, final boolean forceUpdate) {
		final CatTree tree = getCatTree(treeType, forceUpdate);

		return tree != null && tree.getCategory() != null ? new CategoryItem(tree) : null;
	}

	/**
	 * The recent basket comes from search preferences. Every other basket is read from "fav-" plus
	 * basketId through IFSProvider. A read error yields an empty set, so callers always get a
	 * mutable, non-null set they may change and store.
	 */
	public synchronized Set<String> getFavoriteIds(final String basketId) {
		final Set<String> ids = new HashSet<String>();
		if (BasketType.RECENT.getId().equals(basketId)) {
			ids.addAll(Services.getSearchPreferences().getRecentViewedObjectIds());
		} else {
			final Set<Id> set = new HashSet<Id>();
			try {
				this.storage.getReadProvider("IFSProvider").read("fav-" + basketId, Id.class, set);
			} catch (final IOException e1) {
				e1.printStackTrace();
			}
			if (set.size() > 0) {
				for (final Id id : set) {
					ids.add(id.getId());
				}
			}
		}
		return ids;
	}

	/**
	 * Ids whose geogame has a related tour are resolved to that tour. The remaining ids are loaded
	 * through loadAdditionalObjects and each result is marked as saved offline against tours.
	 */
	protected synchronized Set<TourOrPoi> getFavoriteTourOrPois(final String basketId, final Set<String> tours) {
		final Set<TourOrPoi> list = new HashSet<TourOrPoi>();
		final Set<String> ids = getFavoriteIds(basketId);

		if (ids != null && ids.size() > 0) {
			final ApiCache apiCache = ApiCache.getInstance(MyApplication.getAppContext());
			final List<String> tmpRemoveGeogames = new ArrayList<String>();
			// treat GEOGAMES separately
			for (final String geogameId : ids) {
				final GeoGame geoGame = apiCache.getGeoGame(geogameId);
				if (geoGame != null && geoGame.getRelatedTour() != null) {
					list.add(apiCache.getRelatedTour(geoGame, tours));
					tmpRemoveGeogames.add(geogameId);
				}
			}

			if (tmpRemoveGeogames.size() > 0) {
				for (final String geogameRemoveId : tmpRemoveGeogames) {
					ids.remove(geogameRemoveId);
				}
			}
			final Set<? extends TourOrPoi> updatedList = apiCache.loadAdditionalObjects(ids, false);
			for (final TourOrPoi ct : updatedList) {
				list.add(apiCache.markSavedOffline(ct, tours));
			}
		}
		return list;
	}

	/**
	 * Works on a copy of the given set. Each comment's object is looked up in the detail cache for
	 * the current language, and if missing is fetched with getVerboseOois and saved. Comments
	 * whose object cannot be found either way are dropped from the result.
	 */
	public Set<Comment> attachCommentObjects(final Set<Comment> comments2) {
		final String language = this.settings.resolveLanguage();
		final Set<Comment> comments = new HashSet<Comment>(comments2);
		final ApiCache apiCache = ApiCache.getInstance(MyApplication.getAppContext());
		final ArrayList<Comment> commentsToRemove = new ArrayList<Comment>();
		for (final Comment comment : comments) {
			DetailedTourOrPoi detailedTourOrPoi = apiCache.getDetailedTourOrPoi(comment.getRelatedObjectId(), language);
			if (detailedTourOrPoi == null) { // fallback
				final Set<DetailedTourOrPoi> detailedTourOrPois = apiCache.getVerboseOois(comment.getRelatedObjectId());
				if (detailedTourOrPois != null && detailedTourOrPois.size() > 0) {
					apiCache.saveAllDetailedPois(detailedTourOrPois);
					detailedTourOrPoi = detailedTourOrPois.iterator().next();
				}
				if (detailedTourOrPoi == null) { // still not set
					DebugLog.error(getClass(), "found invalid comment");
					commentsToRemove.add(comment);
				}
			}
			// For an unresolved comment this sets null, and that comment is removed just below.
			comment.setRelatedOoi(detailedTourOrPoi);
		}
		// Removal waits until after the loop, because removing from the set while iterating it
		// would throw.
		comments.removeAll(commentsToRemove);
		return comments;
	}

	public synchronized Set<Comment> getComments(final boolean withRelatedOOis) {
		Set<Comment> set = new HashSet<Comment>();
		try {
			this.storage.getReadProvider("IFSProvider").read("fav-" + BasketType.MYCOMMENTS.getId(), Comment.class, set);

			if (withRelatedOOis) {
				set = attachCommentObjects(set);
			}
		} catch (final IOException e1) {
			// A read error returns an empty set rather than a partly filled one.
			set = new HashSet<Comment>();
			e1.printStackTrace();
		}
		return set;
	}

	@Override
	public <T> void put(final String providerName, final String key, final String tag, final T object) {
		DebugLog.error(getClass(), "Loaded object " + key + " with " + providerName);
	}

	@Override
	public <T> void putAll(final String providerName, final String key, final String tag, final Collection<T> objects) {
		DebugLog.error(getClass(), "Loaded collection " + key + " with " + providerName);
	}

	public boolean addFavorite(final TourOrPoi favorite, final String basketId) {
		final List<TourOrPoi> tmp = new ArrayList<TourOrPoi>();
		tmp.add(favorite);
		// Wrapping one item in a list reuses the batch path and its single write.
		return addFavorites(tmp, basketId);
	}

	public synchronized boolean saveWeatherFavorites(final List<WeatherFavorite> fav) {
		boolean result = false;
		try {
			// Allowing special floating-point values lets NaN or infinite numbers be written,
			// where Gson would otherwise throw.
			final SerializationOptions jsonLoader = new ElementLoaderBuilder().setCallback(new com.google.gson.GsonBuilder().serializeSpecialFloatingPointValues().create()).build();
			this.storage.getWriteProvider("IFSProvider").write("weather-favorites", fav, jsonLoader);
			result = true;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * add list of tourOrPois to Favorites. After all tours/pois are added, the full amount of favorites is stored
	 */
	public synchronized boolean addFavorites(final List<TourOrPoi> tourOrPois, final String basketId) {
		boolean isAdded = false;
		final Set<String> ids = getFavoriteIds(basketId);

		// add all tours and pois to the ids, skipping geogames
		for (final TourOrPoi item : tourOrPois) {
			// Geogames, and objects linked to a geogame, are never added. ids.add returns false
			// for an id already present, so only new ids set isAdded.
			if (item != null && item.getId() != null && !item.is(OoiType.GEOGAME) && item.getGeoGame() == null
					&& ids.add(item.getId())) {
				isAdded = true;
			}
		}
		// one write - operation after all tours are set
		if (isAdded) {
			// One write covers the whole batch, and nothing is written when no id was new.
			storeFavoriteIds(basketId, ids);
		}
		return isAdded;
	}

	public synchronized CatTree getCatTree(final TreeType treeType) {
		return getCatTree(treeType, false);
	}

	/**
	 * A cached tree is returned as is, and a read happens only while its field is null.
	 * forceUpdate only switches the read to the IFSProvider and assetsprovider tags, so it changes
	 * nothing once the tree is cached.
	 */
	public synchronized CatTree getCatTree(final TreeType treeType, final boolean forceUpdate) {
		try {
			ProviderOptions options = null;

			if (forceUpdate) {
				options = ProviderOptions.builder().withReadTags("IFSProvider", "assetsprovider").build();
			}

			switch (treeType) {
			case TOUR:
				if (this.tourTree == null) {
					this.tourTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.tourTree;

			case HUT:
				if (this.hutTree == null) {
					this.hutTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.hutTree;

			case OFFER:
				if (this.offerTree == null) {
					this.offerTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.offerTree;

			case POI:
				if (this.poiTree == null) {
					this.poiTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.poiTree;

			case TOPTIP:
				if (this.topTipTree == null) {
					this.topTipTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.topTipTree;

			case SKIRESORT:
				if (this.skiResortTree == null) {
					this.skiResortTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.skiResortTree;

			case CONDITION:
				if (this.conditionTree == null) {
					this.conditionTree = this.storage.read(treeKey(treeType), CatTree.class, options);
				}
				return this.conditionTree;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final com.google.gson.JsonSyntaxException e) {
			e.printStackTrace();
		}

		// Null is returned on I/O or JSON syntax errors.
		return null;
	}

	public synchronized List<WeatherFavorite> getWeatherFavorites() {
		List<WeatherFavorite> l = new ArrayList<WeatherFavorite>();
		try {
			this.storage.getReadProvider("IFSProvider").read("weather-favorites", WeatherFavorite.class, l);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// An empty or unreadable list is replaced by one local entry, so callers always get at
		// least one weather favorite.
		if (l.isEmpty()) {
			l.add(WeatherFavorite.createLocal());
		}
		return l;
	}

	public synchronized void deleteFavorites(final String tag) {
		final Context context = MyApplication.getAppContext();
		// This deletes the file in the app's files directory directly, not through a provider.
		final File savedFile = new File(context.getFilesDir(), "fav-" + tag);
		savedFile.delete();
	}

	@Override
	public <T> void append(final String providerName, final String key, final String tag, final T object) {
		DebugLog.error(getClass(), "Stored object " + key + " with " + providerName);
	}

	@Override
	public <T> void appendAll(final String providerName, final String key, final String tag, final Collection<T> objects) {
		DebugLog.error(getClass(), "Stored collection " + key + " with " + providerName);
	}

	public boolean removeFavorite(final TourOrPoi favorite, final String basketId) {
		final List<TourOrPoi> tmp = new ArrayList<TourOrPoi>();
		tmp.add(favorite);
		return removeFavorites(tmp, basketId);
	}

	/**
	 * Ids are wrapped in Id objects before writing. An empty set deletes the basket file instead
	 * of writing an empty one, and that case still returns true.
	 */
	public synchronized boolean storeFavoriteIds(final String basketId, final Set<String> ids) {
		boolean result = false;
		try {
			final Set<Id> set = new HashSet<Id>();
			for (final String id : ids) {
				final Id oId = new Id();
				oId.setId(id);
				set.add(oId);
			}
			if (set.size() > 0) {
				this.storage.getWriteProvider("IFSProvider").write("fav-" + basketId, set);
			} else {
				deleteFavorites(basketId);
			}
			result = true;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean removeFavorites(final List<TourOrPoi> tourOrPois, final String basketId) {
		boolean isRemoved = false;
		final Set<String> ids = getFavoriteIds(basketId);

		for (final TourOrPoi item : tourOrPois) {
			// remove wants to return was element in set or not?? Thats why we check with if(ids.remove())
			if (ids.remove(item.getId())) {
				isRemoved = true;
			}
		}
		// one write - operation after all tours are set
		if (isRemoved) {
			// Nothing is written when no listed id was in the basket.
			storeFavoriteIds(basketId, ids);
		}
		return isRemoved;
	}

	public synchronized boolean storeComments(final Set<Comment> comments) {
		boolean result = false;
		try {
			this.storage.getWriteProvider("IFSProvider").write("fav-" + BasketType.MYCOMMENTS.getId(), comments);
			result = true;
		} catch (final IOException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * @return the listener attached to the web provider
	 */
	public TipTreeRequestListener getObjectListener() {
		return this.objectListener;
	}

	/**
	 * Downloads CatTree from web and saves to internal storage.
	 */
	public boolean persistCatTree(final TreeType treeType) {
		try {
			final GenericProvider webProvider = this.storage.getReadProvider("WebProvider");
			final GenericProvider internalProvider = this.storage.getWriteProvider("IFSProvider");
			final String key = treeKey(treeType);

			final CatTree catTree = webProvider.read(key, CatTree.class);

			internalProvider.write(key, catTree);

			return true;
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final com.google.gson.JsonSyntaxException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A tree counts as outdated 12 hours after its last successful update.
	 */
	public boolean isOutdated(final TreeType treeType) {
		return Services.getAppPreferences().isOutdated("catTree", treeType);
	}

	/**
	 * Downloads the tree into internal storage, reloads the cached tree from there and marks it
	 * updated. A failed download leaves everything as it was.
	 */
	public void update(final TreeType treeType) {
		// persistCatTree writes the new tree, refreshCatTree then reads it again into the cached
		// field, and the tree is marked updated only after that. A failed download leaves the
		// cache and the update mark as they were.
		if (persistCatTree(treeType)) {
			refreshCatTree(treeType);
			Services.getAppPreferences().markUpdated("catTree", treeType);
		}
	}

	public synchronized void refreshCatTree(final TreeType treeType) {
		try {
			// This read uses the same tags as getCatTree with forceUpdate, and it ignores any tree
			// already cached.
			final ProviderOptions options = ProviderOptions.builder().withReadTags("IFSProvider", "assetsprovider").build();
			final CatTree tree = this.storage.read(treeKey(treeType), CatTree.class, options);

			// An exception skips the switch, so the cached field keeps its old tree. A read that
			// succeeds but returns null replaces the cached tree with null.
			switch (treeType) {
			case TOUR:
				this.tourTree = tree;
				break;

			case HUT:
				this.hutTree = tree;
				break;

			case OFFER:
				this.offerTree = tree;
				break;

			case POI:
				this.poiTree = tree;
				break;

			case TOPTIP:
				this.topTipTree = tree;
				break;

			case SKIRESORT:
				this.skiResortTree = tree;
				break;

			case CONDITION:
				this.conditionTree = tree;
				break;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final com.google.gson.JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

}
