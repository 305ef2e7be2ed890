/*
 * Serves tours from TourStore through two URI forms: the tour list and a single tour by id.
 * Queries fill MatrixCursor rows in projection order. Insert and update copy present ContentValues
 * keys onto a TourItem and hand it to the store. Deleting the list URI with selection
 * "synchronized" removes every stored tour, and every call relies on onCreate having created the
 * store.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Content Provider for Tours
 * For TourItems cursors with the columns
 * title (string), local_id (string), web_id (string), sync_state (string)
 * are created.
 */
public class MyToursContentProvider extends ContentProvider {

	private static final String AUTHORITY = "de.mirorix.alpregio.Emsland.mytourscontentprovider";
	private static final String TOURS_PATH = "tour";

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private static final String TYPE_TOUR = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TOURS_PATH;
	private static final String TYPE_TOUR_ITEM = "vnd.android.cursor.item/vnd." + AUTHORITY + "." + TOURS_PATH;

	private TourStore store;

	static {
		// Code 1 is the tour list, and code 2 is one tour whose id is the second path segment.
		uriMatcher.addURI(AUTHORITY, TOURS_PATH, 1);
		uriMatcher.addURI(AUTHORITY, TOURS_PATH + "/*", 2);
	}

	@Override
	public int delete(@NonNull final Uri uri, final String selection, final String[] selectionArgs) {
		// A list delete goes through markSyncedTours with the selection as its filter. A
		// single-tour delete reports 1 only if removeTour succeeds.
		switch (uriMatcher.match(uri)) {
			case 1:
				return markSyncedTours(selection);
			case 2:
				return deleteTour(getUriSegments(uri).first);
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public String getType(@NonNull final Uri uri) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return TYPE_TOUR;
			case 2:
				return TYPE_TOUR_ITEM;
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public Uri insert(@NonNull final Uri uri, final ContentValues values) {
		switch (uriMatcher.match(uri)) {
			case 1:
				// The returned URI ends with the id string from store.addTour.
				return Uri.parse("content://" + AUTHORITY + "/" + TOURS_PATH + "/" + insertTour(values));
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public boolean onCreate() {
		store = new TourStore(getContext());
		return true;
	}

	@Override
	public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection,
	                    final String[] selectionArgs, final String sortOrder) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return queryTours(projection, selection);
			case 2:
				return queryToursByTerm(projection, getUriSegments(uri).first);
			default:
				throw unsupportedUri(uri);
		}
	}

	@Override
	public int update(@NonNull final Uri uri, final ContentValues values, final String selection,
	                  final String[] selectionArgs) {
		// Only single-tour URIs can be updated; the list URI ends in the unsupported branch.
		Pair<String, String> segments = getUriSegments(uri);
		switch (uriMatcher.match(uri)) {
			case 2:
				return updateTour(segments.first, values) ? 1 : 0;
			default:
				throw unsupportedUri(uri);
		}
	}

	/**
	 * Marks all tours as synchronized and removes them from the store.
	 *
	 * @param types String
	 * @return int Number of known tours
	 */
	private int markSyncedTours(final String types) {
		// Each loaded tour is set to "synchronized" and then removed. The return is the id count
		// taken beforehand, even when types is another string and nothing is removed.
		final Set<String> tourIds = store.getTourIds();
		if (types.equals("synchronized")) {
			for (String id : tourIds) {
				TourItem tour = store.getTour(id);
				if (tour != null) {
					tour.setSyncState("synchronized");
					store.removeTour(id);
				}
			}
		}
		return tourIds.size();
	}

	private Cursor queryTours(final String[] projection, final String selection) {
		List<TourItem> list = new ArrayList<>();
		// The selection picks the source. Null gives planned routes plus recorded tracks,
		// "planned" or "recorded" gives one of them, and any other value gives the tours whose
		// sync state equals it. sortOrder and selectionArgs are not used.
		if (selection == null || selection.equals("planned")) {
			list.addAll(store.getMyRoutes());
		}
		if (selection == null || selection.equals("recorded")) {
			list.addAll(store.getMyTracks());
		}
		// Any other selection is a sync state (ContentSyncProvider.getByState), e.g. "synchronized".
		if (selection != null && !selection.equals("planned") && !selection.equals("recorded")) {
			for (String id : store.getTourIds()) {
				TourItem tour = store.getTour(id);
				if (tour != null && selection.equals(tour.getSyncState())) {
					list.add(tour);
				}
			}
		}
		// A null projection falls back to all four columns.
		final String[] columns = projection != null ? projection
				: new String[]{"title", "local_id", "web_id", "sync_state"};
		MatrixCursor cursor = new MatrixCursor(columns);
		for (TourItem t : list) {
			cursor.addRow(buildRow(columns, t));
		}
		return cursor;
	}

	private RuntimeException unsupportedUri(final Uri uri) {
		return new RuntimeException("URI not supported by my tours content provider. "
				+ (uri == null ? "URI is null" : uri.toString()));
	}

	private String insertTour(final ContentValues values) {
		TourItem tour = new TourItem();
		if (values.containsKey("title")) {
			tour.setTitle(values.getAsString("title"));
		}
		if (values.containsKey("local_id")) {
			tour.setLocalId(values.getAsString("local_id"));
		}
		if (values.containsKey("web_id")) {
			tour.setWebId(values.getAsString("web_id"));
		}
		if (values.containsKey("sync_state")) {
			tour.setSyncState(values.getAsString("sync_state"));
		}
		return store.addTour(tour);
	}

	/**
	 * Returns false for an unknown id, with no store write. Otherwise present keys overwrite the
	 * fields, local_id included, before updateTour saves the tour.
	 */
	private boolean updateTour(final String tourId, final ContentValues values) {
		TourItem tour = store.getTour(tourId);
		boolean updated = false;
		if (tour != null) {
			if (values.containsKey("title")) {
				tour.setTitle(values.getAsString("title"));
			}
			if (values.containsKey("local_id")) {
				tour.setLocalId(values.getAsString("local_id"));
			}
			if (values.containsKey("web_id")) {
				tour.setWebId(values.getAsString("web_id"));
			}
			if (values.containsKey("sync_state")) {
				tour.setSyncState(values.getAsString("sync_state"));
			}
			store.updateTour(tour);
			updated = true;
		}
		return updated;
	}

	/**
	 * Unknown column names leave null cells.
	 */
	private Object[] buildRow(final String[] projection, final TourItem tour) {
		final Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			switch (projection[i]) {
				case "title":
					row[i] = tour.getTitle();
					break;
				case "local_id":
					row[i] = tour.getLocalId();
					break;
				case "web_id":
					row[i] = tour.getWebId();
					break;
				case "sync_state":
					row[i] = tour.getSyncState();
					break;
				default:
					break;
			}
		}
		return row;
	}

	private int deleteTour(final String tourId) {
		return store.removeTour(tourId) ? 1 : 0;
	}

	/**
	 * Compares the path value with both the local and the web id through TextHelper.sameText, so
	 * either id finds a tour. Several matching tours give several rows.
	 */
	private Cursor queryToursByTerm(final String[] projection, final String query) {
		MatrixCursor cursor = new MatrixCursor(projection);
		final Set<String> tourIds = store.getTourIds();
		for (String id : tourIds) {
			TourItem t = store.getTour(id);
			if (t != null
					&& (TextHelper.sameText(t.getLocalId(), query) || TextHelper.sameText(t.getWebId(), query))) {
				cursor.addRow(buildRow(projection, t));
			}
		}
		return cursor;
	}

	/**
	 * Callers use only the first value; for tour/42 it is "42". The second value is empty for
	 * every accepted URI, since those have at most two segments.
	 */
	private static Pair<String, String> getUriSegments(final Uri uri) {
		List<String> uriSegments = uri.getPathSegments();
		String id = "";
		String query = "";
		if (uriSegments.size() > 1) {
			id = uriSegments.get(1);
		}
		if (uriSegments.size() > 3) {
			query = uriSegments.get(3);
		}
		return new Pair<>(id, query);
	}
}
