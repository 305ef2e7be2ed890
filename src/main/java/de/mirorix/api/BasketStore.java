/*
 * Reads and writes basket rows through a content provider. Every read turns its cursor into
 * BasketEntry objects through one helper, and that helper skips rows whose sync_state is
 * "deleted", so deleting a basket only marks its row. Writes set a sync_state value and, when the
 * provider reports at least one changed row, send a change notification for the affected URI.
 * Adding or removing basket members puts the operation and the comma-joined ids into the URI path
 * instead of the values. The constructor registers an observer for the whole provider authority,
 * and deleteSynchronized also resets last-modified markers in ApiCache.
 */
package de.mirorix.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.sync.AuthorityObserver;
import de.mirorix.sync.BasketColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BasketStore {

    /**
     * Used for every query, update, insert, delete and change notification in this class.
     */
    private ContentResolver resolver;
    /**
     * Only deleteSynchronized uses this, to reset the last-modified markers after rows are
     * removed.
     */
    private ApiCache localStore;

    public BasketStore(final Context c) {
        resolver = c.getContentResolver();
        localStore = ApiCache.getInstance(c);
        // The second argument, notifyForDescendants, is true, so changes to any basket URI below
        // the authority reach the observer. The observer is not kept in a field, so it is never
        // unregistered here.
        resolver.registerContentObserver(Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider"),
                                         true,
                                         new AuthorityObserver("de.mirorix.alpregio.Emsland.basketcontentprovider"));
    }

    /**
     * A null cursor yields an empty list. The cursor is closed here, so callers must not use it
     * afterwards.
     */
    private List<BasketEntry> cursorToBaskets(final Cursor cursor) {
        final List<BasketEntry> baskets = new ArrayList<BasketEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks
                // one of these columns.
                final String id = cursor.getString(cursor.getColumnIndexOrThrow("local_id"));
                final String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                final String syncState = cursor.getString(cursor.getColumnIndexOrThrow("sync_state"));
                if (syncState.equals("deleted")) {
                    // Inside a do-while, continue jumps to the loop condition, so moveToNext still
                    // advances past the skipped row.
                    continue;
                }
                final BasketEntry e = new BasketEntry(id);
                e.setCustomName(name);
                baskets.add(e);
            } while (cursor.moveToNext());
        }
        // This also closes a cursor that had no rows, where moveToFirst returned false and the
        // loop never ran.
        if (cursor != null) {
            cursor.close();
        }
        return baskets;
    }

    private void notifyChanged(final Uri uri) {
        // The third argument, syncToNetwork, is true only when community credentials exist, so a
        // network sync is requested only for a user with stored credentials.
        resolver.notifyChange(uri, null, Services.getCommunityPreferences().hasCredentials());
    }

    /**
     * Returns null when no row exists or the only row is marked deleted.
     */
    public BasketEntry getBasket(final String id) {
        final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket/" + id);
        final Cursor cursor = resolver.query(uri, BasketColumns.summaryColumns, null, null, null);
        final List<BasketEntry> baskets = cursorToBaskets(cursor);
        if (baskets.size() > 0) {
            return baskets.get(0);
        }
        return null;
    }

    public List<BasketEntry> getAllBaskets() {
        final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket");
        // The sort order string "alphabetic" goes to the provider unchanged, and the provider
        // decides what it means.
        final Cursor cursor = resolver.query(uri, BasketColumns.summaryColumns, null, null, "alphabetic");
        return cursorToBaskets(cursor);
    }

    public List<BasketEntry> getBasketsByType(final List<BasketType> types) {
        final String[] basketIds = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            basketIds[i] = types.get(i).getId();
        }
        final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket");
        // The basket type ids become the selection arguments, and the provider matches them
        // against the "types = ?" selection.
        final Cursor cursor = resolver.query(uri, BasketColumns.summaryColumns, "types = ?", basketIds, "alphabetic");
        return cursorToBaskets(cursor);
    }

    /**
     * Only custom basket ids are renamed. Any other id returns false without a provider call. The
     * row is marked "modified", and the result is true only when the provider updated at least one
     * row.
     */
    public boolean renameBasket(final String id, final String title) {
        boolean result = false;
        if (BasketType.isCustom(id)) {
            final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket/" + id);
            final ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("sync_state", "modified");
            final int num = resolver.update(uri, values, null, null);
            if (num > 0) {
                notifyChanged(uri);
                result = true;
            }
        }
        return result;
    }

    public boolean addToBasket(final String basketId, final Set<String> ids) {
        boolean result = false;
        // Example: basketId "b1" with ids {"x","y"} gives ".../basket/b1/add/x,y". The id order
        // follows the set's iteration order.
        final Uri listUri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket/" + basketId
                + "/add/" + TextUtils.join(",", ids));
        final ContentValues values = new ContentValues();
        // Baskets that allow sync are marked "modified". All others are marked "immutable".
        values.put("sync_state", BasketType.allowSync(basketId) ? "modified" : "immutable");
        if (resolver.update(listUri, values, null, null) > 0) {
            notifyChanged(listUri);
            result = true;
        }
        return result;
    }

    public BasketEntry createBasket(final String title) {
        BasketEntry result = null;
        // A null or whitespace-only title returns null before the provider is touched.
        if (title == null || title.trim().length() == 0) {
            return result;
        }
        final ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("sync_state", "new");
        final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket");
        final Uri insertedUri = resolver.insert(uri, values);
        // The notification uses the URI returned by insert, which names the new row.
        notifyChanged(insertedUri);
        // Reads the new row back so the returned entry carries the local_id the provider assigned.
        final Cursor cursor = resolver.query(insertedUri, BasketColumns.summaryColumns, null, null, null);
        final List<BasketEntry> baskets = cursorToBaskets(cursor);
        if (baskets.size() > 0) {
            result = baskets.get(0);
        }
        return result;
    }

    public List<BasketEntry> getCustomBaskets() {
        final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket");
        // "custom_types" is passed as the whole selection with no arguments, and the provider
        // interprets it.
        final Cursor cursor = resolver.query(uri, BasketColumns.summaryColumns, "custom_types", null, "alphabetic");
        return cursorToBaskets(cursor);
    }

    /**
     * Works like addToBasket, but puts "/remove/" in the URI path.
     */
    public boolean removeFromBasket(final String basketId, final Set<String> ids) {
        boolean result;
        final String id = TextUtils.join(",", ids);
        final ContentValues values = new ContentValues();
        values.put("sync_state", BasketType.allowSync(basketId) ? "modified" : "immutable");
        final Uri listUri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket/" + basketId
                + "/remove/" + id);
        final int num = resolver.update(listUri, values, null, null);
        result = num > 0;
        if (result) {
            notifyChanged(listUri);
        }
        return result;
    }

    public boolean deleteSynchronized() {
        boolean result = false;
        final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket");
        final String whereClause = "synchronized";
        // The provider decides which rows the selection "synchronized" removes.
        final int num = resolver.delete(uri, whereClause, null);

        // The markers are reset and the notification sent only when at least one row was deleted.
        // Otherwise the method returns false and changes nothing.
        if (num > 0) {
            localStore.resetLastModified(BasketType.MYTOURS);
            localStore.resetLastModified(BasketType.MYCONDITIONS);
            localStore.resetLastModified(BasketType.MYCOMMENTS);
            notifyChanged(uri);
            result = true;
        }

        return result;
    }

    /**
     * Soft delete: only custom baskets are handled, and their row is marked "deleted" so every
     * read here skips it.
     */
    public boolean deleteBasket(final String id) {
        boolean result = false;
        if (BasketType.isCustom(id)) {
            final Uri uri = Uri.parse("content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket/" + id);
            final ContentValues values = new ContentValues();
            values.put("sync_state", "deleted");
            final int num = resolver.update(uri, values, null, null);
            if (num > 0) {
                notifyChanged(uri);
                result = true;
            }
        }
        return result;
    }
}
