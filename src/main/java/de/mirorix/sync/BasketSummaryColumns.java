/*
 * Column names for a basket summary, without its content id lists.
 */
package de.mirorix.sync;

public abstract class BasketSummaryColumns extends SyncColumns {
  public static final String[] columns = new String[] { 
      "title", "local_id", "web_id", 
      "sync_state"};
}
