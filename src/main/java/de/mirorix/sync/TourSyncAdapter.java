/*
 * Synchronizes the user's own tours between the my-tours content provider, the locally stored
 * detailed tours and the server through TourSync. Pushing walks each provider row: tours awaiting
 * upload are created on the server, changed ones are replaced and deleted ones are removed. Each
 * server answer then goes through syncTour, which adopts a new web id, updates baskets and offline
 * entries, uploads local images and drops the row once done. Pulling fetches the server id list,
 * removes tours missing from it, then merges and saves the listed server tours. Most steps check
 * isCancelled so that a cancel stops work between calls.
 */
package de.mirorix.sync;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketStore;
import de.mirorix.api.DetailedOoiStore;
import de.mirorix.api.LegacyDataMigrator;
import de.mirorix.api.TourDataManager;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.Services;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FileUtils;
import de.mirorix.util.TextHelper;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Id;
import de.mirorix.objects.IdList;
import de.mirorix.objects.Images;
import de.mirorix.objects.Images.Image;
import de.mirorix.objects.OoiType;
import de.mirorix.saveoffline.OfflineEntryManager;

import java.io.File;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TourSyncAdapter extends BaseSyncAdapter {
    private final TourProvider tourProvider;
    private final TourSync webHelper;
    /**
     * Holds favorite id sets per basket. replaceTourIdInBaskets declares a local BasketStore under
     * the same name, so it reaches this field as this.basketStore.
     */
    private final TourDataManager basketStore;
    private final Context context;
    
    public TourSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        tourProvider = new TourProvider(context);
        webHelper = new TourSync(context);
        basketStore = TourDataManager.getInstance(context);
        this.context = context;
    }

    /**
     * Reuses a single cache file and deletes any earlier copy first. Uploads must therefore run
     * one at a time, and each call overwrites the last image.
     */
    private File copyToTempFile(Uri uri) {
        File outFile = new File(AppDirectories.getCacheDirectory(getContext()), "imageUpload.png");
        if (outFile.exists()) {
            outFile.delete();
        }
        
        // copy the image into the temp file
        BitmapEncoder.saveImage(getContext(), uri, outFile);
        
        return outFile;
    }
    
    /**
     * Uploads local images one at a time. After each accepted upload, the stored tour becomes the
     * server's images followed by the local images not yet sent, so anything left behind stays
     * stored locally for a later run. With three local images and a cancel after the first, the
     * saved tour holds the server images plus images two and three.
     */
    private void uploadLocalImages(DetailedTourOrPoi tour) throws SyncFailedException {
        ArrayList<Image> webImages = tour.getImages();
        ArrayList<Image> localImages = tour.getLocalImages();
        for (int i = 0; i < localImages.size(); i++) {
            if (isCancelled()) {
                break;
            }
            Image image = localImages.get(i);
            
            Uri originalUri = Uri.parse(image.getId());
            
            File tempFile = copyToTempFile(originalUri);
            if (tempFile != null && !isCancelled()) {
                String tempUri = Uri.fromFile(tempFile).toString(); 
                // A null answer leaves this image local, and the loop moves on with the unchanged
                // tour.
                DetailedTourOrPoi updated = webHelper.updateTour(tour, image, tempUri);
                
                if (updated != null && !isCancelled()) {
                    // Adds the new server images to the original tour's web list and loads their
                    // variants into the image cache.
                    addImages(webImages, updated);
                    Images allImages = new Images();
                    allImages.addAll(updated.getImages());
                    
                    // re-add remaining local images
                    for (int j = i + 1; j < localImages.size(); j++) {
                        allImages.add(localImages.get(j));
                    }
                    updated.setImages(allImages);
                    // Keeps the previous title image when the server reports none.
                    if (!TextHelper.isNotBlank(updated.getImageId())) {
                        updated.setImageid(tour.getImageId());
                    }
                    updated.setType(OoiType.TOUR);
                    DetailedOoiStore.saveDetailed(updated);
                    
                    DebugLog.debug(getClass(), "ImageSync: tempUri=" + tempUri
                            + ", originalUri=" + originalUri.toString()
                            + ", lastPathSegment=" + originalUri.getLastPathSegment());
                    
                    // The device copy is removed from the image cache only after it was placed in
                    // the gallery.
                    if (LegacyDataMigrator.syncImageToGallery(getContext(), originalUri)) {
                        BitmapEncoder.deleteCachedImage(originalUri);
                    }
                    // Later uploads build on the server's latest version of the tour.
                    tour = updated;
                }
            }
        }
    }
    
    /**
     * Applies the server's answer for one pushed tour. A null answer, or a cancel, skips
     * everything and leaves the provider row as it was.
     */
    private void syncTour(DetailedTourOrPoi tour, DetailedTourOrPoi local, TourItem item) throws SyncFailedException {
        // apply id changes if not yet synced
        if (tour != null && !isCancelled()) {
            // Read before the web id is set, so it still tells whether the tour was on the server
            // before this push.
            boolean hasWebId = item.hasWebId();
            if (!hasWebId) {
                DebugLog.debug(getClass(), "apply new web id " + tour.getId());
                String localId = item.getLocalId();
                String webId = tour.getId();
                
                // On first creation, the server id replaces the local id in the provider row,
                // detailed store, baskets and offline entries. It is also remembered as the last
                // new tour, and pullWebChanges adds that id to the server list so the tour is not
                // removed while the list lacks it.
                item.setWebId(webId);
                tourProvider.update(item);
                // delete old detailed entry
                DetailedOoiStore.deleteDetailed(localId);
                // replace tour id in any baskets
                replaceTourIdInBaskets(localId, webId);
                // replace id in possibly available offline data entry
                renameOfflineEntry(localId, webId);
                
                Services.getCommunityPreferences().rememberNewTour(webId);
            }
            
            boolean updateMode = hasWebId;
            // Local images are merged into the server tour before saving, so they are not lost
            // while they still await upload.
            boolean hasLocalImages = mergeImages(local, tour);
            tour.setType(OoiType.TOUR);
            
            DetailedOoiStore.saveDetailed(tour);
            
            // in individual baskets remove synchronized routes and tracks, add to my tours
            basketStore.removeFavorite(tour, BasketType.MYROUTES.getId());
            basketStore.removeFavorite(tour, BasketType.MYTRACKS.getId());
            basketStore.addFavorite(tour, BasketType.MYTOURS.getId());
            
            // broadcast changed webId for affected tours
            if (!updateMode) {
                Bundle extras = new Bundle();
                // The item's local id is unchanged, since only its web id was set, so this still
                // names the old id.
                extras.putString("old_id", item.getLocalId());
                extras.putString("id", tour.getId());
                broadcast("de.mirorix.intent.action.TOUR_ID_CHANGED", extras);
            }
            
            // once the web elevation image is cached, delete the cached image of the local profile
            if (tour.getElevationProfile() != null
                    && isImageCached(ImageType.THUMB_ELEVATION, tour.getElevationProfile().getId())) {
                // The local profile image is deleted only when its id is a file URI.
                String elevationImageUri = null;
                if (local.getElevationProfile() != null) {
                    elevationImageUri = local.getElevationProfile().getId();
                }
                if (FileUtils.isFileUri(elevationImageUri)) {
                    BitmapEncoder.deleteCachedImage(Uri.parse(elevationImageUri));
                }
            }
            
            if (hasLocalImages) {
                DebugLog.debug(getClass(), "local images to upload - set modified");
                
                // The row is set to "modified" before the upload starts.
                tourProvider.markModified(item);
                
                uploadLocalImages(tour);
            }
            
            // The provider row is deleted only when the tour holds no local images and the run is
            // not cancelled. Otherwise it stays for a later push.
            if (!tour.hasLocalImages() && !isCancelled()) {
                DebugLog.debug(getClass(), "synchronization completed - delete tour from content provider");
                tourProvider.delete(item);
            }
        }
    }
    
    /**
     * The local BasketStore only lists the baskets; favorites are read and written through the
     * TourDataManager field. A basket changes only when it held oldId: {"x", "old"} becomes {"x",
     * "new"}.
     */
    private void replaceTourIdInBaskets(String oldId, String newId) {
        BasketStore basketStore = new BasketStore(context);
        for (BasketEntry key : basketStore.getAllBaskets()) {
            Set<String> ids = this.basketStore.getFavoriteIds(key.getBasketId());
            if (ids != null) {
                if (ids.remove(oldId)) {
                    ids.add(newId);
                    this.basketStore.storeFavoriteIds(key.getBasketId(), ids);
                }
            }
        }
    }
    
    /**
     * Skips null, duplicate and blank-id images. isImageCached is called for its loading side
     * effect, and the square thumbnail is loaded only for the tour's title image. A cancel stops
     * further images from being added.
     */
    private void addImages(ArrayList<Image> imageSet, DetailedTourOrPoi tour) {
        for (Image image : tour.getImages()) {
            if (image != null && !imageSet.contains(image) && TextHelper.isNotBlank(image.getId())) {
                // eager loading of the image variants
                if (image.getId().equals(tour.getImageId())) {
                    isImageCached(ImageType.THUMB_SQUARE, image.getId());
                }
                isImageCached(ImageType.THUMB_SQUARE_GALLERY, image.getId());
                isImageCached(ImageType.FULLSCREEN, image.getId());
                if (!isCancelled()) {
                    imageSet.add(image);
                }
            }
        }
    }
   
    /**
     * Checks only the rows passed in, and rows still awaiting upload are skipped. An empty server
     * list removes every other row. The detailed tour is deleted only when the provider actually
     * removed the row.
     */
    private void removeDeletedTours(List<TourItem> local, IdList server) {
        // remove local tours that got deleted from server
        for (int i = 0; i < local.size(); i++) {
            if (isCancelled()) {
                break;
            }
            TourItem item = local.get(i);
            if (item.isPendingUpload()) {
                // tour is locally but not yet on the server
                // skip this one - otherwise it would be deleted.
                continue;
            }
            boolean found = false;
            if (server.hasIds()) {
                for (Id id : server.getIds()) {
                    if (item.matchesWebId(id.getId())) {
                        // found in server list of favorites
                        found = true;
                        break;
                    }
                }
            }
            if (!found && !isCancelled()) {
                DebugLog.info(getClass(), "removing tour " + item.getWebId());
                if (tourProvider.delete(item)) {
                    DetailedOoiStore.deleteDetailed(item.getWebId());
                }
            }
        }
    }
    
    /**
     * For each server tour, only the first local row with the same web id is handled. If that row
     * needs sync and its stored tour still has local images, the images are merged into the server
     * tour and the row stays unsynchronized so they are uploaded later. Otherwise the row is
     * marked synchronized. In both cases the server tour, with any merged images, is saved.
     */
    private void mergeWebTours(List<TourItem> tours, List<DetailedTourOrPoi> webTours) {
        for (DetailedTourOrPoi webTour : webTours) {
            for (TourItem tour : tours) {
                if (tour.matchesWebId(webTour.getId()) && !isCancelled()) {
                    boolean performSync = true;
                    if (tour.needsSync()) {
                        // keep local images
                        DetailedTourOrPoi localTour = (DetailedTourOrPoi) DetailedOoiStore.loadDetailedCurrent(tour.getEffectiveId());
                        if (localTour != null) {
                            if (localTour.hasLocalImages()) {
                                mergeImages(localTour, webTour);
                                performSync = false;
                            }
                        }
                    }
                    if (!isCancelled()) {
                        webTour.setType(OoiType.TOUR);
                        DetailedOoiStore.saveDetailed(webTour);
                    
                        if (performSync) {
                            tourProvider.markSynchronized(tour);
                        }
                    }
                    break;
                }
            }
        }
    }
 
    /**
     * Loads the bitmap for the given variant and reports whether one was obtained. When cancelled,
     * nothing is loaded and false is returned.
     */
    private boolean isImageCached(ImageType imageType, String imageId) {
        boolean cached = false;
        if (!isCancelled()) {
            ImageUrlBuilder urlBuilder = new ImageUrlBuilder(imageType, imageId);
            cached = ImageHelper.loadBitmap(urlBuilder.getUrl()) != null;
        }
        return cached;
    }
    
    /**
     * Puts the server images first and the local ones after them, and takes the local title image
     * when the server has none. Returns whether the local tour had local images; when it had none,
     * the server tour is left unchanged.
     */
    private boolean mergeImages(DetailedTourOrPoi localTour, DetailedTourOrPoi webTour) {
        boolean hasLocalImages = localTour.hasLocalImages();
        if (hasLocalImages) {
            Images allImages = new Images();
            allImages.addAll(webTour.getImages());
            allImages.addAll(localTour.getLocalImages());
            webTour.setImages(allImages);
            
            if (!TextHelper.isNotBlank(webTour.getImageId())) {
                webTour.setImageid(localTour.getImageId());
            }
        }
        
        return hasLocalImages;
    }
    
    private void renameOfflineEntry(String oldId, String newId) {
        OfflineEntryManager offline = new OfflineEntryManager(context);
        // The manager stays open only for the lookup and the rename. An id not among the offline
        // entries is left alone.
        offline.open();
        if (offline.getOoiEntryIds().contains(oldId)) {
            offline.renameEntry(oldId, newId);
        }
        offline.close();
    }

    @Override
    protected void pushLocalChanges() throws SyncFailedException {
        // All rows, whatever their state.
        List<TourItem> local = tourProvider.getAll();
        for (int i = 0; i < local.size(); i++) {
            if (isCancelled()) {
                break;
            }
            TourItem item = local.get(i);
            
            if (item.isPendingUpload()){
                DetailedTourOrPoi detailed = (DetailedTourOrPoi) DetailedOoiStore.loadDetailedCurrent(item.getEffectiveId());
                if (detailed != null) {
                    // Tours without a title or GeoJSON are not sent, and their row stays for a
                    // later run. A row whose detailed tour is gone is deleted.
                    if (detailed.hasTitle() && detailed.hasGeoJson() && !isCancelled()) {
                        DetailedTourOrPoi webTour = webHelper.createTour(detailed);
                        syncTour(webTour, detailed, item);
                    }
                } else {
                    tourProvider.delete(item);
                }
            } else if (item.needsSync()) {
                DetailedTourOrPoi detailed = (DetailedTourOrPoi) DetailedOoiStore.loadDetailedCurrent(item.getEffectiveId());
                if (detailed != null) {
                    if (detailed.hasTitle() && detailed.hasGeoJson() && !isCancelled()) {
                        // A changed tour is replaced on the server by its web id, and the answer
                        // is handled like that of a new tour.
                        DetailedTourOrPoi webTour = webHelper.replaceTour(item.getWebId(), detailed);
                        syncTour(webTour, detailed, item);
                    }
                } else {
                    tourProvider.delete(item);
                }
            } else if (item.isDeleted()) {
                // if item is both deleted and synchronized
                // remove the item from server in any case
                if (item.hasWebId()) {
                    // The server call runs only for rows with a web id. The row is removed in
                    // every case.
                    webHelper.tourExists(item.getWebId());
                }
                tourProvider.delete(item);
            }
        }
    }

    @Override
    protected void pullWebChanges() throws SyncFailedException {
        String lastAddedTourId = Services.getCommunityPreferences().getLastNewTour();
        List<TourItem> localItems = tourProvider.getSynchronized();
        // When already cancelled, the server is not asked, webIds stays null and the pull does
        // nothing.
        IdList webIds = isCancelled() ? null : webHelper.fetchRemoteIds();      
        if (Services.getCommunityPreferences().hasCredentials() && webIds != null && !isCancelled()) {
            // add the last added tour if the server list does not contain it
            if (lastAddedTourId != null && !webIds.contains(lastAddedTourId)) {
                DebugLog.debug(getClass(), "add last added tour " + lastAddedTourId);
                webIds.addId(lastAddedTourId);
            }
            // The stored id set includes the last new tour, so a tour just created is kept by
            // removeDeletedTours even while the server list does not name it.
            webHelper.storeIds(webIds.getStringSet());
            
            this.removeDeletedTours(localItems, webIds);
            this.webHelper.removeUnlisted(this, webIds);
            
            // The server tours are listed only after the removals, then merged with the
            // synchronized rows and saved through the helper.
            List<DetailedTourOrPoi> webTours = this.webHelper.listTours(this);
            this.mergeWebTours(localItems, webTours);
            this.webHelper.saveTours(this, webTours);
        }
    }

}
