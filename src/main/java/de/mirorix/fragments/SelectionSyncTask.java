/*
 * Background worker that turns POI selection toggles from MyMapPanelFragment into MYMAP basket
 * updates. enqueue adds changes to a queue guarded by its own monitor. processQueue, run from
 * doInBackground, takes changes one at a time, publishes progress so onProgressUpdate adjusts map
 * markers on the UI thread, writes each change to the basket store, and waits on the queue while
 * it is empty. shutdown writes whatever is still queued in bulk, cancels the task and wakes the
 * worker so it exits.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.support.v4.util.Pair;
import android.widget.Toast;

import com.drasator.common.AsyncJob;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.api.BasketHelper;
import de.mirorix.api.FavoriteManager;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class SelectionSyncTask extends AsyncJob {
		/**
		 * Holds at most one pending change per POI, because enqueue replaces older ones; all
		 * access synchronizes on this queue.
		 */
		private Queue<Pair<DetailedTourOrPoi, Boolean>> pendingChanges;
		private FavoriteManager basketService;
		final MyMapPanelFragment panel;

		SelectionSyncTask(MyMapPanelFragment panel, Context context) {
			this.panel = panel;
			this.basketService = BasketHelper.getBasketStore(context);
			this.pendingChanges = new LinkedList<>();
		}

		// works off queued selection changes, waiting while the queue is empty, until cancelled
		public Void processQueue(Void... params) {
			while (!isCancelled()) {
				Pair<DetailedTourOrPoi, Boolean> entry = null;
				// The lock is held only to poll or wait, never during the basket store call, so
				// enqueue is not blocked by slow writes.
				synchronized (pendingChanges) {
					entry = pendingChanges.poll();
					if (entry == null) {
						// Rechecked under the lock so that a shutdown which has already cancelled
						// and notified does not leave the worker waiting.
						if (isCancelled()) {
							break;
						}
						DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: nothing to do...taking a sleep");
						try {
							pendingChanges.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: woke up...there's work to do");
						// After waking, the loop rechecks cancellation and polls again; an
						// interrupt is treated like a wakeup.
						continue;
					}
				}
				DetailedTourOrPoi poi = entry.first;
				DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: working on " + poi.getTitle() + "(" + poi.getId() + ")");
				// Markers are updated through publishProgress before the store write, so the map
				// reflects the change without waiting for it; nothing is published once the task
				// is cancelled.
				if (entry.second) {
					if (!isCancelled()) {
						publishProgress(3, poi, true);
					}
					basketService.addToBasket((TourOrPoi) poi, BasketType.MYMAP);
					DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: added " + poi.getTitle() + "(" + poi.getId() + ") to mymap basket");
				} else {
					if (!isCancelled()) {
						publishProgress(3, entry.first, false);
					}
					basketService.removeFromBasket((TourOrPoi) entry.first, BasketType.MYMAP);
					DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: removed " + poi.getTitle() + "(" + poi.getId() + ") from mymap basket");
				}
			}
			return null;
		}

		public void shutdown() {
			synchronized (pendingChanges) {
				DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: Shutdown-> queue has size " + pendingChanges.size());
				List<TourOrPoi> selectedPois = new ArrayList<>();
				List<TourOrPoi> deselectedPois = new ArrayList<>();
				for (Pair<DetailedTourOrPoi, Boolean> e : pendingChanges) {
					if (e.second) {
						selectedPois.add(e.first);
					} else {
						deselectedPois.add(e.first);
					}
				}
				DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: Shutdown-> adding " + selectedPois.size());
				DebugLog.debug(getClass(), "MyMapSelectionHandlerTask: Shutdown-> removing " + deselectedPois.size());
				// Pending changes are written on the calling thread here, so they reach the store
				// even though the worker stops.
				basketService.addToBasket(selectedPois, BasketType.MYMAP.getId());
				basketService.removeFromBasket(deselectedPois, BasketType.MYMAP.getId());
				// Cancels before notifying so the woken worker sees isCancelled and exits.
				cancel(false);
				pendingChanges.clear();
				pendingChanges.notify();
			}
		}

		public void enqueue(final DetailedTourOrPoi poi, final boolean selected) {
			synchronized (pendingChanges) {
				for (Iterator<Pair<DetailedTourOrPoi, Boolean>> it = pendingChanges.iterator(); it.hasNext();) {
					// Removes earlier pending changes for the same POI so only the latest state is
					// written; for example, a select followed by a deselect before processing
					// leaves just the deselect.
					if (it.next().first.equals(poi)) {
						it.remove();
					}
				}
				pendingChanges.add(new Pair<>(poi, selected));
				// Wakes the worker if it is waiting on an empty queue.
				pendingChanges.notify();
			}
		}

		@Override
		public Object doInBackground(final Object[] params) {
			return processQueue((Void[]) params);
		}

		@Override
		protected void onProgressUpdate(final Object... values) {
			// Code 3, published by processQueue, carries the POI and its new selected state; code
			// 2 shows a load-error toast and redraws the spinner and list.
			switch (((Integer) values[0]).intValue()) {
			case 2:
				Toast.makeText(panel.getActivity(),
						R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_,
						Toast.LENGTH_LONG).show();
				panel.adapter2.notifyDataSetChanged();
				panel.refresh();
				break;
			case 3:
				final DetailedTourOrPoi poi = (DetailedTourOrPoi) values[1];
				if ((Boolean) values[2]) {
					panel.parentFragment.getMarkerManager().addItem(poi);
				} else {
					panel.parentFragment.getMarkerManager().removeItem(poi);
				}
				// Reclusters after each single change so the map redraws with the updated marker
				// set.
				panel.parentFragment.getMarkerManager().startClustering(true);
				break;
			}
		}
}
