/*
 * Talks to the community server about the user's tours, kept as the MYTOURS basket. createTour,
 * updateTour and replaceTour send a tour as JSON built by PoiJsonWriter, and fetchTour reads one
 * back; all four decode the answer through parseTour. listTours, fetchRemoteIds, removeUnlisted
 * and saveTours let a TourSyncAdapter fetch changed tours, drop stored ids the server no longer
 * lists and save the details. Unlike request() in BaseSync, sendRequest does not check credentials
 * before executing.
 */
package de.mirorix.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.mirorix.api.ApiCache;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.application.Services;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedWebTourOrPoi;
import de.mirorix.objects.IdList;
import de.mirorix.objects.Images.Image;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TourSync extends BaseSync {
  private ApiCache apiCache;

  public TourSync(Context context) {
    super(context);
    apiCache = ApiCache.getInstance(context);
  }

  /**
   * Returns null for an empty or invalid reply, for a body without id, or for malformed JSON,
   * which is only printed. A failed status throws from sendRequest.
   */
  private DetailedTourOrPoi parseTour(ApiRequest request) throws SyncFailedException {
    ApiResponse response = sendRequest(request);
    DetailedTourOrPoi result = null;
    if (response != null && response.hasValidJson()) {
      Gson gson = new GsonBuilder().create();
      try {
        DetailedWebTourOrPoi data = gson.fromJson(response.getJsonString(),
            DetailedWebTourOrPoi.class);
        if (data != null && data.getId() != null) {
          result = data.transform();
        }
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  private ApiResponse sendRequest(ApiRequest request) throws SyncFailedException {
    ApiResponse response = client().execute(request);
    if (!response.isSuccess()) {
      throw new SyncFailedException(response.getStatusMessage());
    }
    return response;
  }

  private JSONObject toJson(DetailedTourOrPoi tour) {
    return PoiJsonWriter.toJsonWithImages(tour);
  }

  private JSONObject toJsonWithImage(DetailedTourOrPoi tour, Image toInsert,
      String imageNoteText) {
    return PoiJsonWriter.toJsonWithImage(tour, toInsert, imageNoteText);
  }

  private JSONObject toJsonBasic(DetailedTourOrPoi tour) {
    return PoiJsonWriter.toJson(tour);
  }

  private IdList fetchLocalIds() throws SyncFailedException {
    String count = apiCache.getLastModified(basketType());
    ApiRequest request = ApiRequest.get(client().toursModifiedSinceUrl(count));
    return request(IdList.class, request);
  }

  @Override
  protected BasketType basketType() {
    return BasketType.MYTOURS;
  }

  /**
   * Creates the tour with a PUT of the basic JSON and returns the tour parsed from the answer, or
   * null.
   */
  public DetailedTourOrPoi createTour(DetailedTourOrPoi data) throws SyncFailedException {
    ApiRequest request = ApiRequest.put(client().tourUrl(), toJsonBasic(data));
    return parseTour(request);
  }

  public DetailedTourOrPoi updateTour(DetailedTourOrPoi data, Image toInsert, String imageNoteText)
      throws SyncFailedException {
    ApiRequest request = ApiRequest.post(client().tourEditUrl(data.getId()), toJsonWithImage(data,
        toInsert, imageNoteText));
    return parseTour(request);
  }

  /**
   * Uses two requests: the edit URL gives the tour and the geometry URL gives its GeoJSON. The
   * GeoJSON is copied in only when the second parse succeeds, and a null first result skips the
   * second call.
   */
  public DetailedTourOrPoi fetchTour(String localTourId) throws SyncFailedException {
    ApiRequest txtRequest = ApiRequest.get(client().tourEditUrl(localTourId));
    DetailedTourOrPoi result = parseTour(txtRequest);
    if (result != null) {
      ApiRequest jsonRequest = ApiRequest.get(client().tourGeometryUrl(localTourId));
      DetailedTourOrPoi geo = parseTour(jsonRequest);
      if (geo != null) {
        result.setGeoJson(geo.getGeoJson());
      }
    }
    return result;
  }

  public DetailedTourOrPoi replaceTour(String localTourId, DetailedTourOrPoi data)
      throws SyncFailedException {
    ApiRequest request = ApiRequest.post(client().tourEditUrl(localTourId), toJson(data));
    return parseTour(request);
  }

  /**
   * Touches the basket whenever the id request answered, then loads the details of the changed ids
   * through ApiCache. Returns an empty list, never null, when cancelled or when nothing changed.
   */
  public List<DetailedTourOrPoi> listTours(TourSyncAdapter adapter) throws SyncFailedException {
    List<DetailedTourOrPoi> allDetails = new ArrayList<DetailedTourOrPoi>();
    IdList newIds = null;
    if (!adapter.isCancelled()) {
      newIds = fetchLocalIds();
    }
    if (newIds != null) {
      apiCache.touchBasket(basketType());
      if (newIds.hasIds() && !adapter.isCancelled()) {
        allDetails.addAll(apiCache.getVerboseOois(newIds.getIdList()));
      }
    }
    return allDetails;
  }

  public IdList fetchRemoteIds() throws SyncFailedException {
    ApiRequest request = ApiRequest.get(client().toursUrl());
    return request(IdList.class, request);
  }

  /**
   * Keeps only the stored ids that the remote list contains, writing back only when at least one
   * was dropped. For example, stored {a, b, c} with remote {a, c} stores {a, c}.
   */
  public void removeUnlisted(TourSyncAdapter adapter, IdList remoteIds) {
    if (remoteIds != null && !adapter.isCancelled()) {
      Set<String> currentIds = localIds();
      Set<String> removeIds = new HashSet<String>();
      for (String filecacheId : currentIds) {
        if (!remoteIds.contains(filecacheId)) {
          removeIds.add(filecacheId);
        }
      }
      if (!adapter.isCancelled()) {
        if (currentIds.removeAll(removeIds)) {
          storeIds(currentIds);
        }
      }
    }
  }

  public void saveTours(TourSyncAdapter adapter, List<DetailedTourOrPoi> allDetails) {
    if (allDetails != null && !adapter.isCancelled()) {
      for (DetailedTourOrPoi det : allDetails) {
        if (det != null && !adapter.isCancelled()) {
          apiCache.saveDetailedPoi(det);
        }
      }
    }
  }

  /**
   * Sends a DELETE to the tour's edit URL and returns whether it succeeded. Without credentials
   * nothing is sent and the result is false.
   */
  public boolean tourExists(String localTourId) {
    ApiRequest request = ApiRequest.delete(client().tourEditUrl(localTourId));
    boolean result = false;
    if (Services.getCommunityPreferences().hasCredentials()) {
      ApiResponse response = client().execute(request);
      result = response != null && response.isSuccess();
    }
    return result;
  }
}
