/*
 * Tour access for the my-tours provider, whose item URIs sit below the "/tour" path. A new row for
 * an id that Ooi.isLocalId rejects is treated as a server tour: the web id takes the same value
 * and the state becomes "modified". Local ids start as "new". queryByState marks an existing tour
 * modified, or inserts a missing one and notifies observers.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.objects.Ooi;

public class TourProvider extends ContentSyncProvider<TourItem> {
    private static final String AUTHORITY = "content://de.mirorix.alpregio.Emsland.mytourscontentprovider/tour";

    public TourProvider(Context context) {
        super(context);
    }

    protected TourItem createTour() {
        return new TourItem();
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    protected ContentValues createValues(String id) {
        ContentValues values = new ContentValues();
        values.put("local_id", id);
        if (!Ooi.isLocalId(id)) {
            values.put("web_id", id);
            values.put("sync_state", "modified");
        } else {
            values.put("sync_state", "new");
        }
        return values;
    }

    @Override
    protected String[] getProjection() {
        return BasketSummaryColumns.columns;
    }

    public void registerTourObserver() {
        super.registerObserver(new AuthorityObserver("de.mirorix.alpregio.Emsland.mytourscontentprovider"));
    }

    public void queryByState(String id) {
        TourItem tour = super.findById(id);
        if (tour == null) {
            super.insertNew(id, true);
        } else {
            super.markModified(tour);
        }
    }

    @Override
    protected TourItem newInstance() {
        return createTour();
    }

}
