/*
 * Prepares an offline copy of one tour or point of interest. loadOoi fetches its detailed data,
 * writes it as JSON into offline storage and collects its assets: child POI ids, image variants,
 * one audio or video URL, and map tiles around its position and route. loadChildPois then fetches
 * those children, collects their assets the same way and writes their JSON. The image and URL sets
 * are copied into worker queues only when downloadImages or downloadUrls is called, so those calls
 * see only what both loads collected before them.
 */
package de.mirorix.saveoffline;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import de.mirorix.api.ApiCache;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.api.RequestUtils;
import de.mirorix.application.AppConfig2;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.maps.MapSource;
import de.mirorix.maps.MapLayerManager;
import de.mirorix.maps.OoiItemFilter;
import de.mirorix.objects.Author;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.ElevationProfile;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.Images;
import de.mirorix.objects.Meta;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.Source;
import de.mirorix.util.DebugLog;
import de.mirorix.util.GeoUtils;
import de.mirorix.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The Class OoiOfflineJob.
 */
public class OoiOfflineJob extends OfflineDownloadJob {

    private Set<ImageUrlBuilder> images;
    /**
     * Holds raw media URLs. A URL collected from several OOIs is stored once.
     */
    private Set<String> urls;
    /**
     * Child POI ids gathered from tours. addChildPois fills it and loadChildPois consumes it.
     */
    private Set<String> poiIds;
    private ApiCache api;
    private com.google.gson.Gson gson;
    private final Ooi ooi;

    /**
     * the include maps.
     */
    private final boolean includeMaps;

    /**
     * Instantiates a new ooi offline job.
     *
     * @param context The context.
     */
    public OoiOfflineJob(Context context, Ooi ooi, boolean includeMaps) {
        // The OOI id doubles as the job name, and execute returns early when it is null.
        super(context, ooi.getId());

        this.ooi = ooi;
        this.includeMaps = includeMaps;

        this.images = new HashSet<ImageUrlBuilder>();
        this.urls = new HashSet<String>();

        this.poiIds = new HashSet<String>();

        this.api = ApiCache.getInstance(context);
        this.gson = new com.google.gson.Gson();
    }

    private void addImage(ImageUrlBuilder image) {
        images.add(image);
    }

    /**
     * Used for the main OOI and for every loaded child POI, so child assets land in the same sets.
     */
    private void collectAssets(DetailedTourOrPoi ooi) {
        addChildPois(ooi); // collect child POI ids
        collectImages(ooi); // collect image assets
        collectMedia(ooi); // collect audioguides & videos
        collectMapTiles(ooi); // collect map tiles
    }

    /**
     * Collect images to cache.
     *
     * @param ooi The OOI
     */
    private void collectImages(DetailedTourOrPoi ooi) {
        if (ooi.getIconName() != null) {
            addImage(new ImageUrlBuilder(ooi.getIconName()));
        }
        if (ooi.getFavicon() != null) {
            addImage(new ImageUrlBuilder(ImageType.SOURCE_ICON, ooi.getFavicon()));
        }
        if (ooi.getImageId() != null) {
            addImage(new ImageUrlBuilder(ImageType.THUMB_SQUARE, ooi.getImageId()));
        }
        // Ski resorts with an image also get the resort thumbnail and a fullscreen variant of it.
        if (ooi.getType() == OoiType.SKIRESORT && ooi.getImageId() != null) {
            addImage(new ImageUrlBuilder(ImageType.THUMB_SKI_RESORT, ooi.getImageId()));
            addImage(new ImageUrlBuilder(ImageType.FULLSCREEN, ooi.getImageId()));
        }
        // Tours add the elevation profile image as thumbnail and fullscreen when the profile has
        // an id.
        if (ooi.isTour()) {
            final ElevationProfile elevationData = ooi.getElevationProfile();

            if (elevationData != null) {
                final String profileImageId = elevationData.getId();

                if (profileImageId != null) {
                    addImage(new ImageUrlBuilder(ImageType.THUMB_ELEVATION, profileImageId));
                    addImage(new ImageUrlBuilder(ImageType.FULLSCREEN, profileImageId));
                }
            }
        }
        if (ooi.hasGalleryImages()) {
            for (Images.Image galleryImage : ooi.getGalleryImages()) {
                String imageId = galleryImage.getId();

                if (imageId != null) {
                    addImage(new ImageUrlBuilder(ImageType.THUMB_SQUARE_GALLERY, imageId));
                    addImage(new ImageUrlBuilder(ImageType.FULLSCREEN, imageId));
                }
            }
        }
        Meta meta = ooi.getMeta();
        if (meta != null) {
            Author author = meta.getAuthorFull();

            if (author != null && author.getProfileImageId() != null) {
                addImage(new ImageUrlBuilder(ImageType.THUMB_SQUARE, author.getProfileImageId()));
            }
            Source source = meta.getSource();

            // The source logo is kept only when the logo object reports isLogo and carries an id.
            if (source != null && source.getLogo() != null && source.getLogo().isLogo() && source.getLogo().getId() != null) {
                addImage(new ImageUrlBuilder(ImageType.SOURCE_LOGO, source.getLogo().getId()));
            }
        }
    }

