/*
 * Maps Basket objects to and from rows of the basket content provider, building on
 * ContentSyncProvider's handling of the shared BasketItem columns. Writes add only content_ids to
 * the base values. Reads use fullColumns and feed the three content id columns into the basket.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BasketStore extends ContentSyncProvider {
  
  public BasketStore(Context context) {
    super(context);
  }

  protected ContentValues toContentValues(Basket details) {
    ContentValues contentValues = super.toValues(details);
    contentValues.put("content_ids", details.getContentIdsString());
    return contentValues;
  }

  @Override
  protected ContentValues toValues(BasketItem details) {
    return toContentValues((Basket)details);
  }

  /**
   * new_content_ids goes through addContentId, so it lands in both contentIds and
   * removedContentIds. removed_content_ids goes through removeContentId, so it lands in
   * pendingRemovals and is taken out of contentIds.
   */
  protected Basket cursorToList(Cursor cursor) {
    Basket x = (Basket)super.fromCursor(cursor);
    String contentIdsString = cursor.getString(cursor.getColumnIndexOrThrow("content_ids"));
    String newContentIdsString = cursor.getString(cursor.getColumnIndexOrThrow("new_content_ids"));
    String removedContentIdsString = cursor.getString(cursor.getColumnIndexOrThrow("removed_content_ids"));
    x.addContentIdsString(contentIdsString);
    x.addContentId(newContentIdsString);
    x.removeContentId(removedContentIdsString);
    return x;
  }

  @Override
  protected String getAuthority() {
    return "content://de.mirorix.alpregio.Emsland.basketcontentprovider/basket";
  }

  @Override
  protected BasketItem fromCursor(Cursor cursor) {
    return cursorToList(cursor);
  }

  @Override
  protected String[] getProjection() {
    return BasketColumns.fullColumns;
  }

  @Override
  protected BasketItem newInstance() {
    return baseUri();
  }

  protected Basket baseUri() {
    return new Basket();
  }

}
