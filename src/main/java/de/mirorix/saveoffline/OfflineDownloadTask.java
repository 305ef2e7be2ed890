/*
 * Downloads one or more selected objects for offline use, reporting each stage through updateState
 * and returning a string resource id as the result message. For each object it replaces the
 * OoiOfflineJob, then runs prepare, loadOoi, loadChildPois, the image and media downloads, a space
 * check and execute in that order, checking for cancellation between steps. Storage, network or
 * space failures cancel the task and return the matching error message. After each saved object it
 * may add it to the memo basket, broadcasts its id and, the first time only, prepares the intent
 * that createIntent later returns.
 */
package de.mirorix.saveoffline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.OfflineEntriesActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;
import de.mirorix.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OfflineDownloadTask extends SaveOfflineTask {

    /**
     * Job for the object currently being processed; cancelWork forwards cancellation to it.
     */
    private OoiOfflineJob downloader;
    /**
     * Set at most once, after the first object saved without cancellation, and stays null if none
     * was saved.
     */
    private Intent intent;
    private boolean includeMaps;
    /**
     * Assigned only inside downloadOois, which getKeys relies on.
     */
    private List<Ooi> selectedOois;

    /**
     * @param service Service
     */
    protected OfflineDownloadTask(final Service service, final List<OfflineProgressListener> pListeners,
                                  boolean pIncludeMaps) {
        super(service, service.getString(R.string.Download_der_Inhalte), pListeners);
        includeMaps = pIncludeMaps;
    }

    /**
     * Gives a type-specific label only when every object has the same type. For example, [TOUR,
     * TOUR] gives the tour label, while [TOUR, POI] sets ooiType to null at i = 1 and gives the
     * generic label; an empty list also gives the generic one.
     */
    private String getTypeLabel(List<Ooi> oois) {
        OoiType ooiType = null;
        for (int i = 0; i < oois.size(); i++) {
            if (i == 0) {
                ooiType = oois.get(i).getType();
            } else if (ooiType != null && !ooiType.equals(oois.get(i).getType())) {
                ooiType = null;
            }
        }
        if (ooiType == null) {
            return getService().getString(R.string.Objekt);
        } else if (ooiType == OoiType.TOUR || ooiType == OoiType.PLANNED || ooiType == OoiType.TRACK
                || ooiType == OoiType.GEOGAME) {
            return getService().getString(R.string.Tour);
        } else if (ooiType == OoiType.POI) {
            return getService().getString(R.string.POI);
        } else if (ooiType == OoiType.HUT) {
            return getService().getString(R.string.Huette);
        } else if (ooiType == OoiType.LODGING) {
            return getService().getString(R.string.Unterkunft);
        } else if (ooiType == OoiType.CONDITION) {
            return getService().getString(R.string.Aktuelle_Bedingung);
        } else if (ooiType == OoiType.SKIRESORT) {
            return getService().getString(R.string.Skigebiet);
        } else if (ooiType == OoiType.OFFER) {
            return getService().getString(R.string.Angebot);
        }
        // Types not listed above fall back to the generic label.
        return getService().getString(R.string.Objekt);
    }

    private void openDetails(DetailedTourOrPoi ooi) {
        this.intent = new Intent(getService(), DetailsTabActivity.class);
        this.intent.putExtra("ooi", ooi);
        this.intent.putExtra("headerText", ooi.getTitle());
    }

    private void openEntries() {
        this.intent = new Intent(getService(), OfflineEntriesActivity.class);
        intent.putExtra("type", "ooi");
    }

    /**
     * @see SaveOfflineTask#createIntent(android.content.Context)
     */
    @Override
    protected Intent createIntent(final Context pContext) {
        return this.intent;
    }

    /**
     * @param params Ooi[]
     * @return Integer - String-Id
     */
    protected Integer downloadOois(final Ooi... params) {
        // Returns a message string id, or null when the task ends cancelled without an earlier
        // error return.
        if (params != null && params.length != 0) {
            // The network check comes first, so no storage lookup or object download happens while
            // offline.
            if (!NetworkUtils.isConnectedOrConnecting()) {
                DebugLog.info(getClass(), "No network available");
                cancel(false);
                return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
            }
            File offlineDir = StorageUtils.getOfflineDir(getService());
            // A task that is already cancelled still enters this branch; the loop below then runs
            // zero times and the method returns null.
            if (isCancelled() || offlineDir != null && offlineDir.canWrite()) {
                selectedOois = new ArrayList<Ooi>(Arrays.asList(params));

                String label = getTypeLabel(selectedOois);

                // Cancellation is checked before each object, so remaining objects are skipped
                // once it is set.
                for (int i = 0; i < selectedOois.size() && !isCancelled(); i++) {
                    String message = label.concat(" ");
                    // With one object the message is "<label> <saved text>"; with three, the
                    // second pass fills the format with 2 and 3.
                    if (selectedOois.size() == 1) {
                        message = message.concat(getService().getString(R.string.wird_offline_gespeichert));
                    } else {
                        message = message.concat(String.format(Locale.getDefault(), getService().getString(
                                R.string.X_von_X_wird_offline_gespeichert), (i + 1), selectedOois.size()));
                    }
                    // Size 0 with NaN progress marks a stage with no known size yet.
                    updateState(message, getService().getString(R.string.Inhalt_wird_heruntergeladen___), 0l, Float.NaN);
                    Ooi ooi = selectedOois.get(i);

                    // Cancels the previous object's job before replacing it, so only one job is
                    // ever referenced.
                    if (downloader != null) {
                        downloader.cancel();
                    }
                    downloader = new OoiOfflineJob(getService(), ooi, includeMaps);
                    downloader.prepare();

                    // prepare must run before this check, since the job decides about storage
                    // there.
                    if (!isCancelled() && !downloader.isStorageAvailable()) {
                        cancel(false);
                        return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
                    }

                    // Download ooi
                    DetailedTourOrPoi dopoi = null;
                    if (!isCancelled()) {
                        dopoi = downloader.loadOoi();
                        // A null result while not cancelled counts as a network failure; partial
                        // data is passed to cleanUp first.
                        if (!isCancelled() && dopoi == null) {
                            downloader.cleanUp();
                            cancel(false);
                            return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
                        }
                    }

                    // Download weitere ooi
                    if (!isCancelled()) {
                        Set<DetailedTourOrPoi> relatedOois = downloader.loadChildPois();
                        if (!isCancelled() && relatedOois == null) {
                            downloader.cleanUp();
                            cancel(false);
                            return R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
                        }
                    }

                    // Download images
                    int image = downloader.getImageCount();
                    if (!isCancelled() && image > 0) {
                        updateState(message, getService().getString(R.string.Bilder_werden_heruntergeladen___),
                                image * 100L * 1024, 0.0f);
                        downloader.downloadImages(this);
                    }
                    // Download other media
                    int media = downloader.getUrlCount();
                    if (!isCancelled() && media > 0) {
                        updateState(message, getService().getString(R.string.Multimedia_Inhalte_werden_heruntergeladen___),
                                5L * 1024 * 1024 * media, 0.0f);
                        downloader.downloadUrls(this);
                    }

                    // Download map
                    updateState(message, getService().getString(R.string.Karte_wird_heruntergeladen___),
                            downloader.estimatedSize(), 0.0f);
                    // The space check comes after images and media, just before the map part is
                    // run by execute.
                    if (!isCancelled() && !downloader.hasEnoughSpace()) {
                        downloader.cleanUp();
                        cancel(false);
                        return R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
                    }

                    // On cancellation the job's cleanUp is called instead of execute.
                    if (isCancelled()) {
                        downloader.cleanUp();
                    } else {
                        downloader.execute(this);
                    }

                    if (!isCancelled()) {
                        FavoriteManager favMan = BasketHelper.getBasketStore(getService());

                        // Geogames are never added to the memo basket, nor is anything already in
                        // some favorite list.
                        if (!ooi.is(OoiType.GEOGAME) && !favMan.isInAnyFavorite((TourOrPoi) dopoi)) {
                            favMan.addToBasket((TourOrPoi) dopoi, BasketType.MEMOS);
                        }

                        if (dopoi != null) {
                            broadcastSavedOffline(dopoi.getId());
                        }

                        // Only the first saved object decides the target: the details screen for a
                        // single selection, otherwise the offline entries list.
                        if (this.intent == null) {
                            if (selectedOois.size() == 1) {
                                openDetails(dopoi);
                            } else {
                                openEntries();
                            }
                        }
                    }
                }
                // Success is reported only if the whole loop finished without cancellation.
                return isCancelled() ? null : R.string.Download_erfolgreich_;
            } else {
                // Reached when no offline directory exists or it is not writable.
                cancel(false);
                return R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
            }
        } else {
            // A null or empty selection never starts any download.
            cancel(false);
            return R.string.Sie_haben_keine_Auswahl_getroffen_;
        }
    }

    @Override
    protected void cancelWork() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    @Override
    public Set<String> getKeys() {
        // Requires downloadOois to have set selectedOois first; repeated ids collapse into one set
        // entry.
        Set<String> set = new HashSet<String>();
        for (Ooi ooi : this.selectedOois) {
            set.add(ooi.getId());
        }
        return set;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The params array must really be an Ooi[], otherwise this cast fails.
        return downloadOois((Ooi[]) params);
    }
}
