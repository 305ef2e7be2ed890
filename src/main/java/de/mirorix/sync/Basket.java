/*
 * Holds one basket for syncing: the ids, title and state from BasketItem plus four comma-separated
 * sets of content ids. contentIds is the basket's current content, and newContentIds holds ids
 * that loading marks as local. removedContentIds and pendingRemovals collect changes, and setting
 * the state to "synchronized" clears both through onSynchronized(). Baskets are built empty, from
 * a WebBasket, or from a local id, where a default type fills in its own fields.
 */
package de.mirorix.sync;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.CommaSeparatedSet;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.WebBasket;

import java.util.Set;

public class Basket extends BasketItem {
  private CommaSeparatedSet contentIds = new CommaSeparatedSet();
  private CommaSeparatedSet newContentIds = new CommaSeparatedSet();
  private CommaSeparatedSet removedContentIds = new CommaSeparatedSet();
  private CommaSeparatedSet pendingRemovals = new CommaSeparatedSet();
  
  public Basket() {
    super();
  }
  
  public Basket(WebBasket webBasket) {
    this();
    setTitle(webBasket.getTitle());
    setWebId(webBasket.getId());
    addContentIdsString(webBasket.getContentIdsString());
  }
  
  /**
   * A non-custom type takes its type id as web id and its localized name as title. Its state
   * becomes "modified", or "immutable" when BasketType.allowSync refuses the id. A custom id sets
   * only the local id.
   */
  public Basket(String id) {
    this();
    setLocalId(id);
    BasketType basketType = BasketType.getById(id);
    if (!basketType.equals(BasketType.CUSTOM)) {
      setWebId(basketType.getId());
      setTitle(MyApplication.getResourceString(basketType.getNameResId()));
      setSyncState(allowSync(id) ? "modified" : "immutable");
    }
  }

  /**
   * Replaces the content with the server's list: commitContentIds() moves the current ids to
   * pendingRemovals before the remote ids are added. Only custom baskets take the remote title.
   */
  public void applyWebBasket(WebBasket remoteBasket) {
    if (isCustom()) {
      setTitle(remoteBasket.getTitle());
    }
    commitContentIds();
    addContentIdsString(remoteBasket.getContentIdsString());
  }

  public void addNewContent(String id) {
    newContentIds.addItems(id);
  }

  public boolean isCustom() {
    return BasketType.isCustom(getLocalId());
  }

  /**
   * Only custom baskets carry a title of their own. A modified one sends its title again, since
   * the stored row does not tell a rename from a change of its content.
   */
  public boolean isTitleModified() {
    return isCustom() && "modified".equals(getSyncState());
  }
  
  /**
   * Clearing first means the stored string replaces any earlier content of the set rather than
   * adding to it.
   */
  public void addRemovedContent(String id) {
    removedContentIds.clear();
    removedContentIds.addItems(id);
  }

  @Override
  public boolean needsSync() {
    // Default baskets drop the base rule and need a sync whenever removedContentIds or
    // pendingRemovals holds anything, whatever their state.
    boolean result = super.needsSync();
    if (!isCustom()) {
      result = !removedContentIds.isEmpty() || !pendingRemovals.isEmpty();
    }
    return result;
  }
  
  public void addPendingRemoval(String id) {
    pendingRemovals.clear();
    pendingRemovals.addItems(id);
  }
  
  public boolean hasNewContent() {
    return !newContentIds.isEmpty();
  }
  
  public Set<String> getNewContentIds() {
    return newContentIds.getItems();
  }
  
  /**
   * The id goes into contentIds and also into removedContentIds, the set that getAddedIds() and
   * hasPendingChanges() read.
   */
  public void addContentId(String tourId) {
    contentIds.addItems(tourId);
    removedContentIds.addItems(tourId);
  }
  
  public String getRemovedContentIdsString() {
    return removedContentIds.toCsv();
  }

  public void addContentIdsString(String idString) {
    contentIds.addItems(idString);
  }
  
  public String getPendingRemovalsString() {
    return pendingRemovals.toCsv();
  }
  
  /**
   * Always returns true, so every caller that tests the result goes on to save.
   */
  public boolean removeContentId(String itemId) {
    pendingRemovals.addItems(itemId);
    contentIds.removeItems(itemId);
    return true;
  }
  
  public Set<String> getContentIds() {
    return contentIds.getItems();
  }

  @Override
  protected boolean allowSync(String basketId) {
    return BasketType.allowSync(basketId);
  }

  public String getContentIdsString() {
    return contentIds.toCsv();
  }

  public boolean hasPendingChanges() {
    return !removedContentIds.isEmpty();
  }

  public Set<String> getAddedIds() {
    return removedContentIds.getItems();
  }

  /**
   * Moves the whole current content into pendingRemovals as one CSV string and empties contentIds;
   * clearBasket and applyWebBasket both depend on this.
   */
  public void commitContentIds() {
    pendingRemovals.addItems(contentIds.toCsv());
    contentIds.clear();
  }

  @Override
  protected void onSynchronized() {
    removedContentIds.clear();
    pendingRemovals.clear();
  }
}
