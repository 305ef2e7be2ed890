/*
 * Moves data kept in older layouts into the current stores: track directories and loose GPX files
 * in the external tracks directory, favourite id sets kept under the "mycontent" and memo keys,
 * and cached "details-" JSON files in the app's files directory. Each step reads its old source,
 * writes through stores such as DetailedOoiStore, TourDataManager and the basket store, and
 * reports or records what could not be moved. migrateOldFavorites puts planned tour ids into
 * "mycontent", which migratePlannedTours then reads, rebuilds and clears. estimateCacheSize and
 * hasFreeSpace let a caller check room before moving tracks. syncImageToGallery copies the "imgx"
 * image files that importTrackImages creates.
 */
package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import de.mirorix.application.AppConfig2;
import de.mirorix.application.AppDirectories;
import de.mirorix.application.ExternalStorageDirectories;
import de.mirorix.application.Services;
import de.mirorix.bundles.Image;
import de.mirorix.bundles.Tour;
import de.mirorix.framework.PermissionUtils;
import de.mirorix.images.BitmapEncoder;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.platform.ActivityData;
import de.mirorix.platform.PlatformDataCache;
import de.mirorix.routing.PlanTourTask;
import de.mirorix.routing.RoutePlanCache;
import de.mirorix.saveoffline.FileTree;
import de.mirorix.saveoffline.SizeListener;
import de.mirorix.saveoffline.StorageUtils;
import de.mirorix.tracking.GpxFileExporter;
import de.mirorix.tracking.GpxTrackParser;
import de.mirorix.tracking.TrackingUtil;
import de.mirorix.util.DebugLog;
import de.mirorix.util.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LegacyDataMigrator
{

   /**
    * estimates needed space for tours (largest directory and tour file size), increased by 2.5 for images
    */
   static long estimateCacheSize()
   {
      // Floor of 25 MiB (26,214,400 bytes), returned unchanged when the tracks directory is
      // missing or cannot be listed.
      long max = 1024 * 1024 * 25;
      File tracksDir = ExternalStorageDirectories.getTracksDirectory();
      if (tracksDir != null && tracksDir.exists())
      {
         File[] items = tracksDir.listFiles(new TourDirectoryFilter());
         if (items != null)
         {
            // dirSize starts at the floor, so only a directory larger than 25 MiB raises it, while
            // fileSize starts at 0; the two maxima may come from different directories.
            long dirSize = max;
            long fileSize = 0;
            for (File dir : items)
            {
               final FileTree calculator = new FileTree(dir);
               long curDirSize = calculator.computeSize((SizeListener) null);
               if (curDirSize > dirSize)
               {
                  dirSize = curDirSize;
               }
               final File tourFile = new File(dir, "tour");
               if (tourFile.exists())
               {
                  long curFileSize = tourFile.length();
                  if (curFileSize > fileSize)
                  {
                     fileSize = curFileSize;
                  }
               }
            }
            long sum = dirSize + fileSize;
            // Example: largest directory 40 MiB and largest tour file 2 MiB give 42 MiB × 2.5 =
            // 105 MiB. An empty listing still gives 26,214,400 × 2.5 = 65,536,000 bytes.
            max = Math.round(sum * 2.5);
         }
      }
      return max;
   }

   /**
    * loads old detailed data from the internal cache
    */
   private static DetailedTourOrPoi loadOldDetailedData(Context ctx, String ooiId, String lang)
   {
      DebugLog.info(LegacyDataMigrator.class, "Loading old detailed data from cache. Language: " + lang);
      DetailedTourOrPoi data = null;
      // Name layout "details-<lang>-<id>", the same one DetailsFileFilter and
      // getSuffixFromLastDash take apart. Only the file for the given language is tried.
      String filename = "details-" + lang + "-" + ooiId;
      File file = new File(ctx.getFilesDir(), filename);

      if (file.exists())
      {
         FileInputStream fis = null;
         try
         {
            // openFileInput resolves the same name inside getFilesDir(), the directory checked
            // just above.
            fis = ctx.openFileInput(filename);
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            data = new Gson().fromJson(reader, DetailedTourOrPoi.class);
            reader.close();
            fis.close();
         }
         catch (IOException e)
         {
            // An IOException is only printed and leaves data null, so callers see the same result
            // as for a missing file.
            e.printStackTrace();
         }
         finally
         {
            // Also closes fis when reading throws before the explicit close. Closing a
            // FileInputStream a second time does nothing.
            closeQuietly(fis);
         }
      }
      return data;
   }

   /**
    * Accepts null so that finally blocks can call it even when opening the stream failed. Close
    * errors are swallowed.
    */
   private static void closeQuietly(Closeable c)
   {
      if (c != null)
      {
         try
         {
            c.close();
         }
         catch (IOException e)
         {
            // ignored
         }
      }
   }

   /**
    * Returns null when nothing matches or the listing fails. listFiles gives no order, so with
    * several matches any one of them may be returned.
    */
   private static File findImageFile(File mydir, GPXImage img)
   {
      File file = null;

      File[] result = mydir.listFiles(new ImageIdFilter(img));
      if (result != null && result.length > 0)
      {
         file = result[0];
      }
      return file;
   }

   /**
    * Returns the part of the filename after the last dash
    */
   static String getSuffixFromLastDash(String filename)
   {
      // The dash is dropped, so 'details-de-123' gives '123'. A name without a dash is returned
      // whole.
      return filename.substring(filename.lastIndexOf("-") + 1);
   }

   /**
    * check for available space
    */
   static boolean hasFreeSpace(long needed)
   {
      File cameraDir = ExternalStorageDirectories.getCameraDirectory();
      if (cameraDir != null)
      {
         // Free space is measured on the volume that holds the camera directory.
         return StorageUtils.getAvailableBytes(cameraDir.getAbsolutePath()) >= needed;
      }
      // With no camera directory the answer is false, so unknown space counts as too little.
      return false;
   }

   private static void deleteChildFiles(File mydir)
   {
      // Removes whatever ChildFileFilter accepts, recursively for directories.
      File[] myFiles = mydir.listFiles(new ChildFileFilter());
      if (myFiles != null && myFiles.length > 0)
         for (File f : myFiles)
         {
            FileUtils.deleteRecursively(f);
         }
   }

   /**
    * Copies each image found in mydir to a new timestamped "imgx" file and rewrites the image id,
    * and the track's cover id when it pointed at that image, to the new file's URI string. Images
    * with no matching file are skipped without failing. Returns false if any copy threw, but
    * copies and id changes made before that are kept.
    */
   private static boolean importTrackImages(GPXTrack track, File mydir)
   {
      boolean ok = true;
      ArrayList<GPXImage> imgs = track.getGpxImages();
      if (imgs != null && imgs.size() > 0)
      {
         String trackImageId = track.getImageId();
         for (GPXImage img : imgs)
         {
            final File file = findImageFile(mydir, img);
            if (file != null)
            {
               // copy into android data structure
               try
               {
                  final File myFile = ExternalStorageDirectories.createTimestampedImageFile("imgx");
                  FileUtils.copyFile(file, myFile);
                  Image myImage = new Image(Uri.fromFile(myFile), "", "");
                  // This compares against the image's old id, so it must run before img.setId
                  // below replaces it.
                  if (trackImageId != null && trackImageId.equals(img.getId()))
                  {
                     // update id for track image
                     track.setImageid(myImage.getUriString());
                  }
                  // update id for gpx image
                  img.setId(myImage.getUriString());
               }
               catch (IOException e)
               {
                  ok = false;
                  e.printStackTrace();
               }
            }
         }
      }
      return ok;
   }

   /**
    * Returns false only when a directory with a readable track could not be moved. Directories
    * without a "tour" file, or whose track fails to load, stay on disk and still leave the result
    * true. Leftover children of the base directory are deleted first, whatever happens later.
    */
   static boolean migrateOfflineTracks(Context ctx)
   {
      boolean oldDirEmpty = true;
      final File baseDir = ExternalStorageDirectories.getTracksDirectory();
      if (baseDir != null && baseDir.exists())
      {
         // delete leftover files from the old directory
         deleteChildFiles(baseDir);

         // move to our own tour directory and take offline
         final File[] files = baseDir.listFiles(new TourDirectoryFilter2());
         if (files != null && files.length > 0)
         {
            for (File mydir : files)
            {
               FavoriteManager basketHelper = BasketHelper.getBasketStore(ctx);

               // read tour file
               File file = new File(mydir, "tour");
               if (file.exists())
               {
                  GPXTrack track = DetailedOoiStore.readDetailedFile(file, GPXTrack.class);
                  if (track != null)
                  {

                     // convert images directory structure into our new format
                     boolean imgs = importTrackImages(track, mydir);
                     if (imgs)
                     {
                        // Looks in the same tracks directory for the GPX export of this track,
                        // before its id and type are changed below.
                        final File file2 = GpxFileExporter.gpxFileFor(ExternalStorageDirectories.getTracksDirectory(), track);
                        if (file2.exists())
                        {
                           // replace drops every ".gpx" in the name, so "walk.gpx" becomes "walk".
                           track.setGpxFilename(file2.getName().replace(".gpx", ""));
                        }
                        // convert into our new storage for offline tracks (directory layout)
                        track.setId(Ooi.createNewId());
                        track.setType(OoiType.TRACK);
                        track.setIconName(null);
                        boolean save = DetailedOoiStore.saveDetailed(track);
                        if (save)
                        {
                           // Added to MYTRACKS only after a successful save, and the old directory
                           // is removed only after that, so a failed save keeps the old copy and
                           // makes the result false.
                           basketHelper.addToBasket(track, BasketType.MYTRACKS);
                           // delete from old structure
                           FileUtils.deleteRecursively(mydir);
                        }
                        else
                        {
                           oldDirEmpty = false;
                        }
                     }
                     else
                     {
                        oldDirEmpty = false;
                     }
                  }
               }
            }
         }
      }
      return oldDirEmpty;
   }

   /**
    * Splits the old saved items into planned tours, whose ids go to the "mycontent" set, and all
    * others, whose ids go to the MEMOS set. Each set is merged with the ids already stored and
    * then written back. With no old items nothing is changed.
    */
   static void migrateOldFavorites(Context context)
   {
      TourDataManager tourDataManager = TourDataManager.getInstance(context);
      List<TourOrPoi> oldFavs = ApiCache.getInstance(context).getSavedTourOrPois();
      DebugLog.error(BasketHelper.class, "Loaded old favorites 'merkzettel': size = " + oldFavs.size());

      if (oldFavs.size() > 0)
      {
         boolean newMyRoutes = false, newMemos = false;
         // check for planned tours (not tracked)
         ArrayList<String> plannedTours = new ArrayList<String>();
         Iterator<TourOrPoi> iter = oldFavs.iterator();
         while (iter.hasNext())
         {
            // check if planned tour
            TourOrPoi tour = iter.next();
            if (tour.is(OoiType.PLANNED))
            {
               plannedTours.add(tour.getId());
               // Removing through the iterator leaves only non-planned items in oldFavs, so each
               // old item lands in exactly one of the two sets.
               iter.remove();
            }
         }

         // load info from preferences
         Map<String, Set<String>> basketIds = new HashMap<String, Set<String>>();
         // ############# planned tours ####################
         if (!basketIds.containsKey("mycontent"))
         {
            // basketIds starts empty, so this check and the memo check always succeed, and each
            // set is loaded from TourDataManager before ids are added.
            newMyRoutes = true;
         }
         if (newMyRoutes)
         {
            basketIds.put("mycontent", tourDataManager.getFavoriteIds("mycontent"));
         }
         // add all planned tours
         basketIds.get("mycontent").addAll(plannedTours);

         // ############# memos ####################
         if (!basketIds.containsKey(BasketType.MEMOS.getId()))
         {
            newMemos = true;
         }
         if (newMemos)
         {
            basketIds.put(BasketType.MEMOS.getId(), tourDataManager.getFavoriteIds(BasketType.MEMOS.getId()));
         }

         // add old favorites (memos)
         Set<String> oldFavIds = new HashSet<String>();
         for (TourOrPoi poi : oldFavs)
         {
            oldFavIds.add(poi.getId());
         }
         // add new ids
         basketIds.get(BasketType.MEMOS.getId()).addAll(oldFavIds);

         // write preferences ...
         boolean ok1 = tourDataManager.storeFavoriteIds("mycontent", basketIds.get("mycontent"));
         // The memo set is written only if the "mycontent" write succeeded.
         boolean ok2 = ok1 && tourDataManager.storeFavoriteIds(BasketType.MEMOS.getId(), basketIds.get(BasketType.MEMOS.getId()));
         // cleanup
         if (ok1 && ok2)
         {
            // By now oldFavs holds only the non-planned items, so the first count is the memo
            // count alone.
            DebugLog.error(BasketHelper.class, "Loaded old favorites: added " + oldFavs.size() + " to memo and " + plannedTours.size() + " to myroutes");
            // clear cache
            if (newMemos)
            {
               basketIds.remove(BasketType.MEMOS.getId());
            }
            if (newMyRoutes)
            {
               basketIds.remove("mycontent");
            }
         }
      }
   }

   /**
    * Each id in "mycontent" is loaded from its old details file in the current language. It then
    * gets a new id and workflow state "new", is rerouted through PlanTourTask, added to MYROUTES,
    * and its route plan is dropped. Ids whose details cannot be loaded replace the stored set, so
    * a later run retries only those. If none failed, the key is deleted.
    */
   static void migratePlannedTours(Context context)
   {
      // migrates old "my content" data section (planned tours) into "myroutes-section"
      TourDataManager tourDataManager = TourDataManager.getInstance(context);
      // load data
      Set<String> mycontentIds = tourDataManager.getFavoriteIds("mycontent");
      if (mycontentIds.size() > 0)
      {
         DebugLog.info(BasketHelper.class, "found " + mycontentIds.size() + " old planned tours");
         String lang = AppConfig2.getSessionProvider().resolveLanguage();

         PlatformDataCache platformData = new PlatformDataCache(context);
         Set<String> failedIds = new HashSet<String>();

         FavoriteManager basketHelper = BasketHelper.getBasketStore(context);
         for (String ooiId : mycontentIds)
         {
            // load details data ..
            DetailedTourOrPoi oldDetails = loadOldDetailedData(context, ooiId, lang);
            if (oldDetails != null)
            {
               DebugLog.info(BasketHelper.class, "found tour " + oldDetails.getTitle());
               // The new id is set first, so applyTour, addPoiToBasket and removePlan all use it
               // rather than the old one.
               oldDetails.setId(Ooi.createNewId());
               oldDetails.setWorkflowState("new");

               ActivityData activityData = platformData.getActivityData(oldDetails.getActivityId());

               // reroute and store tour in cache
               PlanTourTask.applyTour(context, new Tour(activityData, oldDetails), oldDetails);

               // add to basket
               basketHelper.addPoiToBasket(oldDetails, BasketType.MYROUTES);

               // clean route cache
               RoutePlanCache.removePlan(oldDetails.getId());
            }
            else
            {
               // could not load detailed data
               failedIds.add(ooiId);
            }
         }

         // failed migration
         if (failedIds.size() > 0)
         {
            tourDataManager.storeFavoriteIds("mycontent", failedIds);
         }
         else
         {
            // resetting storage
            tourDataManager.deleteFavorites("mycontent");
         }
      }
   }

   /**
    * Migrates OOI cache from a previous version.
    */
   @SuppressWarnings("javadoc")
   synchronized static void migrateOoiCacheFiles(final Context context)
   {
      // synchronized static methods lock on the class, so this step and reimportGpxTracks never
      // run at the same time. The set holds the ids whose details files are to be kept.
      Set<String> saveOfflineSet = new HashSet<String>();
      FileInputStream setIn = null;

      try
      {
         setIn = context.openFileInput("saveOfflineSet");
         JsonReader jsonReader = JsonSerializer.openReader(setIn);
         jsonReader.beginArray();

         while (jsonReader.hasNext())
         {
            saveOfflineSet.add(jsonReader.nextString());
         }

         jsonReader.endArray();
         jsonReader.close();
      }
      catch (IOException e)
      {
         // Any IOException, including a missing "saveOfflineSet" file, empties the set. A partly
         // read list is then dropped and nothing is moved.
         saveOfflineSet.clear();
      }
      finally
      {
         closeQuietly(setIn);
      }

      if (!saveOfflineSet.isEmpty())
      {
         boolean allCopied = true;
         // So we have to create a OOI for each file and need the type to save
         // it in the correct subdir
         final File[] files = context.getFilesDir().listFiles(new DetailsFileFilter(saveOfflineSet));
         // store a mapping between file -> ooi
         Map<File, Ooi> ooiFiles = new HashMap<File, Ooi>();

         if (files != null && files.length > 0)
         {
            DebugLog.debug(DetailedOoiStore.class, "OoiFiles: found " + files.length + " old cache files");

            for (final File file : files)
            {
               FileInputStream in = null;
               try
               {
                  in = new FileInputStream(file);
                  final JsonReader jsonReader = JsonSerializer.openReader(in);

                  jsonReader.beginObject();
                  // Scans the top-level object for a "type" field and skips every other value.
                  // Files with no known type never enter ooiFiles, so they are neither copied nor
                  // deleted.
                  while (jsonReader.hasNext())
                  {
                     final String name = jsonReader.nextName();
                     if (name.equals("type"))
                     {
                        final String type = jsonReader.nextString();
                        if (type != null)
                        {
                           // check what type and create OOI
                           final OoiType ooiType = OoiType.getByName(type);
                           if (ooiType != OoiType.UNKNOWN)
                           {
                              // The id passed is the file name's tail after the last dash.
                              ooiFiles.put(file, new Ooi(getSuffixFromLastDash(file.getName()), ooiType));
                           }
                        }
                     }
                     else
                     {
                        jsonReader.skipValue();
                     }
                  }
                  jsonReader.endObject();

                  jsonReader.close();
                  in.close();
               }
               catch (FileNotFoundException e)
               {
                  e.printStackTrace();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
               finally
               {
                  closeQuietly(in);
               }
            }

            // copy file to new ooi folder
            DebugLog.debug(DetailedOoiStore.class, "OoiFiles: converting " + ooiFiles.size() + " old cache files");
            for (Map.Entry<File, Ooi> entry : ooiFiles.entrySet())
            {
               // The target name uses the current session language, whatever language the old file
               // name carried.
               final File dest = new File(AppDirectories.getOoisDirectory(), entry.getValue().getFilename(AppConfig2.getSessionProvider().resolveLanguage()));
               if (!dest.exists())
               {
                  try
                  {
                     FileUtils.copyFile(entry.getKey(), dest);
                  }
                  catch (IOException e)
                  {
                     e.printStackTrace();
                     // A partly written target is removed, and continue keeps the old file, so a
                     // later run can try again.
                     dest.delete();
                     allCopied = false;
                     continue;
                  }
               }
               // The old file is deleted unless the copy threw; it is also deleted when dest
               // already existed.
               entry.getKey().delete();
            }
         }

         // delete set information ..
         if (allCopied)
         {
            // The id list is kept when any copy failed, so a later run repeats the step for the
            // files still left.
            context.deleteFile("saveOfflineSet");
         }
      }
   }

   /**
    * Re-imports gpx tracks from the old tracks directory that are not yet in the own tracks or tours.
    */
   synchronized static void reimportGpxTracks(Context context)
   {
      // Each .gpx file holding exactly one track, whose title matches no track in MYTRACKS or
      // MYTOURS, is parsed fully and stored. Files with zero or several tracks, or with a known
      // title, are skipped. Duplicates are found by title only.
      File baseDir = ExternalStorageDirectories.getTracksDirectory();
      DebugLog.debug(LegacyDataMigrator.class, "Trying to re-import tracks from " + (baseDir != null ? baseDir.getAbsolutePath() : "null"));
      if (baseDir != null && baseDir.exists())
      {

         File[] gpxs = baseDir.listFiles(new GpxFileFilter());
         if (gpxs != null && gpxs.length > 0)
         {
            // import
            DebugLog.debug(LegacyDataMigrator.class, "found " + gpxs.length + " gpx files to re-import ...");

            // check if track already added ...
            Set<String> titles = new HashSet<String>();
            {
               Set<TourOrPoi> existingTracks = new HashSet<TourOrPoi>();
               // The titles are gathered once, before the loop, and are not extended as files are
               // imported.
               existingTracks.addAll(BasketHelper.getBasketStore(context).getToursOfBasket(BasketType.MYTRACKS.getId()));
               existingTracks.addAll(BasketHelper.getBasketStore(context).getToursOfBasket(BasketType.MYTOURS.getId()));
               if (existingTracks.size() > 0)
               {
                  // load titles
                  for (TourOrPoi tour : existingTracks)
                  {
                     if (tour != null && tour.getTitle() != null)
                     {
                        titles.add(tour.getTitle());
                     }
                  }
               }
            }
            DebugLog.debug(LegacyDataMigrator.class, "loaded " + titles.size() + " own tour titles ...");

            for (File gpx : gpxs)
            {
               Uri uri = Uri.fromFile(gpx);
               List<GPXTrack> tracks1 = GpxTrackParser.readTrackTitles(context, uri);
               // skip if track already added ...
               if (tracks1 != null && tracks1.size() == 1 && !titles.contains(tracks1.get(0).getTitle()))
               {
                  GPXTrack track = null;
                  List<GPXTrack> tracks2 = GpxTrackParser.parseTracks(context, uri, 0);
                  if (tracks2 != null && tracks2.size() == 1)
                  {
                     track = tracks2.get(0);
                  }
                  if (track != null)
                  {
                     // re-import
                     DebugLog.debug(LegacyDataMigrator.class, "re-importing track with title " + track.getTitle());
                     TrackingUtil.storeTrack(context, track);
                  }
                  else
                  {
                     DebugLog.error(LegacyDataMigrator.class, "error while re-importing " + gpx.getAbsolutePath() + " ...");
                  }
               }
               else
               {
                  DebugLog.debug(LegacyDataMigrator.class, "skipping " + gpx.getAbsolutePath() + " ...");
               }
            }
         }
      }
      else
      {
         // Reached only when the tracks directory is missing or null.
         DebugLog.debug(LegacyDataMigrator.class, "found no gpx files to re-import ...");
      }
   }

   /**
    * Adds images to shared external folder
    * 
    * @param context
    * @param uri
    * @return success
    */
   public static boolean syncImageToGallery(Context context, Uri uri)
   {
      // Starts as true, so the result is true whenever no copy is attempted: offline, no storage
      // permission, a null uri, or a name not starting with "imgx". It is false only when a copy
      // was tried and no existing file came back. Both the URI's last segment and the file name
      // must start with "imgx", the prefix importTrackImages gives its copies.
      boolean success = true;
      // check connectivity
      if (de.mirorix.util.NetworkUtils.isConnectedOrConnecting())
      {
         if (PermissionUtils.hasStoragePermissions(context))
         {
            String segment = uri != null ? uri.getLastPathSegment() : null;
            if (segment != null && segment.startsWith("imgx"))
            {
               File file = new File(uri.getPath());
               if (file.exists() && file.getName().startsWith("imgx"))
               {
                  File shared = BitmapEncoder.copyToGallery(context, file, true);
                  success = shared != null && shared.exists();
                  DebugLog.debug(BitmapEncoder.class, "ImageSync: " + file.getAbsolutePath() + " copied to DCIM/AlpRegio"
                        + " -> success=" + success);
               }
            }
         }
      }
      return success;
   }

}