    private void queueUrl(String url) {
        // Only a URL that can be encoded is queued, because the encoded form later becomes its
        // file name. The set stores the URL unencoded.
        if (encodeUrl(url) != null) {
            urls.add(url);
        }
    }

    /**
     * Percent-encodes the whole URL as UTF-8 and turns the '+' that URLEncoder uses for spaces
     * into %20. For example, "a b/c.mp3" becomes "a%20b%2Fc.mp3", so slashes are encoded and the
     * result is a single file name. Returns null only if UTF-8 is unsupported.
     */
    String encodeUrl(String url) {
        String urlEncoded = null;

        try {
            urlEncoded = URLEncoder.encode(url, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlEncoded;
    }

    private void collectMedia(DetailedTourOrPoi ooi) {
        String mediaUrl = null;

        // Audio takes precedence, and video is used only when no audio URL was taken, so at most
        // one media URL is queued per OOI.
        if (AppConfig2.isAudioguideIncluded()) {
            mediaUrl = ooi.getAudio();
        }
        if (mediaUrl == null && AppConfig2.isVideoguideIncluded()) {
            mediaUrl = ooi.getVideo();
        }
        if (mediaUrl != null) {
            queueUrl(mediaUrl);
        }
    }

    /**
     * Write POI JSON
     *
     * @param ooi The POI
     */
    final void writeJson(DetailedTourOrPoi ooi) {
        // Write failures are printed and not rethrown, so loadOoi still goes on to collect assets.
        OutputStreamWriter writer = null;
        try {
            // The file name comes from the OOI and the content language.
            // openOutputFile records the path in this job.
            writer = new OutputStreamWriter(openOutputFile(ooi.getFilename(AppConfig2.getSessionProvider().resolveLanguage())), "UTF-8");
            gson.toJson(ooi, writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(writer);
        }
    }

    /**
     * Collect map tiles to cache.
     *
     * @param ooi The OOI
     */
    private void collectMapTiles(DetailedTourOrPoi ooi) {
        OoiItemFilter ooiItem = new OoiItemFilter(ooi);
        // Map layers come from the filter applied to the map layer manager, with includeMaps
        // passed through to it.
        List<MapSource> layers = ooiItem.getItems(MapLayerManager.getInstance(), includeMaps);

        collectTilesAt(layers, ooi.getLatitude(), ooi.getLongitude());

        // Beyond the point itself, ski resorts add a box around their coordinates and tours add
        // the tiles around each point of their geometry.
        if (ooi.getType() == OoiType.SKIRESORT) {
            // Diagonals of the ski resort coordinates + margin
            collectTilesInBox(layers, ooi.getLatitude() + 0.03, ooi.getLongitude() - 0.04, ooi.getLongitude() + 0.04, ooi.getLatitude() - 0.03);
        } else if (ooi.isTour()) {
            for (Location point : GeoUtils.parseLocations(ooi.getGeometry())) {
                collectTilesAt(layers, point.getLatitude(), point.getLongitude());
            }
        }
    }

    @Override
    protected ContentValues createContentValues(String jobName, OfflineEntryManager entryManager, Set<TileKey> tiles, Set<String> fileNames) {
        return entryManager.createOoiEntryValues(jobName, tiles, fileNames);
    }

    protected void addChildPois(DetailedTourOrPoi ooi) {
        // Only tours with a POI list contribute child ids.
        if (ooi.isTour() && ooi.getPois() != null) {
            poiIds.addAll(ooi.getPois().getPoiIds());
        }
    }

    public void downloadImages(ProgressCallback<Void> worker) {
        // Takes a snapshot of the image set, so images collected afterwards are not downloaded by
        // this call.
        ImageDownloadTask queue = new ImageDownloadTask(this, new LinkedList<ImageUrlBuilder>(images));
        queue.execute(worker);
    }

    public void downloadUrls(ProgressCallback<Void> worker) {
        UrlDownloadTask queue = new UrlDownloadTask(this, new LinkedList<String>(urls));
        queue.execute(worker);
    }

    public DetailedTourOrPoi loadOoi() {
        DetailedTourOrPoi ooi = null;

        // Planned and track OOIs are read through DetailedOoiStore. Every other type with an id is
        // fetched from the API cache.
        if (!this.ooi.is(OoiType.PLANNED) && !this.ooi.is(OoiType.TRACK)) {
            if (this.ooi.getId() != null) {
                String id = this.ooi.getId();

                // With geogaming enabled, a geo game that has a related tour is replaced by that
                // tour. The tour's details are then downloaded under the geo game's id as the job
                // name.
                if (this.ooi.is(OoiType.GEOGAME) && AppConfig2.isGeogamingEnabled()) {
                    GeoGame geoGame = ApiCache.getInstance(context).getGeoGame(this.ooi.getId());

                    if (geoGame != null) {
                        String relatedTourId = geoGame.getRelatedTourId();

                        if (relatedTourId != null) {
                            DebugLog.debug(getClass(), "download related tour " + relatedTourId + " of geo game " + geoGame.getId());
                            id = relatedTourId;
                        }
                    }
                }

                Set<DetailedTourOrPoi> pois = api.getVerboseOois(id);

                // Only the first returned OOI is used, and it is saved to the API cache before its
                // assets are collected.
                if (pois != null && pois.size() > 0) {
                    ooi = pois.iterator().next();

                    if (ooi != null) {
                        api.saveDetailedPoi(ooi);
                    }
                }
            }
        } else {
            ooi = (DetailedTourOrPoi) DetailedOoiStore.loadDetailed(this.ooi);
        }

        if (ooi != null) {
            writeJson(ooi);
            collectAssets(ooi);
        }
        return ooi;
    }

    /**
     * Gets the image count.
     *
     * @return the image count
     */
    public int getImageCount() {
        return images.size();
    }

    /**
     * Gets the URL count.
     *
     * @return the URL count
     */
    public int getUrlCount() {
        return urls.size();
    }

    /**
     * Loads the child POIs and writes them to the offline storage.
     *
     * @return the loaded POIs, or null if loading failed
     */
    public Set<DetailedTourOrPoi> loadChildPois() {
        Set<DetailedTourOrPoi> children = new HashSet<DetailedTourOrPoi>();

        // With no child ids the result is an empty set, not null.
        if (!poiIds.isEmpty()) {
            // Ids are requested in chunks from RequestUtils.chunkIds. A chunk that returns null
            // aborts with null, which discards children already loaded and skips the cache save
            // and JSON writes.
            for (String ids : RequestUtils.chunkIds(poiIds)) {
                Set<DetailedTourOrPoi> loaded = api.getVerboseOois(ids);

                if (loaded == null) {
                    return null;
                }
                // collect the assets of each child
                for (DetailedTourOrPoi poi : loaded) {
                    collectAssets(poi);
                }
                children.addAll(loaded);
            }
            // Children are saved to the API cache, and their JSON is written by a PoiWriteTask run
            // through executeSilently.
            api.saveAllDetailedPois(children);

            new PoiWriteTask(this, new LinkedList<DetailedTourOrPoi>(children)).executeSilently();
        }
        return children;
    }
}
