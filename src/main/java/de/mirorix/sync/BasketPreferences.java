/*
 * Keeps basket definitions in the preference store named "BASKET_PREFERENCES" and their content
 * ids in TourDataManager. Each definition is a string set under "basket_definition_<id>"; toIds
 * writes its entries with a one-character field tag and toBasket reads them back. Custom basket
 * ids are listed under "custom_basket_ids" and numbered from "custom_basket_next_id". Each save
 * writes the definition and then the content ids, and starts a background BasketSyncRunnable when
 * the basket has pending changes.
 */
package de.mirorix.sync;

import android.content.Context;

import com.drasator.common.AsyncRunner;
import com.drasator.common.BasePrefs;

import de.mirorix.api.ApiCache;
import de.mirorix.api.TourDataManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Ooi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BasketPreferences extends BasePrefs {
  ApiCache store;
  private TourDataManager basketRepo;

  public BasketPreferences(Context context) {
    super(context, "BASKET_PREFERENCES");
    store = ApiCache.getInstance(context);
    basketRepo = TourDataManager.getInstance(context);
  }

  private void saveCustomIds(Set<String> ids) {
    putStringSet("custom_basket_ids", ids);
  }

  // each entry is a one-character field prefix followed by the field value
  private static Basket toBasket(String id, Set<String> data) {
    Basket result = null;
    if (data != null) {
      result = new Basket();
      result.setLocalId(id);
      for (String dataString : data) {
        // Entries with any other tag are skipped. Tags '3' and '4' go through methods that clear
        // their set first.
        switch (dataString.charAt(0)) {
          case '1':
            result.setTitle(dataString.substring(1));
            break;
          case '0':
            result.setWebId(dataString.substring(1));
            break;
          case '2':
            result.setSyncState(dataString.substring(1));
            break;
          case '3':
            result.addRemovedContent(dataString.substring(1));
            break;
          case '4':
            result.addPendingRemoval(dataString.substring(1));
            break;
        }
      }
    }
    return result;
  }

  /**
   * Content ids are not part of the definition; persistBasket stores them separately.
   */
  private static Set<String> toIds(Basket details) {
    Set<String> result = new HashSet<String>();
    result.add("0" + details.getWebId());
    result.add("1" + details.getTitle());
    result.add("2" + details.getSyncState());
    result.add("3" + details.getRemovedContentIdsString());
    result.add("4" + details.getPendingRemovalsString());
    return result;
  }

  /**
   * Reads the counter and advances it, so ids run custom-1, custom-2 and so on. With no stored
   * counter, the first id is custom-1.
   */
  private String nextBasketId() {
    long idcount = getLong("custom_basket_next_id", 1);
    putLong("custom_basket_next_id", idcount + 1);
    return format("custom-%d", idcount);
  }

  /**
   * contentIds and newContentIds are stored together as one set under the local id, and loadBasket
   * splits them again using Ooi.isLocalId.
   */
  private void persistBasket(Basket details) {
    Set<String> ids = new HashSet<String>();
    ids.addAll(details.getContentIds());
    ids.addAll(details.getNewContentIds());
    basketRepo.storeFavoriteIds(details.getLocalId(), ids);
    if (details.hasPendingChanges()) {
      AsyncRunner.runBackground(new BasketSyncRunnable(this, details));
    }
  }

  private void removeDefinition(String listId) {
    String key = format("basket_definition_%s", listId);
    putStringSet(key, (Set<String>) null);
    basketRepo.deleteFavorites(listId);
  }

  /**
   * The new id goes onto the custom list before saving, so defaultAndCustomIds includes the
   * basket.
   */
  public String addBasket(Basket newDetails) {
    String localId = nextBasketId();
    Set<String> custom = customBasketIds();
    custom.add(localId);
    saveCustomIds(custom);
    newDetails.setLocalId(localId);
    return saveBasket(newDetails);
  }

  public String saveBasket(Basket newDetails) {
    String key = format("basket_definition_%s", newDetails.getLocalId());
    Set<String> ids = toIds(newDetails);
    putStringSet(key, ids);
    persistBasket(newDetails);
    return newDetails.getLocalId();
  }

  public Set<String> defaultAndCustomIds() {
    Set<String> result = customBasketIds();
    List<BasketType> defaults = BasketType.defaultBaskets();
    for (BasketType t : defaults) {
      result.add(t.getId());
    }
    return result;
  }

  public Basket getBasket(String id) {
    return loadBasket(id, true);
  }

  /**
   * Returns null only for a custom id with no stored definition. A default id without stored data
   * gets a generated definition. With withContent, each stored id goes to newContent when
   * Ooi.isLocalId accepts it, otherwise to content.
   */
  public Basket loadBasket(String id, boolean withContent) {
    String key = format("basket_definition_%s", id);
    Set<String> details = getStringSet(key, null);
    // if this is a known default basket type, and
    // no related data is available, then generate
    // data for a default basket
    if (details == null && !BasketType.isCustom(id)) {
      details = toIds(new Basket(id));
    }
    Basket basket = toBasket(id, details);
    if (withContent && basket != null) {
      for (String contentId : basketRepo.getFavoriteIds(id)) {
        if (Ooi.isLocalId(contentId)) {
          basket.addNewContent(contentId);
        } else {
          basket.addContentIdsString(contentId);
        }
      }
    }
    return basket;
  }

  public Set<String> customBasketIds() {
    return getStringSet("custom_basket_ids", new HashSet<String>());
  }

  /**
   * When basketId has no basket, a new custom basket is created under a fresh id rather than under
   * basketId. Always returns true.
   */
  public boolean addToBasket(String basketId, String tourId) {
    Basket details = getBasket(basketId);
    if (details == null) {
      details = new Basket();
      details.addContentId(tourId);
      addBasket(details);
    } else {
      details.addContentId(tourId);
      saveBasket(details);
    }
    return true;
  }

  /**
   * Returns whether the id was on the custom list. The definition and the content are removed even
   * for a default id.
   */
  public boolean deleteBasket(String id) {
    removeDefinition(id);
    Set<String> ids = customBasketIds();
    boolean removed = ids.remove(id);
    saveCustomIds(ids);
    return removed;
  }

  public boolean removeFromBasket(String id, String itemId) {
    Basket details = getBasket(id);
    boolean removed = details != null && details.removeContentId(itemId);
    if (removed) {
      saveBasket(details);
    }
    return removed;
  }

  /**
   * getBasket never returns null for a non-custom id, so the result is true for every default
   * basket.
   */
  public boolean clearBasket(String id) {
    boolean result = false;
    Basket details = getBasket(id);
    if (details != null) {
      details.commitContentIds();
      saveBasket(details);
      result = true;
    }
    return result;
  }
}
