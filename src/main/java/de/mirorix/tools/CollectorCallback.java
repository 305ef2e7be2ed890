package de.mirorix.tools;

import de.mirorix.objects.TourOrPoi;

import java.util.Set;

/**
 * Result of a {@link CollectorRequest}; called on the UI thread.
 */
interface CollectorCallback {

    void onError();

    void onSuccess(Set<TourOrPoi> pois);
}
