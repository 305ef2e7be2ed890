/*
 * Loads the full details of a tour or point for the details tab activity and delivers them to its
 * fragments and UI. In the background step, the activity's CachePolicy chooses between cached
 * data, a web fetch, or both. The loaded object is then enriched with conditions, protected areas,
 * related objects, hut tours, weather, avalanche report, geo game and stage tours. Tagged
 * fragments that implement TourDetailListener receive the result inside loadTourDetails. The
 * completion step stores the result on the activity and updates the title, tabs, media, map filter
 * and tracking, or shows an error dialog when the result is null.
 */
package de.mirorix.activities;

import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.ApiCache;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.Services;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.TourDetailListener;
import de.mirorix.fragments.TourDetailTab;
import de.mirorix.framework.ActivityProgressTask;
import de.mirorix.framework.ResultCallback;
import de.mirorix.maps.ActivityLayerFilter;
import de.mirorix.maps.OoiItemFilter;
import de.mirorix.objects.AvalancheReport;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Pois;
import de.mirorix.objects.Region;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;
import de.mirorix.util.TextHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends ActivityProgressTask with raw types, so parameters and results travel as Object and are
 * cast in doInBackground and onPostExecute.
 */
class PopulateTourTemplateTask extends ActivityProgressTask {
  /**
   * The details activity whose API client, tabs and fragments this task reads and updates
   * throughout.
   */
  final DetailsTabActivity activity2;
  /**
   * Geo game id from the intent's "game_id" extra, read once in the constructor. While it is null,
   * geo game loading is skipped and media POIs are collected.
   */
  private String gameId;
  /**
   * Optional callback that is read only in onDetailsLoaded. It gets onResult with the details, or
   * onNoResult when loading failed.
   */
  ResultCallback<DetailedTourOrPoi> listener2;

  public PopulateTourTemplateTask(DetailsTabActivity activity, BaseActivity baseActivity) {
    super(baseActivity);
    activity2 = activity;
    gameId = activity.getIntent().getStringExtra("game_id");
  }


  /**
   * Asks the API for the full object by id and stores the returned copy through saveDetailedPoi
   * before returning it. A null or empty set gives null, which callers treat as a failed fetch.
   */
  private DetailedTourOrPoi fetchDetails(Ooi ooi) {
    Set<DetailedTourOrPoi> poiList;
    DetailedTourOrPoi detailData = null;

    if (ooi.is(OoiType.SKIRESORT)) {
      poiList = activity2.apiClient.getFullOois(ooi.getId());
    } else {
      poiList = activity2.apiClient.getFullOois(ooi.getId());
    }

    if (poiList != null && poiList.size() > 0) {
      // When the set holds several elements, the one taken is whichever the set's iterator yields
      // first.
      detailData = poiList.iterator().next();

      if (detailData != null) {
        DebugLog.debug(PopulateTourTemplateTask.this.getClass(),
            "PopulateTourTemplateTask: received detailData from web");
        activity2.apiClient.saveDetailedPoi(detailData);
      }

    }
    return detailData;
  }


  /**
   * Turns objects known only by id into fully loaded ones, ordered as in the input. Ids the client
   * does not return are dropped, and a null load gives an empty list, never null.
   */
  private ArrayList<TourOrPoi> sortTours(List<TourOrPoi> conditions) {
    // Maps each id to its input index, and for a duplicate id the last index wins: ids [a, b, a]
    // give a=2 and b=1, so b sorts before a.
    final Map<String, Integer> map = new HashMap<>();
    for (int i = 0; i < conditions.size(); i++) {
      map.put(conditions.get(i).getId(), i);
    }

    Set<DetailedTourOrPoi> userSet = activity2.apiClient.loadAdditionalObjects(map.keySet(), false);

    ArrayList<TourOrPoi> userList = new ArrayList<>();

    if (userSet != null) {
      userList.addAll(userSet);

      // Keep the order of the given list
      Collections.sort(userList, new Comparator() {
        @Override
        public int compare(Object o, Object o2) {
          return compareByIndex((TourOrPoi) o, (TourOrPoi) o2);
        }

        private int compareByIndex(TourOrPoi o1, TourOrPoi o2) {
          // Sorts by ascending input index, so input ids [c, a] that come back as {a, c} end up as
          // [c, a].
          return (map.get(o1.getId())).compareTo(map.get(o2.getId()));
        }
      });
    }

    return userList;
  }


