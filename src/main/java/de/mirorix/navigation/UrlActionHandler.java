package de.mirorix.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.activities.RegionDetailsActivity;
import de.mirorix.activities.WeatherDetailsPagerActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppConfig2;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.community.CommentActivity;
import de.mirorix.community.CommunityActions;
import de.mirorix.community.ConditionActivity;
import de.mirorix.fragments.AlertDialogFragment;
import de.mirorix.fragments.AvalancheWarningFragment;
import de.mirorix.images.GalleryDataSource;
import de.mirorix.images.GalleryIntents;
import de.mirorix.images.ImageHelper;
import de.mirorix.images.ImageType;
import de.mirorix.images.ImageUrlBuilder;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GeoGame.Choice;
import de.mirorix.objects.GeoGame.Station;
import de.mirorix.objects.Offer;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.RegionDescription;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routeguidance.RouteGuidanceLauncher;
import de.mirorix.share.ShareHelper;
import de.mirorix.tools.GameNavigation;
import de.mirorix.tools.GeoGamingActivity;
import de.mirorix.tools.ShortcomingsDetectiveActivity;
import de.mirorix.util.CryptoHelper;
import de.mirorix.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class UrlActionHandler {

    /**
     * Copies a bundled asset into tmp.pdf in the external cache directory, replacing any earlier
     * copy, and returns its absolute path. Returns null when external storage is not mounted or an
     * IOException occurs.
     */
    private static String saveAssetToTempPdf(Activity context, String url) {
        String filePath = null;
        if (ExternalStorageDirectories.isExternalStorageMounted()) {
            try {
                File cacheDir = ExternalStorageDirectories.getExternalCacheDirectory(context);
                File file = new File(cacheDir, "tmp.pdf");
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                AssetManager assetManager = context.getAssets();
                // Removing "/android_asset/" turns a path such as "/android_asset/docs/a.pdf" into
                // the asset name "docs/a.pdf" that AssetManager.open takes.
                String assetPath = FileUtils.toPath(url).replace(
                        "/android_asset/", "");

                // Nested finally blocks close both streams even when opening or copying throws.
                OutputStream out = new FileOutputStream(file);
                try {
                    InputStream in = assetManager.open(assetPath);
                    try {
                        copyStream(in, out);
                    } finally {
                        in.close();
                    }

                    out.flush();
                } finally {
                    out.close();
                }
                filePath = file.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    public static String geoGameStartUrl(DetailedTourOrPoi poi) {
        // The game id becomes the URI host, which the startgeogame branch reads back with getHost.
        return String.format(Locale.GERMAN, "startgeogame://%s", poi.getGeoGameId());
    }

    public static String geoGameAnswerUrl(DetailedTourOrPoi poi, Station station, Choice choice) {
        // A null next station id marks the last station of the game.
        boolean isLastStation = poi.getGeoGame().getNextStationId(poi.getId()) == null;
        String solution = poi.getGeoGame().getSolution(poi.getId());

        if (!station.hasChoices()) {
            // without choices there is no right or wrong answer
            return String.format(Locale.GERMAN, "geogamenoanswer://%s?laststation=%s&solution=%s",
                    poi.getGeoGameId(), isLastStation ? "true" : "false", encodeUrlPart(solution));
        } else {
            // choice is read only when the station has choices. A correct answer carries the
            // choice and solution text, while a wrong one carries only the game id.
            if (choice.isAnswer()) {
                return String.format(Locale.GERMAN, "geogamecorrectanswer://%s?laststation=%s&choice=%s&solution=%s",
                        poi.getGeoGameId(), isLastStation ? "true" : "false", encodeUrlPart(choice.getChoice()), encodeUrlPart(solution));
            } else {
                return String.format(Locale.GERMAN, "geogamewronganswer://%s", poi.getGeoGameId());
            }
        }
    }

    public static String offerUrl(Offer offer) {
        return String.format(Locale.GERMAN, "showobject://poi/%d/%s", offer.getOffererId(), encodeUrlPart(offer.getOffererName()));
    }

    public static String regionUrl(RegionDescription regionDescription) {
        return regionDetailsUrl(regionDescription.getId(), regionDescription.getTitle());
    }

    public static String tourOrPoiUrl(TourOrPoi tourOrPoi) {
        return String.format(Locale.GERMAN, "showobject://%s/%s/%s", tourOrPoi.getType().getName(), tourOrPoi.getId(), encodeUrlPart(tourOrPoi.getTitle()));
    }

    /**
     * Returns an empty string when CryptoHelper throws, so the URL still forms with an empty last
     * segment.
     */
    private static String encodeUrlPart(String text) {
        String result = "";
        try {
            result = CryptoHelper.getInstance().encode(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * handleUrl splits this at the first slash after the scheme, so the cache key itself must not
     * contain a slash.
     */
    public static String fullscreenUrl(String imageCacheKey, String imageDescription) {
        return String.format(Locale.GERMAN, "fullscreen://%s/%s", imageCacheKey, encodeUrlPart(imageDescription));
    }

    /**
     * Decodes first, then skips the extra for null or whitespace-only text, so a failed decode
     * leaves no header.
     */
    private static void putHeaderText(Intent i, String headerText) {
        headerText = decodeUrlPart(headerText);
        if (headerText != null && !headerText.trim().equals("")) {
            i.putExtra("headerText", headerText);
        }
    }

    /**
     * Prefixes are tested in this order and the first hit wins. The outer catch turns any failure,
     * including a missing slash in one of the splits below, into the no-app toast.
     */
    public static void handleUrl(BaseActivity context, String url) {
        try {
            if (url.startsWith("addcomment://")) {
                String urlWithoutHeader = url.replace("addcomment://", "");
                String category = urlWithoutHeader.substring(0, urlWithoutHeader.indexOf("/"));
                String relatedObject = urlWithoutHeader.substring(urlWithoutHeader.indexOf("/") + 1, urlWithoutHeader.length());

                Intent i = new Intent(context, CommentActivity.class);
                i.putExtra("CATEGORY", category);
                i.putExtra("RELATED_OBJECT", relatedObject);
                context.startActivityForResult(i, 434);
            } else if (url.startsWith("showsharingoptions://")) {
                // Everything after the scheme is handed to ShareHelper.shareByUri unchanged.
                ShareHelper.shareByUri(context, url.replace("showsharingoptions://", ""));
            } else if (url.startsWith("deleteobject://")) {
                CommunityActions.confirmDeleteCondition(url.replace("deleteobject://", ""), context);
            } else if (url.startsWith("addcondition://")) {
                Intent i = new Intent(context, ConditionActivity.class);
                // The related object is the whole rest of the URL, slashes included.
                i.putExtra("RELATED_OBJECT", url.replace("addcondition://", ""));
                context.startActivityForResult(i, 432);
            } else if (url.startsWith("sendfeedback://")) {
                Intent i = new Intent(context, ShortcomingsDetectiveActivity.class);
                i.putExtra("headerText", AppConfig2.getSignErrorReportTitle());
                // The header text comes from AppConfig2, and the rest of the URL is decoded as the
                // object title.
                i.putExtra("relatedObjectTitle", decodeUrlPart(url.replace("sendfeedback://", "")));
                context.startActivity(i);
            } else if (url.startsWith("showobject://")) {
                String urlWithoutHeader = url.replace("showobject://", "");
                String category = urlWithoutHeader.substring(0,
                        urlWithoutHeader.indexOf("/"));
                urlWithoutHeader = urlWithoutHeader.substring(category.length());
                urlWithoutHeader = urlWithoutHeader.substring(1);
                String id = urlWithoutHeader;
                String headerText = null;

                if (id.indexOf("/") > -1) {
                    id = id.substring(0, id.indexOf("/"));
                    headerText = urlWithoutHeader.substring(id.length()).substring(1);
                }
                // Regions open RegionDetailsActivity with a plain objectId. Every other category
                // becomes an Ooi typed by OoiType.getByName and opens the details tabs for a
                // result.
                if (category.equals("region")) {
                    Intent i = new Intent(context, RegionDetailsActivity.class);
                    putHeaderText(i, headerText);
                    i.putExtra("objectId", id);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, DetailsTabActivity.class);
                    putHeaderText(i, headerText);
                    Ooi ooi = new Ooi(id, OoiType.getByName(category));
                    i.putExtra("ooi", ooi);
                    context.startActivityForResult(i, 433);
                }
            } else if (url.startsWith("oageneric://") && NavigationRouter.canHandle(url)) {
                Intent intent = NavigationRouter.intentForUri(context, url, null);
                context.startActivity(intent);

			} else if (url.startsWith("weather://fullscreen")) {
				String regionId = url.replace("weather://fullscreen/", "");
				Intent intent = new Intent(context,
						WeatherDetailsPagerActivity.class);
				intent.putExtra("OBJECT_ID", regionId);
				context.startActivity(intent);
			} else if (url.startsWith("avalanchewarning://fullscreen")) {
				String region = url.replace("avalanchewarning://fullscreen/",
						"");
				if (region.isEmpty()) {
					Toast.makeText(
							context,
							R.string.Fuer_diese_Region_liegt_kein_gültiger_Bericht_vor,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(context,
							FragmentDisplayActivity.class);
					intent.putExtra("fragment_class",
							AvalancheWarningFragment.class.getName());
					intent.putExtra("actionbar_title",
							context.getString(R.string.Lawinenlagebericht));
					// Several regions arrive comma-separated, so "a,b" becomes two array entries.
					intent.putExtra("key_avalanche_regions",
							region.split(","));
					context.startActivity(intent);
				}
			} else if (url.startsWith("openbookingurl://")) {
				final String bookingUrl = url.replace("openbookingurl://", "");
				// The booking URL opens only after the user confirms, through
				// BookingDialogCallback.
				context.showDialogWithListener(
                        AlertDialogFragment.builder()
                                .setMessage(R.string.Direkt_beim_Anbieter_buchen)
                                .setNegativeButton(R.string.Abbrechen)
                                .setPositiveButton(R.string.ok),
                        new BookingDialogCallback(bookingUrl, context));
			} else {
				// Both ids must parse as integers and the activity must be a GalleryDataSource. If
				// no gallery intent results, the URL continues through the checks below and
				// reaches the final ACTION_VIEW branch.
				if (url.startsWith("commentgallery://")) {
					String urlWithoutHeader = url.replace("commentgallery://", "");
					String commentId = urlWithoutHeader
							.substring(0, urlWithoutHeader.indexOf("/"));
					String selectedImageApiId = urlWithoutHeader.substring(
							urlWithoutHeader.indexOf("/") + 1,
							urlWithoutHeader.length());

					Intent intent = GalleryIntents
							.createGalleryIntentFromSource(
									context,
									(GalleryDataSource) context,
									Integer.parseInt(commentId),
									Integer.parseInt(selectedImageApiId));
					if (intent != null) {
						context.startActivity(intent);
						return;
					}

				}
				if (url.startsWith("continue://geogames")) {
					context.startActivity(new Intent(context, GeoGamingActivity.class));

				} else if (url.startsWith("startgeogame://")) {
					GameNavigation.openGameScreen(context, Uri.parse(url).getHost());

				} else if (url.startsWith("geogamenoanswer://")) {
					final Uri uri = Uri.parse(url);
					final String gameId = uri.getHost();
					// laststation is compared to "true", so any other value counts as an
					// intermediate station.
					final boolean isFinalStation = uri.getQueryParameter(
							"laststation").equals("true");
					final String solution = decodeUrlPart(uri
							.getQueryParameter("solution"));

					GameNavigation.handleQuizAnswer(
							context, gameId, isFinalStation, solution);

				} else if (url.startsWith("geogamewronganswer://")) {
					GameNavigation.showWrongAnswer(context);
				} else if (url.startsWith("geogamecorrectanswer://")) {
					// Both choice and solution were encoded by geoGameAnswerUrl and are decoded
					// here before display.
					final Uri uri = Uri.parse(url);
					final String gameId = uri.getHost();
					final boolean isFinalStation = uri.getQueryParameter(
							"laststation").equals("true");
					final String solution = decodeUrlPart(uri
							.getQueryParameter("solution"));
					final String choice = decodeUrlPart(uri
							.getQueryParameter("choice"));

					// Only the last station calls showSolution; any other station calls
					// showStationUnlocked with the same values.
					if (isFinalStation) {
						// finish game
						GameNavigation.showSolution(context,
								gameId, choice, solution);
					} else {
						GameNavigation.showStationUnlocked(context,
								gameId, choice, solution);
					}
				} else if (url.startsWith("startguidance://")) {
					// The URI host is passed to RouteGuidanceLauncher.loadPoi.
					String host = Uri.parse(url).getHost();
					RouteGuidanceLauncher.loadPoi(context, host);
				} else {
					Intent i;
					// Checked before the fullscreen and market branches, so any asset URL ending
					// in ".pdf" is treated as a bundled asset. If the copy fails, the method returns
					// without feedback.
					if (url.endsWith(".pdf") && url.contains("/android_asset/")) {
						i = new Intent(Intent.ACTION_VIEW);
						String filePath = saveAssetToTempPdf(context, url);
						if (filePath == null) {
							return;
						}
						i.setDataAndType(Uri.parse("file://" + filePath),
								"application/pdf");
					} else if (url.startsWith("fullscreen://")) {
						i = new Intent(context, WebViewActivity.class);
						String urlWithoutHeader = url
								.replace("fullscreen://", "");
						String pictureCacheKey = urlWithoutHeader;
						String headerText = null;
						if (pictureCacheKey.indexOf("/") > -1) {
							pictureCacheKey = pictureCacheKey.substring(0,
									pictureCacheKey.indexOf("/"));
							headerText = urlWithoutHeader.substring(
									pictureCacheKey.length()).substring(1);
						}

						// A key starting with "{" adds no extras, so WebViewActivity is started
						// without a url.
						if (!pictureCacheKey.startsWith("{")) {
							final ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder(
									ImageType.FULLSCREEN, pictureCacheKey);
							ImageHelper.preloadImage(imageUrlBuilder.getUrl());
							String imageUrl = String.format("webimage://%s",
									new File(ImageHelper.getImageCacheDirectory(context),
											imageUrlBuilder.getCacheKey())
	                                        .getPath());
							i.putExtra("url", imageUrl);
							i.putExtra("landscape", true);
							i.putExtra("fullscreen", true);
							putHeaderText(i, headerText);
						}

					} else if (url.startsWith("market://")) {
						i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));

						try {
							context.startActivity(i);
							return;
						} catch (ActivityNotFoundException e) {
							i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url.replace("market://",
									"https://play.google.com/store/apps/")));
						}
					} else {
						i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						AppConfig appConfig = AppConfig2.getSessionProvider();
						// Marks URLs in the app's own schemes with the mirorixIntentFilter extra.
						if (url.startsWith(appConfig.getUriScheme())
								|| url.startsWith(appConfig.getSecondUriScheme())) {
							i.putExtra("mirorixIntentFilter", true);

						}
					}
					// Shared start for the pdf, fullscreen, market fallback and generic view
					// intents.
					context.startActivity(i);
				}
			}
		} catch (Exception e) {
			// One catch covers every branch: any exception from parsing or from starting an
			// activity ends in the same toast and a printed stack trace.
			Toast.makeText(
					context,
					R.string.Auf_Ihrem_Geraet_ist_leider_keine_geeignete_Anwendung_zum_Oeffnen_der_Datei_installiert_,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

	}

	/**
	 * Copies in 1024-byte chunks until end of stream. Neither stream is closed here; the caller
	 * closes both.
	 */
	private static void copyStream(final InputStream inputStream,
			final OutputStream out) throws IOException {
		final int BUFFER_SIZE = 1024;

		byte[] buffer = new byte[BUFFER_SIZE];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/**
	 * Pairs with the sendfeedback branch, which decodes the title into relatedObjectTitle.
	 */
	public static String feedbackUrl(TourOrPoi tourOrPoi) {
		return String.format(Locale.GERMAN, "sendfeedback://%s", encodeUrlPart(tourOrPoi.getTitle()));
	}

	/**
	 * Returns an empty string on failure, which putHeaderText then skips.
	 */
	private static String decodeUrlPart(final String text) {
		String result = "";
		try {
			result = CryptoHelper.getInstance().decode(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The "region" category makes handleUrl open RegionDetailsActivity with this id.
	 */
	public static String regionDetailsUrl(final String id, final String title) {
		return String.format(Locale.GERMAN, "showobject://region/%s/%s", id, encodeUrlPart(title));
	}

}
