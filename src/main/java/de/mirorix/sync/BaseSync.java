/*
 * Base for the sync classes that talk to the community server about one basket type, which each
 * subclass names through basketType(). request() sends an ApiRequest through the CommunityUrls
 * client and decodes the JSON reply with Gson. storeIds() and localIds() replace and read the
 * favorite ids stored for that basket in TourDataManager. Without credentials in the community
 * preferences, request() and localIds() return null and storeIds() does nothing.
 */
package de.mirorix.sync;

import android.content.Context;

import com.google.gson.Gson;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.community.CommunityUrls;
import de.mirorix.objects.BasketType;

import java.io.SyncFailedException;
import java.util.Set;

public abstract class BaseSync {
  private CommunityUrls client;
  private TourDataManager basketRepo;
  
  public BaseSync(Context context) {
    super();
    client = new CommunityUrls(context);    
    basketRepo = TourDataManager.getInstance(context);
  }
  
  protected static String accountId() {
    return Services.getCommunityPreferences().getUserId();
  }
  
  protected abstract BasketType basketType();
  
  /**
   * A failed response throws SyncFailedException carrying the server's status message. A
   * successful reply without valid JSON returns null, and so does a call made without credentials.
   */
  protected <T> T request(Class<T> type, ApiRequest request) throws SyncFailedException {
    T result = null;
    if (Services.getCommunityPreferences().hasCredentials()) {
      ApiResponse response = client.execute(request);
      if (!response.isSuccess()) {
        throw new SyncFailedException(response.getStatusMessage());
      }
      if (response.hasValidJson()) {
        result = new Gson().fromJson(response.getJsonString(), type);
      }
    }
    return result;
  }
  
  protected void storeIds(Set<String> ids) {
    if (Services.getCommunityPreferences().hasCredentials()) {
      String basketName = basketType().getId();
      // The basket's old favorites are deleted before the new set is stored under the same basket
      // id.
      basketRepo.deleteFavorites(basketName);
      basketRepo.storeFavoriteIds(basketName, ids);
    }
  }

  protected CommunityUrls client() {
    return client;
  }

  protected Set<String> localIds() {
    Set<String> result = null;
    if (Services.getCommunityPreferences().hasCredentials()) {
      result = basketRepo.getFavoriteIds(basketType().getId());
    }
    return result;
  }
}