  /**
   * Looks up descriptions for regions flagged as protected and keeps only the descriptions that
   * are themselves flagged protected. A null lookup yields an empty list, never null.
   */
  private ArrayList<RegionDescription> filterProtectedRegions(List<Region> regions) {
    List<String> protectedAreaIdList = new ArrayList<>();

    for (Region region : regions) {
      if (region.isProtectedArea()) {
        protectedAreaIdList.add(region.getId());
      }
    }

    ArrayList<RegionDescription> protectedAreaList =
        ApiCache.getInstance(activity2)
            .loadRegionDescriptions(protectedAreaIdList);

    if (protectedAreaList != null) {
      // An explicit iterator allows removal while walking the list; removing through the list
      // inside a for-each loop would throw ConcurrentModificationException.
      Iterator<RegionDescription> iter = protectedAreaList.iterator();
      while (iter.hasNext()) {
        RegionDescription region = iter.next();

        if (!region.isProtectedArea()) {
          iter.remove();
        }
      }

    } else {
      protectedAreaList = new ArrayList<>();
    }
    return protectedAreaList;
  }


  /**
   * Loads the tour's POIs by id and returns those with audio or video. Returns null when the tour
   * or its POI list is null, and an empty set when none qualify or the load returns null.
   */
  private Set<TourOrPoi> collectMediaPois(DetailedTourOrPoi tour) {
    Set<TourOrPoi> mmPoiSet = null;

    if (tour != null) {
      Pois pois = tour.getPois();

      if (pois != null) {
        ArrayList<String> poiList = new ArrayList<>(pois.getPoiIds());
        Set<DetailedTourOrPoi> pois_mm =
            activity2.apiClient.loadAdditionalObjects(poiList, true);

        mmPoiSet = new HashSet<>();

        if (pois_mm != null) {
          for (DetailedTourOrPoi poi : pois_mm) {
            if (poi.getAudio() != null || poi.getVideo() != null)
              mmPoiSet.add(poi);
          }
        }
      }
    }
    return mmPoiSet;
  }


  /**
   * Removes the images tab when there are no gallery images and the elevation-profile tab when
   * there is no profile, then selects the start tab again. If both have content, nothing changes.
   */
  private void createProgressDialog() {
    List<String> emtpyFragments = new ArrayList<>();

    if (!activity2.details.hasGalleryImages()) {
      emtpyFragments.add(TourDetailTab.IMAGES.name());
    }
    if (activity2.details.getElevationProfile() == null) {
      emtpyFragments.add(TourDetailTab.ELEVATIONPROFILE.name());
    }
    if (!emtpyFragments.isEmpty()) {
      activity2.removeTabs(emtpyFragments
          .toArray(new String[emtpyFragments.size()]));
      activity2.selectStartTab();
    }
  }


  private void loadProtectedAreas(DetailedTourOrPoi detailData) {
    if (detailData != null && detailData.hasRegions()) {

      detailData.setProtectedAreas(filterProtectedRegions(detailData.getRegions()));
    }
  }


  /**
   * Resolves the condition entries into full objects in their listed order; objects without
   * condition ids are left unchanged.
   */
  private void loadConditions(final DetailedTourOrPoi detailData) {
    if (detailData != null && detailData.hasConditionIds()) {
      detailData.setConditions(sortTours(detailData.getConditionIds()));
    }
  }


  /**
   * Replaces a non-empty related-object list with its fully loaded version in the same order; a
   * null or empty list is left alone.
   */
  private void loadRelatedObjects(DetailedTourOrPoi detailData) {
    if (detailData != null) {
      if (detailData.getRelatedObjects() != null
          && detailData.getRelatedObjects().size() > 0) {
        detailData.setRelatedObjects(sortTours(detailData.getRelatedObjects()));
      }
    }
  }


  private void loadTourRecommendations(DetailedTourOrPoi detailData) {
    if (detailData != null) {
      if (detailData.getTourRecommendations() != null
          && detailData.getTourRecommendations().size() > 0) {
        detailData.setTourRecommendations(sortTours(detailData.getTourRecommendations()));
      }
    }
  }


  /**
   * Touches only objects whose mountain hut lists transit tours, and resolves those tours in their
   * listed order.
   */
  private void loadTransitTours(DetailedTourOrPoi detailData) {
    if (detailData != null) {
      if (detailData.getMountainHut() != null
          && detailData.getMountainHut().getTransitTours() != null
          && detailData.getMountainHut().getTransitTours().size() > 0) {
        detailData.getMountainHut().setTransitTours(sortTours(detailData.getMountainHut().getTransitTours()));
      }
    }
  }


