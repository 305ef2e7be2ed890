package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import de.mirorix.api.TourDataManager;
import de.mirorix.objects.BasketType;

import java.util.Collection;

/**
 * Read-only provider of an authority whose sync adapter only pulls from the web (the user's
 * comments and conditions). The sync framework needs a provider for every synced authority; this
 * one lists the ids the last sync stored, one row per id with the columns local_id, web_id and
 * sync_state ("synchronized"). Local changes are not made here, so insert, update and delete are
 * refused.
 */
public abstract class PulledContentProvider extends ContentProvider {

	private static final String[] COLUMNS = {"local_id", "web_id", "sync_state"};

	protected abstract BasketType getBasketType();

	/**
	 * The ids of the items the last sync stored; never null.
	 */
	protected abstract Collection<String> loadIds(TourDataManager dataManager);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection,
	                    final String[] selectionArgs, final String sortOrder) {
		final String[] columns = projection != null ? projection : COLUMNS;
		final MatrixCursor cursor = new MatrixCursor(columns);
		for (String id : loadIds(TourDataManager.getInstance(getContext()))) {
			final Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				if ("local_id".equals(columns[i]) || "web_id".equals(columns[i])) {
					row[i] = id;
				} else if ("sync_state".equals(columns[i])) {
					row[i] = "synchronized";
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(@NonNull final Uri uri) {
		return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + getBasketType().getId();
	}

	@Override
	public Uri insert(@NonNull final Uri uri, final ContentValues values) {
		throw unsupported(uri);
	}

	@Override
	public int delete(@NonNull final Uri uri, final String selection, final String[] selectionArgs) {
		throw unsupported(uri);
	}

	@Override
	public int update(@NonNull final Uri uri, final ContentValues values, final String selection,
	                  final String[] selectionArgs) {
		throw unsupported(uri);
	}

	private RuntimeException unsupported(final Uri uri) {
		return new UnsupportedOperationException("read-only provider, changes come from the web: " + uri);
	}
}
