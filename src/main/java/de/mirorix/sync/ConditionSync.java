/*
 * Syncs the user's conditions, kept as the MYCONDITIONS basket. syncConditions fetches the full id
 * list and stores it as the basket's ids. It then fetches the ids modified since the basket's
 * last-modified mark, loads their details through ApiCache and saves each one. Checks of
 * adapter.isCancelled() between steps end the run early, and nothing is stored without
 * credentials.
 */
package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiRequest;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.IdList;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

public class ConditionSync extends BaseSync {
  private ApiCache apiCache;

  public ConditionSync(Context context) {
    super(context);
    apiCache = ApiCache.getInstance(context);
  }

  /**
   * A null list does nothing and null entries are skipped. Every entry is saved in the current
   * language, where the detail pages read it.
   */
  private void storeDetails(List<DetailedTourOrPoi> allDetails) {
    if (allDetails != null) {
      for (DetailedTourOrPoi det : allDetails) {
        if (det != null) {
            apiCache.saveDetailedPoi(det);
        }
      }
    }
  }

  /**
   * Full list of the user's condition ids; null without credentials or valid JSON.
   */
  private IdList fetchRemoteIds() throws SyncFailedException {
    ApiRequest request = ApiRequest.get(client().userConditionsUrl());
    return request(IdList.class, request);
  }

  /**
   * Asks the server for the condition ids changed since the basket was last touched.
   */
  private IdList fetchLocalIds() throws SyncFailedException {
    String count = apiCache.getLastModified(basketType());
    return request(IdList.class, ApiRequest.get(client().userConditionsModifiedSinceUrl(count)));
  }

  /**
   * Touches the basket in ApiCache whenever the server answered, even with an empty list. Details
   * are loaded only when ids came back.
   */
  private List<DetailedTourOrPoi> fetchDetails() throws SyncFailedException {
    List<DetailedTourOrPoi> allDetails = new ArrayList<DetailedTourOrPoi>();
    IdList newIds = fetchLocalIds();
    if (newIds != null) {
      apiCache.touchBasket(basketType());
      if (newIds.hasIds()) {
        allDetails.addAll(apiCache.getVerboseOois(newIds.getIdList()));
      }
    }
    return allDetails;
  }

  @Override
  protected BasketType basketType() {
    return BasketType.MYCONDITIONS;
  }

  public void syncConditions(CommentSyncAdapter adapter) throws SyncFailedException {

    IdList ids = null;
    if (!adapter.isCancelled()) {
      ids = fetchRemoteIds();
    }
    if (Services.getCommunityPreferences().hasCredentials()) {
      if (ids != null && !adapter.isCancelled()) {
        // The full remote list replaces the stored basket ids before the details of changed
        // conditions are fetched.
        storeIds(ids.getStringSet());

        List<DetailedTourOrPoi> allDetails = null;
        if (!adapter.isCancelled()) {
          allDetails = fetchDetails();
        }

        storeDetails(allDetails);
      }
    }
  }
}
