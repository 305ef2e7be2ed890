/*
 * Shared state of a syncable basket: a local id, a web id, a title and a sync state string.
 * getSyncState() works out the effective state, and needsSync, isPendingUpload, isDeleted and
 * isSynchronized all compare against it. Setting the state "synchronized" calls the onSynchronized
 * hook.
 */
package de.mirorix.sync;

import de.mirorix.util.TextHelper;

public abstract class BasketItem {
  private String webId = "";
  private String title;
  private String syncState;
  private String localId;

  protected BasketItem() {
    super();
  }

  public boolean needsSync() {
    return getSyncState().equals("modified") && hasWebId();
  }

  protected boolean allowSync(String basketId) {
    return true;
  }

  public void setSyncState(String syncState) {
    this.syncState = syncState;
    if (syncState != null && syncState.equals("synchronized")) {
      onSynchronized();
    }
  }

  public void setLocalId(String localId) {
    this.localId = localId;
  }

  public void setWebId(String webId) {
    this.webId = webId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  protected void onSynchronized() {
    // to be overriden in subclass as needed!
  }
  
  /**
   * Returns "immutable" when allowSync refuses the local id, otherwise the stored value, or "new"
   * when nothing is stored. For example, a Basket whose type may not sync reports "immutable" even
   * after setSyncState("modified").
   */
  public String getSyncState() {
    String res="new";
    if (!allowSync(localId)) {
      res = "immutable";
    } else if (syncState != null) {
      res=syncState;
    }
    return res;
  }
  
  public boolean isPendingUpload() {
    return getSyncState().equals("new") || !hasWebId(); 
  }
  
  public boolean isDeleted() {
    return getSyncState().equals("deleted");
  }
  
  public boolean isSynchronized() {
    return getSyncState().equals("synchronized");
  }
  
  public boolean hasLocalId() {
    return TextHelper.isNotBlank(getLocalId());
  }

  public String getLocalId() {
    return localId;
  }

  public boolean hasWebId() {
    return TextHelper.isNotBlank(getWebId());
  }

  public String getWebId() {
    return webId;
  }

  public String getTitle() {
    return title;
  }
}