  private void loadAccessTours(DetailedTourOrPoi detailData) {
    if (detailData != null) {

      if (detailData.getMountainHut() != null
          && detailData.getMountainHut().getAccessTours() != null
          && detailData.getMountainHut().getAccessTours().size() > 0) {

        detailData.getMountainHut().setAccessTours(sortTours(detailData.getMountainHut().getAccessTours()));
      }
    }
  }


  /**
   * Weather is set only when AppConfig2 enables it and the object has no local id; otherwise it
   * stays unset.
   */
  private void loadWeather(DetailedTourOrPoi detailData) {
    if (AppConfig2.isWeatherEnabled() && detailData != null && !detailData.hasLocalId()) {
      detailData.setWeather(ApiCache.getInstance(activity2).getWeatherForPoi(detailData));
    }
  }

  /**
   * Splits the avalanche regions value on commas into ids, so "r1,r2" gives two. The report is set
   * only when the cache returns a region list.
   */
  private void loadAvalancheReport(final DetailedTourOrPoi detailData) {
    if (AppConfig2.isAvalancheReportsEnabled() && detailData != null && detailData.getAvalancheRegions() != null) {
      final String[] avalancheIds = detailData.getAvalancheRegions().split(",");
      if (avalancheIds.length > 0) {
        final List<AvalancheReport.AvalancheRegion> avalancheRegions = ApiCache.getInstance(activity2)
            .loadAvalancheRegions(true, avalancheIds);
        if (avalancheRegions != null) {
          detailData.setAvalancheReport(avalancheRegions);
        }
      }
    }
  }

  /**
   * Runs only after the null check in loadTourDetails, so detailData is not checked here. Setting
   * the game id later changes which id is checked for offline saving and keeps the object out of
   * recently viewed.
   */
  private void loadGeoGame(final DetailedTourOrPoi detailData) {
    if (AppConfig2.isGeogamingEnabled() && gameId != null) {
      final GeoGame geoGame = ApiCache.getInstance(activity2).getGeoGame(gameId);
      if (geoGame != null) {
        detailData.setGeoGameId(gameId);
        detailData.setGeoGame(geoGame);
      }
    }
  }

  /**
   * A stage tour has its stage list resolved in order. A stage part instead gets a one-item stage
   * list holding its parent, which sortTours loads in full.
   */
  private void loadStageTours(DetailedTourOrPoi detailData) {
    if (detailData != null) {
      if (detailData.isStageTour() && detailData.getStageTours() != null
          && detailData.getStageTours().size() > 0) {
        DebugLog.error(getClass(), "ADDITIONAL: STAGETOUR ");
        detailData.setStageTours(sortTours(detailData.getStageTours()));
        DebugLog.error(getClass(), "ADDITIONAL: STAGETOUR END ");
      } else {
        if (detailData.isStageTourPart() && detailData.getParentId() != null) {
          List<TourOrPoi> list = new ArrayList<>();
          // The placeholder carries only the parent id, which is all that sortTours needs to load
          // and place it.
          TourOrPoi extra = new TourOrPoi();
          extra.setId(detailData.getParentId());
          list.add(extra);
          detailData.setStageTours(sortTours(list));
        }
      }
    }
  }


