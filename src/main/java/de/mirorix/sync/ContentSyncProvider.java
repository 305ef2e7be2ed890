/*
 * Generic access layer over a content provider whose rows describe synchronizable items by local
 * id, web id, title and a "sync_state" text. Subclasses supply the authority URI, the projection
 * and the item factory. A row is addressed as the authority plus "/" plus its local id, and
 * cursors become items through fromCursor. add, update and insertNew re-query after writing, so
 * they return what the provider actually stored. The mark methods notify observers, while update
 * and delete do not.
 */
package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.application.Services;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentSyncProvider<T extends BasketItem> {

    private ContentResolver resolver;

    protected ContentSyncProvider(Context context) {
        super();
        resolver = context.getContentResolver();
    }

    /**
     * Reads every row from first to last into a new list and then closes the cursor. A null or
     * empty cursor gives an empty list.
     */
    private List<T> cursorToList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    T item = fromCursor(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Writes only the sync_state column of the item's row. Observers are notified, and true is
     * returned, only when at least one row changed. An item without a stored row therefore yields
     * false and no notification.
     */
    private boolean updateState(T item, String state) {
        boolean result = false;
        Uri uri = uriOf(item);
        ContentValues values = new ContentValues();
        values.put("sync_state", state);
        int count = resolver.update(uri, values, null, null);
        if (count > 0) {
            notifyChanged(uri);
            result = true;
        }
        return result;
    }

    private void notifyChanged(Uri uri) {
        // The third argument also asks the framework to schedule a network sync, so that happens
        // only while credentials are stored.
        resolver.notifyChange(uri, null, Services.getCommunityPreferences().hasCredentials());
    }

    /**
     * Returns the first item the URI yields, or null when it yields none.
     */
    private T queryFirst(Uri uri) {
        T result = null;
        Cursor cursor = resolver.query(uri, getProjection(), null, null, null);
        List<T> list = cursorToList(cursor);
        if (list.size() > 0) {
            result = list.get(0);
        }
        return result;
    }

    /**
     * A null id returns null without querying.
     */
    public T findById(String id) {
        T item = null;
        if (id != null) {
            item = queryFirst(itemUri(id));
        }
        return item;
    }

    /**
     * The state text goes to the resolver as its selection argument and "alphabetic" as its sort
     * order, so the provider decides how both are read. getAll passes null to query with no
     * filter.
     */
    private List<T> getByState(String state) {
        Uri uri = baseUri();
        Cursor cursor = resolver.query(uri, getProjection(), state, null,
                "alphabetic");
        return cursorToList(cursor);
    }

    /**
     * The state is set on the caller's object before writing, so that object is changed too.
     */
    public T updateSynchronized(T item) {
        T result = null;
        if (item != null) {
            item.setSyncState("synchronized");
            result = update(item);
        }
        return result;
    }

    /**
     * Adds the item to the content provider. Note that the sync state will
     * automatically be set to "synchronized"
     * 
     * @return the inserted item
     */
    public T add(T item) {
        T result = null;
        if (item != null) {
            // Any state the caller set is overwritten here, on the caller's object as well.
            item.setSyncState("synchronized");
            ContentValues values = toValues(item);
            Uri uri = resolver.insert(baseUri(), values);
            // Re-reads the row at the URI the insert returned, so values filled in by the provider
            // appear in the result.
            result = queryFirst(uri);
        }
        return result;
    }

    public T insertNew(String id, boolean notify) {
        // Only the fields createValues puts are written. With notify false, observers learn
        // nothing of the insert.
        ContentValues values = createValues(id);
        Uri uri = resolver.insert(baseUri(), values);
        if (notify) {
            notifyChanged(uri);
        }
        return queryFirst(uri);
    }

    public T update(T item) {
        T result = null;
        if (item != null) {
            Uri uri = uriOf(item);
            ContentValues values = toValues(item);
            // The affected-row count is not checked. If no row matches, the query that follows
            // returns null.
            resolver.update(uri, values, null, null);
            result = queryFirst(uri);
        }
        return result;
    }

    private Uri uriOf(T item) {
        return itemUri(item.getLocalId());
    }

    public List<T> getSynchronized() {
        return getByState("synchronized");
    }

    public List<T> getAll() {
        return getByState(null);
    }

    public void markSynchronized(T item) {
        updateState(item, "synchronized");
    }

    public void markModified(T item) {
        updateState(item, "modified");
    }

    public void markDeleted(T item) {
        updateState(item, "deleted");
    }

    /**
     * True when the provider reports at least one deleted row. No change notification is sent.
     */
    public boolean delete(T item) {
        Uri uri = uriOf(item);
        int count = resolver.delete(uri, null, null);
        return count > 0;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column.
     * getProjection must therefore include local_id, web_id, title and sync_state.
     */
    protected T fromCursor(Cursor c) {
        int i1 = c.getColumnIndexOrThrow("local_id");
        int i2 = c.getColumnIndexOrThrow("web_id");
        int i3 = c.getColumnIndexOrThrow("title");
        int i5 = c.getColumnIndexOrThrow("sync_state");

        String localId = c.getString(i1);
        String webId = c.getString(i2);
        String title = c.getString(i3);
        String syncState = c.getString(i5);

        T item = newInstance();
        item.setLocalId(localId);
        item.setWebId(webId);
        item.setTitle(title);
        item.setSyncState(syncState);
        return item;
    }

    protected ContentValues toValues(T item) {
        ContentValues values = new ContentValues();
        values.put("local_id", item.getLocalId());
        values.put("web_id", item.getWebId());
        values.put("title", item.getTitle());
        values.put("sync_state", item.getSyncState());
        return values;
    }

    protected abstract String getAuthority();

    protected abstract T newInstance();

    /**
     * Default row for a new item: only the local id plus the state "new".
     */
    protected ContentValues createValues(String id) {
        ContentValues values = new ContentValues();
        values.put("local_id", id);
        values.put("sync_state", "new");
        return values;
    }

    private Uri itemUri(String localId) {
        return Uri.parse(getAuthority() + "/" + localId);
    }

    private Uri baseUri() {
        return Uri.parse(getAuthority());
    }

    protected abstract String[] getProjection();

    protected void registerObserver(AuthorityObserver hdl) {
        // The true flag also reports changes to every URI below the authority root.
        resolver.registerContentObserver(
                Uri.parse("content://" + hdl.getAuthority()), true, hdl);
    }
}
