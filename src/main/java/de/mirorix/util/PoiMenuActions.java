/*
 * Drives the options menu of a tour or POI detail screen. prepareMenu decides which items are
 * visible or checked and adds missing memo basket items, and handleMenuItem carries out the chosen
 * item. Most items map to one launcher or helper call. Save offline, share, export and GPX export
 * are instead posted as Runnables to a new Handler, so they run after the menu callback returns.
 * Items with a tree key toggle the object's basket membership and rebuild the menu.
 */
package de.mirorix.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketEntry;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.application.AppConfig2;
import de.mirorix.bundles.MenuTree;
import de.mirorix.community.ConditionActivity;
import de.mirorix.framework.ActivityResults;
import de.mirorix.location.LocationTracker;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.routeguidance.RouteGuidanceLauncher;
import de.mirorix.routing.RoutingLauncher;
import de.mirorix.saveoffline.SaveOfflineLauncher;
import de.mirorix.share.ShareHelper;
import de.mirorix.tracking.TrackingUtil;

public abstract class PoiMenuActions {
     /**
      * Dispatches on the item id, and any id not listed falls to the basket branch; the return
      * value is always 0.
      */
     public static int handleMenuItem(BaseActivity activity, DetailedTourOrPoi poi, MenuTree
         item) {
         FavoriteManager basket = BasketHelper.getBasketStore(activity);
         switch (item.getItemId()) {
             case R.id.details_menu_anfahrt_planen:
                 PoiActions.navigateWithMaps(activity, poi);
                 break;
             case R.id.details_menu_anfahrt_mit_google_navigation:
                 PoiActions.startNavigation(activity, poi);
                 break;
             case R.id.details_menu_anrufen:
                 PoiActions.dialPhone(activity, poi);
                 break;
             case R.id.details_menu_email_schreiben:
                 PoiActions.sendEmail(activity, poi);
                 break;
             case R.id.details_menu_zum_adressbuch_hinzufuegen:
                 PoiActions.addToContacts(activity, poi);
                 break;
             case R.id.details_menu_offline_speichern:
                 Handler handler = new Handler();
                 handler.post(new SaveOfflineTask(activity));
                 break;
             case R.id.details_menu_edit_tour:
                 RoutingLauncher.startRoutingForTour(activity, poi);
                 break;
             case R.id.details_menu_per_email_verschicken:
                 ShareHelper.shareByMail(activity, poi);
                 break;
             case R.id.details_menu_als_vorlage_verwenden:
                 TrackingUtil.loadGeometryAndOpen(activity, poi);
                 break;
             case R.id.details_menu_mit_freunden_teilen:
                 Handler handler2 = new Handler();
                 handler2.post(new ShareWithFriendsTask(activity, poi));
                 break;
             case R.id.details_menu_aktuelle_bedingung_anlegen:
                 // Request code 432 is the code ConditionActivity's result comes back with in the
                 // activity's onActivityResult.
                 Intent intent = new Intent(activity, ConditionActivity.class);
                 intent.putExtra("RELATED_OBJECT", poi.getId());
                 activity.startActivityForResult(intent, 432);
                 break;
             case R.id.details_menu_export:
                 Handler handler3 = new Handler();
                 handler3.post(new ShareExportTask(activity, poi));
                 break;
             case R.id.details_menu_export_gpx:
                 Handler handler4 = new Handler();
                 handler4.post(new ExportGpxTask(activity, poi));
                 break;
             case R.id.details_menu_navigation_starten:
                 // Guidance starts only when GPS is on; otherwise a long toast joins the two GPS
                 // strings with a space.
                 if (LocationTracker.getInstance().isGpsEnabled()) {
                     RouteGuidanceLauncher.startGuidance(activity, poi);
                 } else {
                     Toast.makeText(activity,
                         activity.getString(R.string.GPS_ist_deaktiviert_) + " " + activity
                             .getString(
                                 R.string.Bitte_GPS_aktivieren__um_die_Navigation_starten_zu_koennen),
                         Toast.LENGTH_LONG
                     ).show();
                 }
                 break;
             default:
                 // Basket stuff
                 if (item.getTreeKey() != null) {
                     if (item.isChecked()) {
                         if (basket.addToBasket(poi, item.getTreeKey())) {
                             // The refresh result is set only when add or remove reports a change.
                             ActivityResults.setRefreshResultIfCalled(activity);
                         }
                     } else if (basket.removeFromBasket(poi, item.getTreeKey())) {
                         ActivityResults.setRefreshResultIfCalled(activity);
                     }
                     // The menu is invalidated in every basket case so prepareMenu shows the new
                     // checked state.
                     activity.supportInvalidateOptionsMenu();
                 }
                 break;
         }
         return 0;
     }

