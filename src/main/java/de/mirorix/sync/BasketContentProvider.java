/*
 * Serves baskets kept in BasketPreferences through content-provider calls routed by UriMatcher
 * codes. Queries build MatrixCursor rows whose columns follow the caller's projection. Inserts and
 * updates copy ContentValues onto Basket objects and save them back to the store. A delete on the
 * list URI with selection "synchronized" commits content ids and reassigns sync states. Every
 * other call relies on onCreate having created the store.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Pair;

import de.mirorix.objects.BasketType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Content Provider for Baskets
 * For Basket objects cursors with the columns
 * title (string), local_id (string), web_id (string), content_ids (string)
 * are created.
 */
public class BasketContentProvider extends ContentProvider {

	private static final String AUTHORITY = "de.mirorix.alpregio.Emsland.basketcontentprovider";
	private static final String BASKET_PATH = "basket";

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final String TYPE_BASKET = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + BASKET_PATH;
	private static final String TYPE_BASKET_ITEM = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + BASKET_PATH;

	private BasketPreferences store;

	static {
		// Code 1 is the basket list, 2 a single basket, 3 adding a content id, 4 removing one and
		// 5 clearing a basket. Any other URI gets NO_MATCH and falls to the unsupportedUri
		// branches.
		uriMatcher.addURI(AUTHORITY, BASKET_PATH, 1);
		uriMatcher.addURI(AUTHORITY, BASKET_PATH + "/*", 2);
		uriMatcher.addURI(AUTHORITY, BASKET_PATH + "/*/add/*", 3);
		uriMatcher.addURI(AUTHORITY, BASKET_PATH + "/*/remove/*", 4);
		uriMatcher.addURI(AUTHORITY, BASKET_PATH + "/*/remove", 5);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Deleting the list URI does not remove baskets. It runs syncBaskets with the selection
		// string as its filter; only a single-basket URI deletes from the store.
		switch (uriMatcher.match(uri)) {
			case 1:
				return syncBaskets(selection);
			case 2:
				return deleteBasket(getUriSegments(uri).first);
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public String getType(final Uri uri) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return TYPE_BASKET;
			case 2:
				return TYPE_BASKET_ITEM;
			case 3:
				return TYPE_BASKET_ITEM;
			case 4:
				return TYPE_BASKET_ITEM;
			case 5:
				return TYPE_BASKET_ITEM;
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		switch (uriMatcher.match(uri)) {
			case 1:
				// The new URI ends with the id string that store.addBasket returns, as in
				// basket/<id>.
				return Uri.parse("content://" + AUTHORITY + "/" + BASKET_PATH + "/" + insertBasket(values));
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public boolean onCreate() {
		store = new BasketPreferences(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
	                    final String[] selectionArgs, final String sortOrder) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return queryBaskets(projection, selection, selectionArgs, sortOrder);
			case 2:
				return queryBasketsById(projection, getUriSegments(uri).first);
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
	                  final String[] selectionArgs) {
		Pair<String, String> segments = getUriSegments(uri);
		switch (uriMatcher.match(uri)) {
			case 2:
				return updateBasket(segments.first, values) ? 1 : 0;
			case 3:
				return updateAndAddItem(segments.first, segments.second, values) ? 1 : 0;
			case 4:
				return updateAndRemoveItem(segments.first, segments.second, values) ? 1 : 0;
			case 5:
				return updateAndDeleteBasket(segments.first, values) ? 1 : 0;
			default:
				throw unsupportedUri(uri);
		}
	}

	/**
	 * Looks for an exact match among the default and custom ids, so an id outside that set gives
	 * an empty cursor. There is at most one row, because a Set holds no duplicates.
	 */
	private Cursor queryBasketsById(String[] projection, String basketId) {
		MatrixCursor cursor = new MatrixCursor(projection);
		final Set<String> basketIds = store.defaultAndCustomIds();

		for (String b : basketIds) {
			if (b.equals(basketId)) {
				Basket basket = store.getBasket(b);
				if (basket != null) {
					cursor.addRow(buildRow(projection, basket));
				}
			}
		}
		return cursor;
	}

	private Cursor queryBaskets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Custom baskets are appended for a null selection, "custom_types" or "synchronized", and
		// also when a "types = ?" argument equals the CUSTOM id. Any other selection loads nothing
		// and gives an empty cursor.
		boolean isCustom = selection == null
						   || selection.equals("custom_types")
						   || selection.equals("synchronized");
		List<String> basketIds = new ArrayList<>();

		if (selection == null) {
			for (BasketType basketType : BasketType.defaultBaskets()) {
				basketIds.add(basketType.getId());
			}
		} else if (selection.equals("synchronized")) {
			for (BasketType basketType : BasketType.defaultWebBaskets()) {
				basketIds.add(basketType.getId());
			}
		} else if (selection.equals("types = ?") && selectionArgs != null) {
			for (String s : selectionArgs) {
				if (BasketType.CUSTOM.getId().equals(s)) {
					isCustom = true;
				} else {
					basketIds.add(s);
				}
			}
		}

		// Content ids are loaded only when the projection asks for the content_ids column.
		boolean withContent = Arrays.asList(projection).contains("content_ids");

		List<Basket> baskets = new ArrayList<>();
		for (String basketId : basketIds) {
			Basket basket = store.loadBasket(basketId, withContent);
			if (basket != null) {
				baskets.add(basket);
			}
		}

		// Custom baskets come after the default or selected ones, in store order or alphabetic
		// order.
		if (isCustom) {
			List<Basket> ownBaskets = getSortedBaskets(sortOrder, withContent);
			baskets.addAll(ownBaskets);
		}

		MatrixCursor cursor = new MatrixCursor(projection);
		for (Basket b : baskets) {
			if (b != null) {
				cursor.addRow(buildRow(projection, b));
			}
		}
		return cursor;
	}

	/**
	 * Returned rather than thrown, so each switch default can read "throw unsupportedUri(uri)" and
	 * the method needs no return after it.
	 */
	private RuntimeException unsupportedUri(final Uri uri) {
		return new RuntimeException("URI not supported by basket content provider. "
				+ (uri == null ? "URI is null" : uri.toString()));
	}

	/**
	 * Only keys present in the values are copied, so any absent key leaves the new Basket's
	 * default.
	 */
	private String insertBasket(final ContentValues values) {
		Basket basket = new Basket();
		if (values.containsKey("title")) {
			basket.setTitle(values.getAsString("title"));
		}
		if (values.containsKey("web_id")) {
			basket.setWebId(values.getAsString("web_id"));
		}
		if (values.containsKey("content_ids")) {
			basket.addContentIdsString(values.getAsString("content_ids"));
		}
		if (values.containsKey("sync_state")) {
			basket.setSyncState(values.getAsString("sync_state"));
		}
		return store.addBasket(basket);
	}

	/**
	 * Ids the store cannot load are dropped. Only the sortOrder "alphabetic" sorts, through
	 * BasketComparator; any other value keeps set iteration order.
	 */
	private List<Basket> getSortedBaskets(final String sortOrder, final boolean withContent) {
		final Set<String> basketIds = store.customBasketIds();
		List<Basket> list = new ArrayList<>();
		for (String id : basketIds) {
			Basket basket = store.loadBasket(id, withContent);
			if (basket != null) {
				list.add(basket);
			}
		}
		if ("alphabetic".equals(sortOrder)) {
			Collections.sort(list, new BasketComparator(this));
		}
		return list;
	}

	private boolean removeBasket(final String localId) {
		final Basket basket = store.getBasket(localId);
		boolean removed = false;
		if (basket != null) {
			store.saveBasket(basket);
			removed = true;
		}
		return removed;
	}

	/**
	 * The values are applied first in every case. The result is true only when clearBasket
	 * succeeds, and updateBasket's own result is ignored.
	 */
	private boolean updateAndDeleteBasket(final String basketId, final ContentValues values) {
		updateBasket(basketId, values);
		boolean deleted = false;
		if (store.clearBasket(basketId)) {
			removeBasket(basketId);
			deleted = true;
		}
		return deleted;
	}

	/**
	 * Same order as updateAndDeleteBasket: the values come first, and the result depends on
	 * removeFromBasket alone.
	 */
	private boolean updateAndRemoveItem(final String basketId, final String contentId, final ContentValues values) {
		updateBasket(basketId, values);
		boolean removed = false;
		if (store.removeFromBasket(basketId, contentId)) {
			removeBasket(basketId);
			removed = true;
		}
		return removed;
	}

	/**
	 * Columns not named here stay null, so an unknown projection entry gives a null cell rather
	 * than an error.
	 */
	private Object[] buildRow(final String[] projection, final Basket basket) {
		final Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			String column = projection[i];
			if (column.equals("title")) {
				row[i] = basket.getTitle();
			} else if (column.equals("local_id")) {
				row[i] = basket.getLocalId();
			} else if (column.equals("web_id")) {
				row[i] = basket.getWebId();
			} else if (column.equals("content_ids")) {
				row[i] = basket.getContentIdsString();
			} else if (column.equals("new_content_ids")) {
				row[i] = basket.getRemovedContentIdsString();
			} else if (column.equals("removed_content_ids")) {
				row[i] = basket.getPendingRemovalsString();
			} else if (column.equals("sync_state")) {
				row[i] = basket.getSyncState();
			}
		}
		return row;
	}

	/**
	 * Resets the sync state of all synchronizable baskets.
	 *
	 * @param types String
	 * @return int Number of known baskets
	 */
	private int syncBaskets(final String types) {
		// The ids are read once, before the loop. Their count is returned whatever the selection,
		// so 5 ids give 5 even when types is not "synchronized" and nothing changes.
		final Set<String> basketIds = store.defaultAndCustomIds();
		if (types.equals("synchronized")) {
			for (String id : basketIds) {
				BasketType type = BasketType.getById(id);
				Basket basket = store.getBasket(id);
				// Own tours, routes, tracks and recent baskets are skipped. For the other baskets
				// the content ids are committed before a new state is chosen.
				if (basket != null && !type.equals(BasketType.OWNTOURS) && !type.equals(BasketType.MYROUTES)
					&& !type.equals(BasketType.MYTRACKS) && !type.equals(BasketType.RECENT)) {
					basket.commitContentIds();
					basket.setSyncState("synchronized");
					boolean isCustom = type.equals(BasketType.CUSTOM);
					// A custom basket with no new content after the commit is deleted. A custom
					// basket that has content is reset to "new" with an empty web id, a default
					// basket becomes "modified", and both are saved.
					if (isCustom && !basket.hasNewContent()) {
						store.deleteBasket(id);
					} else {
						if (isCustom) {
							basket.setWebId("");
							basket.setSyncState("new");
						} else {
							basket.setSyncState("modified");
						}
						store.saveBasket(basket);
					}
				}
			}
		}
		return basketIds.size();
	}

	/**
	 * Values come from fixed path positions. For example, basket/42/add/7 gives ("42", "7"),
	 * basket/42/remove gives ("42", "") and the bare list URI gives two empty strings.
	 */
	private static Pair<String, String> getUriSegments(final Uri uri) {
		List<String> uriSegments = uri.getPathSegments();
		String basketId = "";
		String contentId = "";
		if (uriSegments.size() > 1) {
			basketId = uriSegments.get(1);
		}
		if (uriSegments.size() > 3) {
			contentId = uriSegments.get(3);
		}
		return new Pair<>(basketId, contentId);
	}

	private int deleteBasket(final String basketId) {
		return store.deleteBasket(basketId) ? 1 : 0;
	}

	/**
	 * Returns false without a store write when the id is unknown. Otherwise it applies each
	 * present key and saves the basket.
	 */
	private boolean updateBasket(final String basketId, final ContentValues values) {
		final Basket basket = store.getBasket(basketId);
		boolean updated = false;
		if (basket != null) {
			if (values.containsKey("title")) {
				basket.setTitle(values.getAsString("title"));
			}
			if (values.containsKey("web_id")) {
				basket.setWebId(values.getAsString("web_id"));
			}
			if (values.containsKey("content_ids")) {
				basket.commitContentIds();
				basket.addContentIdsString(values.getAsString("content_ids"));
			}
			if (values.containsKey("new_content_ids")) {
				basket.addContentId(values.getAsString("new_content_ids"));
			}
			if (values.containsKey("removed_content_ids")) {
				basket.removeContentId(values.getAsString("removed_content_ids"));
			}
			if (values.containsKey("sync_state")) {
				basket.setSyncState(values.getAsString("sync_state"));
			}
			store.saveBasket(basket);
			updated = true;
		}
		return updated;
	}

	/**
	 * Same pattern: the values are applied first, and the result is true only when addToBasket
	 * succeeds.
	 */
	private boolean updateAndAddItem(final String basketId, final String contentId, final ContentValues values) {
		updateBasket(basketId, values);
		boolean added = false;
		if (store.addToBasket(basketId, contentId)) {
			removeBasket(basketId);
			added = true;
		}
		return added;
	}
}
