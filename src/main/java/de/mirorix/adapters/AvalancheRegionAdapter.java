/*
 * Binds avalanche report regions into a selectable list, creating every row holder as an
 * AvalancheRegionViewHolder whatever view type is requested.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.AvalancheReport;

public class AvalancheRegionAdapter extends SelectableAdapter<AvalancheReport.AvalancheRegion> {
    public AvalancheRegionAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<AvalancheReport.AvalancheRegion> createViewHolder(Context context, ViewGroup parent, int type) {
        return new AvalancheRegionViewHolder(this, context, parent);
    }
}
