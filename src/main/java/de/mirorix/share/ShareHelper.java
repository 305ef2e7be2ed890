package de.mirorix.share;

import android.app.Activity;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.AppConfig2;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;

/**
 * Static entry points for sharing by mail, Facebook or Twitter and for GPX and PDF export.
 */
public abstract class ShareHelper {

    /**
     * Shares a tour via email.
     *
     * @param activity The current activity
     * @param detailedTour current detailed Tour or Poi
     */
    public static void shareByMail(final Activity activity, final DetailedTourOrPoi detailedTour) {
        // The share is tracked only when the intent builder reports success.
        if (new ShareIntentBuilder(activity).share(detailedTour)) {
            AspectTracker.getInstance().trackAspect(AspectX.SHARED_MAIL, detailedTour);
        }
    }

    public static void shareByUri(final BaseActivity activity, final String uri) {
        // The local ID is the second slash-separated segment, e.g. "poi/42" gives "42". The URI
        // must contain a slash followed by text.
        final String localId = uri.split("/")[1];
        final DetailedTourOrPoi ooi = ApiCache.getInstance(activity).getCachedPoi(localId);
        // Only objects found in the local cache can be shared. Otherwise the failure is only
        // logged.
        if (ooi != null) {
            share(activity, ooi);
        } else {
            DebugLog.error(ShareHelper.class, "Object with uri " + uri + " could not be loaded from internal storage.");
        }
    }

    /**
     * Shares a tour or Poi using one of the available share providers (e-mail, Facebook, Twitter).
     *
     * @param activity  The current activity
     * @param ooi current detailed tour or Poi
     */
    public static void share(final BaseActivity activity, final DetailedTourOrPoi ooi) {
        // Only allow sharing by e-mail
        if (!AppConfig2.isTwitterConfigured() && !AppConfig2.isFacebookConfigured()) {
            // With neither Facebook nor Twitter enabled, no chooser is shown.
            shareByMail(activity, ooi);
            // Ask user for sharing provider
        } else {
            // Email always comes first, followed by the enabled providers. ShareChooserListener
            // matches entries by label, not by position.
            final ArrayList<String> list = new ArrayList<>();
            list.add(activity.getString(R.string.via_Email));
            if (AppConfig2.isFacebookConfigured()) {
                list.add(activity.getString(R.string.via_Facebook));
            }
            if (AppConfig2.isTwitterConfigured()) {
                list.add(activity.getString(R.string.via_Twitter));
            }
            // The dialog title depends on the object type, e.g. tour or hut.
            activity.showDialogWithListener(AlertDialogFragment.builder()
                    .setTitle(getRecommendationText((Activity) activity, ooi)).setItems(list)
                    .setNegativeButton(R.string.Abbrechen).setCancelable(true),
                    new ShareChooserListener(list, activity, ooi));
        }
    }

    /**
     * Shares a tour or Poi via Facebook.
     *
     * @param activity Current activity
     * @param params   Facebook params for sharing
     */
    public static void shareVia(final Activity activity, final FacebookShareParams params) {
        final FacebookShare share = new FacebookShare(activity);
        share.share(params);
    }

    public static void shareGpx(final BaseActivity activity, final TourOrPoi tour) {
        // Both exports need storage permission. The callback itself acts only if permission was
        // granted.
        activity.requestStoragePermission(new GpxDownloadCallback(activity, tour));
    }

    public static void sharePdf(final BaseActivity activity, final TourOrPoi tour) {
        activity.requestStoragePermission(new TourPdfDownloadCallback(activity, tour));
    }

    public static boolean canShareTour(DetailedTourOrPoi detailedTour) {
        // Only tours can be shared this way.
        return detailedTour.is(OoiType.TOUR);
    }

    public static boolean canShareByMail(DetailedTourOrPoi detailedTour) {
        // This is the same check as canShareTour: only tours.
        return detailedTour.is(OoiType.TOUR);
    }

    public static boolean canShareFacebook(DetailedTourOrPoi detailedTour) {
        // Needs the remote sharing flag and an object without a local ID.
        return AppConfig2.isShareWithFriendsEnabled()
                && !detailedTour.hasLocalId();
    }

    public static boolean isTourWithGeolocation(DetailedTourOrPoi detailedTour) {
        return detailedTour.isTour() && detailedTour.hasGeolocation();
    }

    /**
     * Retrieves a call to action string for a certain tour type.
     *
     * @param activity Calling activity
     * @param ooi current detailed tour or Poi
     * @return Action string pointing at sharing the tour
     */
    private static String getRecommendationText(Activity activity, DetailedTourOrPoi ooi) {
        final int stringId;
        // Types not listed get the generic text. The type must not be null.
        switch (ooi.getType()) {
            case TOUR:
                stringId = R.string.Tour_weiterempfehlen;
                break;
            case SKIRESORT:
                stringId = R.string.Skigebiet_weiterempfehlen;
                break;
            case POI:
                stringId = R.string.POI_weiterempfehlen;
                break;
            case HUT:
                stringId = R.string.Huette_weiterempfehlen;
                break;
            case LODGING:
                stringId = R.string.Unterkunft_weiterempfehlen;
                break;
            case OFFER:
                stringId = R.string.Angebot_weiterempfehlen;
                break;
            default:
                stringId = R.string.Weiterempfehlen;
        }
        // E.g. the tour text followed by " ...".
        return activity.getString(stringId).concat(" ...");
    }
}