  /**
   * @param params The first element is the object whose details are loaded.
   */
  protected DetailedTourOrPoi loadTourDetails(final Ooi... params) {
    // Planned tours and tracks come only from local stores, while other objects go through the
    // CachePolicy. Every object that is loaded is then enriched, flagged for offline saving and
    // sent to the tagged fragments.
    DetailedTourOrPoi detailData;
    boolean hasLoaded = false;
    // Ids of entries saved offline, used at the end to set the saved-offline flag.
    Set<String> savedTours = activity2.apiClient.getOfflineEntryIds();
    // Callers must pass at least one object, and only the first one is used.
    final Ooi ooi = params[0];

    // This branch never calls fetchDetails: DetailedOoiStore is tried first, then the basket store
    // if the object has a local id.
    if (ooi.is(OoiType.PLANNED) || ooi.is(OoiType.TRACK)) {
      // Load detail data for planned tours and tracks.
      detailData = (DetailedTourOrPoi) DetailedOoiStore.loadDetailed(ooi);

      if (detailData == null && ooi.hasLocalId()) {
        detailData = BasketHelper.getBasketStore(activity2).getDetailedPoi(ooi.getId());
      }

    } else {

      CachePolicy policy = activity2.getUpdatePolicy();

      // With FORCE no cached copy is read, so a failed fetch leaves nothing to show.
      if (policy == CachePolicy.FORCE) {
        detailData = null;
      } else {
        // Load detail data from InternalStorage.
        detailData = activity2.apiClient
            .getCachedPoi(ooi.getId());
      }

      // hasLoaded records a successful fetch inside the switch; without it, the fallback below
      // handles a cache miss or starts a background refresh.
      switch (policy) {
        case NONE:
          break;
        case FORCE:
          DebugLog.info(PopulateTourTemplateTask.this.getClass(),
              "Cache version out of date. Update policy is " + policy.name());

          detailData = fetchDetails(ooi);
          if (detailData != null) {
            hasLoaded = true;
          }
          break;
        case STRICT:
          // STRICT fetches again when the copy is missing or more than an hour old, comparing
          // milliseconds. A copy extracted 90 minutes ago is refetched, while a 30-minute-old copy
          // is kept.
          if (detailData == null
              || System.currentTimeMillis() - detailData.getExtractionTime() > DateUtils.HOUR_IN_MILLIS) {
            DebugLog.info(PopulateTourTemplateTask.this.getClass(),
                "Cache version out of date. Update policy is " + policy.name());

            // Keep the cached version if the update fails.
            DetailedTourOrPoi fetched = fetchDetails(ooi);
            if (fetched != null) {
              detailData = fetched;
              hasLoaded = true;
            }
          }
          break;
        case MODERATE:
          // MODERATE uses one week instead, so a copy that is three days old is kept.
          if (detailData == null
              || System.currentTimeMillis() - detailData.getExtractionTime() > DateUtils.WEEK_IN_MILLIS) {
            DebugLog.info(PopulateTourTemplateTask.this.getClass(),
                "Cache version out of date. Update policy is " + policy.name());

            // Keep the cached version if the update fails.
            DetailedTourOrPoi fetched = fetchDetails(ooi);
            if (fetched != null) {
              detailData = fetched;
              hasLoaded = true;
            }
          }
          break;
        default:
          break;
      }

      // Reached after NONE, after a failed fetch, or with a fresh copy. A missing copy is fetched
      // now, and a present one is kept and refreshed in the background when online. For example,
      // STRICT with a fresh copy still starts a refresh, and a failed FORCE fetch is tried once
      // more here.
      if (!hasLoaded) {
        if (detailData == null) {
          detailData = fetchDetails(ooi);
          if (detailData != null) {
            DebugLog.debug(PopulateTourTemplateTask.this.getClass(),
                "PopulateTourTemplateTask: received detailData from web");
          }
        } else if (NetworkUtils.isConnectedOrConnecting()) {
          DebugLog
              .debug(
                  PopulateTourTemplateTask.this.getClass(),
                  "PopulateTourTemplateTask: received detailData from InternalStorage, updateThread started.");

          // Update data in separate thread.
          com.drasator.common.AsyncRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
              fetchDetails(ooi);
            }
          });
        }
      }
    }

    if (detailData != null) {

      // Media POIs are collected only when an audio or video guide is configured and there is no
      // game id, and the location service is bound only when at least one such POI exists.
      if (AppConfig2.isAudioguideIncluded() || AppConfig2.isVideoguideIncluded()) {
        if (gameId == null) {
          DebugLog.error(getClass(), "Getting mmPois");
          Set<TourOrPoi> pois = collectMediaPois(detailData);

          if (pois != null && pois.size() > 0) {
            activity2.bindLocationService(pois);
          }
        }
      }
      loadConditions(detailData);
      loadProtectedAreas(detailData);
      loadRelatedObjects(detailData);
      loadTourRecommendations(detailData);
      loadTransitTours(detailData);
      loadAccessTours(detailData);
      loadWeather(detailData);
      loadAvalancheReport(detailData);
      loadGeoGame(detailData);
      loadStageTours(detailData);


      // Relies on loadGeoGame having run: with a geo game id, the game id rather than the object
      // id is looked up among offline entries.
      if (detailData.getGeoGameId() != null) {
        detailData.setSavedOffline(savedTours.contains(detailData.getGeoGameId()));
      } else {
        detailData.setSavedOffline(savedTours.contains(detailData.getId()));
      }
    }

    // Fragments are notified even when detailData is null, so each listener receives null when
    // loading failed.
    Set<String> tags = activity2.getTags();

    // Notify fragments
    DebugLog.debug(getClass(), "Trying to invoke onNewDetailedDataAsync for " + tags.size()
        + " fragments.");

    for (String tag : tags) {
      Fragment fragment = activity2.findFragmentByTag(tag);
      if (fragment != null && fragment instanceof TourDetailListener) {
        DebugLog.debug(getClass(), "onNewDetailedDataAsync called for Fragment with tag " + tag);
        ((TourDetailListener) fragment).onDetailReady(detailData);
      } else {
        DebugLog.debug(getClass(), "onNewDetailedDataAsync NOT called for Fragment with tag "
            + tag);
      }
    }

    // Geo game objects are not added to the recently viewed list.
    if (detailData != null && detailData.getGeoGameId() == null) {
      Services.getSearchPreferences().addRecentViewedObjectId(detailData.getId());
    }

    return detailData;
  }

  @Override
  protected void onPrepare() {
    getActivity().finish();
  }

  /**
   * Only a listener set before completion is called, since it is read only in onDetailsLoaded.
   */
  public void setListener(ResultCallback<DetailedTourOrPoi> listener) {
    listener2 = listener;
  }

  /**
   * On success it stores the details, informs the listener and updates the UI. On null it calls
   * onNoResult and shows a connection error dialog.
   */
  protected void onDetailsLoaded(DetailedTourOrPoi detailData) {
    // Calls the superclass's onPostExecute directly, because this class's own override routes back
    // to this method.
    super.onPostExecute(detailData);

    if (detailData != null) {
      // Set detail data
      activity2.details = detailData;
      if (listener2 != null) {
        listener2.onResult(detailData);
      }

      String title = activity2.getToolbarTitleText();
      // The title is replaced only when it is blank or still equals the app name, so a title that
      // was already set stays.
      if ((!TextHelper.isNotBlank(title) || (title.equals(activity2.getString(R.string.app_name))))) {
        activity2.setToolbarTitle((CharSequence) activity2.details.getTitle());
      }
      // Tab removal runs only while the activity is resumed; otherwise it is skipped for this
      // load.
      if (activity2.isActivityResumed()) {
        createProgressDialog();
      } else {
        DebugLog.debug(getClass(), "activity is not resumed");
      }

      // The media player is set up only when a guide kind is enabled and the details carry that
      // medium.
      if ((AppConfig2.isAudioguideIncluded() && activity2.details.getAudio() != null) || (AppConfig2.isVideoguideIncluded() && activity2.details.getVideo() != null)) {
        activity2.initMediaPlayer();
      }

      activity2.supportInvalidateOptionsMenu();

      // Without a QR code scan, filter the map for this item.
      if (!getActivity().getIntent().hasExtra("qrCodeContent")) {
        BaseMapFragment map = activity2.getMapFragment();
        if (map != null) {
          map.setLayerInitializer(new OoiItemFilter(activity2.details));
        }
      } else {
        // QR code scan: track it and filter the map unless the scanned content names a known activity.
        AspectTracker.getInstance().trackAspect(
            activity2.details.isTour() ? AspectX.QRCODE_TOUR : AspectX.QRCODE_POI, activity2.details);
        ActivityLayerFilter activityFilter = new ActivityLayerFilter(getActivity().getIntent().getStringExtra("qrCodeContent"));
        if (!activityFilter.isActivityKnown()) {
          BaseMapFragment map = activity2.getMapFragment();
          if (map != null) {
            map.setLayerInitializer(new OoiItemFilter(activity2.details));
          }
        }
      }

      activity2.notifyDetailsFragment();

      activity2.promptOfflineSave();

      // Every successful load is tracked as a detail view, in addition to any QR code tracking
      // above.
      AspectTracker.getInstance().trackAspect(AspectX.DETAIL, activity2.details);
    } else {
      if (listener2 != null) {
        listener2.onNoResult();
      }

      activity2.showNegativeDialog(R.string.Verbindungsfehler, R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_);
    }
  }

  /**
   * The runtime array must be an Ooi array for the cast to succeed; only its first element is
   * used.
   */
  @Override
  protected Object doInBackground(Object[] params) {
    return loadTourDetails((Ooi[]) params);
  }

  /**
   * Casts the raw result and hands it to onDetailsLoaded, which does all the completion work.
   */
  @Override
  protected void onPostExecute(Object o) {
    onDetailsLoaded((DetailedTourOrPoi) o);
  }
}
