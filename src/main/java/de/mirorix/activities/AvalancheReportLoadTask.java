/*
 * Fetches the avalanche report through ApiCache and shows its regions in the two list fragments
 * tagged "list_alphabet" and "list_distance". onPreExecute puts the activity into loading state
 * and turns off refresh in each fragment that exists. doInBackground delegates to loadReport, and
 * onPostExecute passes the result to showReport. showReport ends the loading state, turns refresh
 * back on, fills both lists and reports a failed load.
 */
package de.mirorix.activities;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.ApiCache;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.AvalancheReportListFragment;
import de.mirorix.objects.AvalancheReport;

import java.util.ArrayList;

class AvalancheReportLoadTask extends com.drasator.common.AsyncJob {
   final AvalancheReportActivity activity;
   /**
    * When true, ApiCache is asked not to serve its cached report; the flag goes unchanged into
    * getAvalancheReport.
    */
   final boolean forceReload;

   AvalancheReportLoadTask(AvalancheReportActivity activity, boolean forceReload) {
      this.activity = activity;
      this.forceReload = forceReload;
   }

   protected AvalancheReport loadReport(Void... voids) {
      ApiCache apiCache = ApiCache.getInstance(MyApplication.getAppContext());
      return apiCache.getAvalancheReport(this.forceReload);
   }

   protected void showReport(AvalancheReport report) {
      this.activity.setLoading(false);
      // A null report and one whose isValid() is false are treated alike: both fragments receive
      // an empty list instead of regions, and one error dialog is shown.
      boolean isValid = report != null && report.isValid();

      // Each fragment is looked up and null-checked on its own because either one may not be
      // attached.
      AvalancheReportListFragment asAlphabet = (AvalancheReportListFragment)this.activity.getSupportFragmentManager().findFragmentByTag("list_alphabet");
      if(asAlphabet != null) {
         asAlphabet.setRefreshEnabled(true);
         asAlphabet.setRegions(isValid?report.getRegions():new ArrayList<>());
      }

      AvalancheReportListFragment asDistance = (AvalancheReportListFragment)this.activity.getSupportFragmentManager().findFragmentByTag("list_distance");
      if(asDistance != null) {
         asDistance.setRefreshEnabled(true);
         asDistance.setRegions(isValid?report.getRegions():new ArrayList<>());
      }

      if(!isValid) {
         this.activity.showErrorMessage(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
      }

   }

   @Override
   protected Object doInBackground(Object[] objArr) {
      return this.loadReport((Void[])objArr);
   }

   @Override
   protected void onPostExecute(Object obj) {
      this.showReport((AvalancheReport)obj);
   }

   @Override
   protected void onPreExecute() {
      this.activity.setLoading(true);

      AvalancheReportListFragment distance = (AvalancheReportListFragment)this.activity.getSupportFragmentManager().findFragmentByTag("list_alphabet");
      if(distance != null) {
         distance.setRefreshEnabled(false);
      }

      distance = (AvalancheReportListFragment)this.activity.getSupportFragmentManager().findFragmentByTag("list_distance");
      if(distance != null) {
         distance.setRefreshEnabled(false);
      }

   }
}
