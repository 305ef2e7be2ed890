/*
 * Basket column names: fullColumns includes the three content id lists, and summaryColumns leaves
 * them out.
 */
package de.mirorix.sync;

public abstract class BasketColumns extends SyncColumns {
  public static final String[] fullColumns = new String[] { 
      "title", "local_id", "web_id", 
      "content_ids", "new_content_ids", "removed_content_ids", "sync_state" };
  public static final String[] summaryColumns = new String[] { 
      "title", "local_id", "web_id", "sync_state" };
}