     public static void prepareMenu(BaseActivity activity, DetailedTourOrPoi poi, Menu menu) {
         // Skips everything for an empty menu or a null poi. Every id looked up below must exist
         // in the inflated menu, because findItem's result is used directly.
         if (menu.size() > 0 && poi != null) {
             // PoiActions
             menu.findItem(R.id.details_menu_anfahrt_planen).setVisible(PoiActions.canNavigateTo
                 (poi));
             menu.findItem(R.id.details_menu_anfahrt_mit_google_navigation).setVisible(PoiActions
                 .hasGeolocation((poi))
             );
             // Route guidance
             menu.findItem(R.id.details_menu_navigation_starten).setVisible
                 (RouteGuidanceLauncher.isGuidanceAvailable((Context) activity, poi));
             // Basket stuff
             FavoriteManager basket = BasketHelper.getBasketStore(activity);
             // This single check controls visibility of the main memo item and of every extra memo
             // basket item.
             boolean hasRoutingPermissions = PoiActions.canPlanRoute(activity, poi);
             // Memos
             Intent intent = new Intent();
             // The main memo item carries the MEMOS basket id as the "menu_tree" extra and is
             // checked when the poi is already in that basket.
             intent.putExtra("menu_tree", BasketType.MEMOS.getId());
             menu.findItem(R.id.details_menu_zum_merkzettel_hinzufuegen).setVisible
                 (hasRoutingPermissions).setTitle(R.string.Zum_Merkzettel_hinzufuegen)
                 .setChecked(basket.isInBasket(poi, BasketType.MEMOS.getId())).setIntent(intent);
             // Other Memos
             MenuItem memoMainItem = menu.findItem(R.id.details_menu_memo);

             // For each extra memo basket, an existing sub-menu item with the same title is
             // reused, so repeated prepareMenu calls add no duplicates. With duplicate display
             // names, a later basket reuses the earlier basket's item and overwrites its checked
             // state.
             for (BasketEntry basketEntry : basket.getExtraMemoBaskets()) {
                 MenuItem basketItem = null;
                 // check whether item is already in sub menu, we use that
                 SubMenu subMenu = memoMainItem.getSubMenu();

                 for (int i = 0; i < subMenu.size(); i++) {
                     if (subMenu.getItem(i).getTitle().equals(basketEntry.getDisplayName())) {
                         basketItem = subMenu.getItem(i);
                         break;
                     }
                 }
                 if (basketItem == null) {
                     Intent intentOther = new Intent();
                     intentOther.putExtra("menu_tree", basketEntry.getBasketId());
                     // A missing basket item is added as a checkable entry with id 0 and order 0
                     // in the main memo item's group, carrying its basket id as "menu_tree".
                     basketItem = subMenu.add(memoMainItem.getGroupId(), 0, 0, basketEntry
                         .getDisplayName()).setCheckable(true).setIntent(intentOther);
                 }
                 basketItem.setChecked(basket.isInBasket(poi, basketEntry.getBasketId())).setVisible
                     (hasRoutingPermissions);
             }
             menu.findItem(R.id.details_menu_offline_speichern).setVisible(SaveOfflineLauncher
                 .canSaveOffline(activity, poi));

             menu.findItem(R.id.details_menu_anrufen).setVisible(PoiActions.hasPhone(poi));
             menu.findItem(R.id.details_menu_email_schreiben).setVisible(PoiActions.hasEmail
                 (poi));
             menu.findItem(R.id.details_menu_zum_adressbuch_hinzufuegen).setVisible(PoiActions
                 .hasContactInfo(poi));
             menu.findItem(R.id.details_menu_edit_tour).setVisible(RoutingLauncher
                 .canRouteOwnTour(activity, poi));

             // Both planning-start items are always hidden here.
             menu.findItem(R.id.details_menu_start_planning_with_start).setVisible(false);
             menu.findItem(R.id.details_menu_start_planning_with_target).setVisible(false);
             menu.findItem(R.id.details_menu_per_email_verschicken).setVisible(ShareHelper
                 .isTourWithGeolocation((poi)));
             menu.findItem(R.id.details_menu_als_vorlage_verwenden).setVisible(TrackingUtil
                 .canTrack((poi)));
             menu.findItem(R.id.details_menu_mit_freunden_teilen).setVisible(ShareHelper
                 .canShareFacebook(poi));
             // Condition creation needs both the app config switch and support on the poi.
             menu.findItem(R.id.details_menu_aktuelle_bedingung_anlegen).setVisible(AppConfig2
                 .canCreateCurrentConditions() && poi.supportsConditions());
             // Export visibility follows canShareByMail, while the e-mail item above follows
             // isTourWithGeolocation.
             if (ShareHelper.canShareByMail((poi))) {
                 menu.findItem(R.id.details_menu_export).setVisible(true);
             } else {
                 menu.findItem(R.id.details_menu_export).setVisible(false);
             }

             menu.findItem(R.id.details_menu_export_gpx).setVisible(ShareHelper
                 .canShareTour((poi)));
         }
     }
}
