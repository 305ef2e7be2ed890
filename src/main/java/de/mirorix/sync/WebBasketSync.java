/*
 * Two-way sync of baskets between the local BasketStore and the server API held in BasketSync.
 * pushLocalChanges walks the stored baskets and uploads new ones, sends modified ones and deletes
 * removed ones. pullWebChanges loads the server's baskets and merges each into the local basket
 * with the same web id, or adds it when none matches. It then deletes local custom baskets the
 * server no longer has. isCancelled() is checked before each store write, so a cancelled run stops
 * between baskets.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.application.Services;
import de.mirorix.objects.WebBasket;
import de.mirorix.util.DebugLog;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

public class WebBasketSync extends BaseSyncAdapter {
  private final BasketStore basketStore;
  private final BasketSync webBasketApi;

  public WebBasketSync(Context context, boolean isAutoSync) {
    super(context, isAutoSync);
    basketStore = new BasketStore(context);
    webBasketApi = new BasketSync(context);
  }

  /**
   * Matching is by web id, and a local basket without a web id never matches. A server basket is
   * therefore added unless some local basket already carries its id.
   */
  private void reconcileNew(List<Basket> localBaskets, List<WebBasket> webBaskets) {
    for (int i = 0; i < webBaskets.size(); i++) {
      if (isCancelled()) {
        break;
      }
      WebBasket webBasket = webBaskets.get(i);
      boolean added = true;

      for (Basket localBasket: localBaskets) {
        if (localBasket.hasWebId() && localBasket.getWebId().equals(webBasket.getId())) {
          if (isCancelled()) {
            added = false;
            break;
          }
          localBasket.applyWebBasket(webBasket);
          basketStore.updateSynchronized(localBasket);
          added = false;
          break;
        }
      }

      if (added && !isCancelled()) {
        DebugLog.info(getClass(), "adding basket " + webBasket.getTitle());
        basketStore.add(new Basket(webBasket));
      }
    }
  }

  /**
   * Only custom baskets are candidates; default baskets stay even when the server list lacks them.
   */
  private void removeStale(List<Basket> localBaskets, List<WebBasket> webBaskets) {
    for (int i = 0; i < localBaskets.size(); i++) {
      if (isCancelled()) {
        break;
      }
      Basket localBasket = localBaskets.get(i);
      if (localBasket.isCustom()) {
        boolean removed = true;
        for (WebBasket webBasket: webBaskets) {
          if (localBasket.hasWebId() && localBasket.getWebId().equals(webBasket.getId())) {
            removed = false;
            break;
          }
        }
        if (removed && !isCancelled()) { // local basket should be removed
          DebugLog.info(getClass(), "removing basket " + localBasket.getTitle());
          basketStore.delete(localBasket);
        }
      }
    }
  }

  @Override
  protected void pushLocalChanges() throws SyncFailedException {
    // Each basket takes the first branch that fits: pending upload (state "new" or no web id),
    // then needsSync, then deleted. A deleted basket without a web id is removed locally without a
    // server call.
    List<Basket> localBaskets = basketStore.getSynchronized();
    for (int i = 0; i < localBaskets.size() && !isCancelled(); i++) {
      Basket localBasket = localBaskets.get(i);
      if (localBasket.isPendingUpload()) {
        WebBasket newWebBasket = webBasketApi.findOrCreateBasket(localBasket.getTitle(), localBasket.getContentIds());
        if (newWebBasket != null && !isCancelled()) {
          localBasket.setWebId(newWebBasket.getId());
          basketStore.updateSynchronized(localBasket);
        }
      }
      else if (localBasket.needsSync()) {
        WebBasket webBasket = webBasketApi.syncBasket(localBasket);
        if (webBasket != null && !isCancelled()) {
          localBasket.setWebId(webBasket.getId());
          basketStore.updateSynchronized(localBasket);
        }
      }
      else if (localBasket.isDeleted()) {
        if (localBasket.hasWebId()) {
          webBasketApi.basketExists(localBasket.getWebId());
        }
        if (!isCancelled()) {
          basketStore.delete(localBasket);
        }
      }
    }
  }

  @Override
  protected void pullWebChanges() throws SyncFailedException {
    List<Basket> localBaskets = basketStore.getSynchronized();
    ArrayList<WebBasket> webBaskets = webBasketApi.loadBaskets();
    // Without credentials, or with a null server list, local baskets are neither merged nor
    // removed.
    if (Services.getCommunityPreferences().hasCredentials() && webBaskets != null && !isCancelled()) {
      reconcileNew(localBaskets, webBaskets);
      removeStale(localBaskets, webBaskets);
    }
  }
}
