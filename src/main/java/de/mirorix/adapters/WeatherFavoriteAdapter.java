/*
 * Lists weather favorites using WeatherFavoriteHolder rows and keeps local favorites out of the
 * selection.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;

import de.mirorix.objects.WeatherFavorite;

/**
 * Adapter for weather favorites. Local favorites cannot be selected.
 */
public class WeatherFavoriteAdapter extends SelectableAdapter<WeatherFavorite> {

    public WeatherFavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<WeatherFavorite> createViewHolder(Context context, ViewGroup root, int viewType) {
        return new WeatherFavoriteHolder(this, context, root);
    }

    /**
     * Null items and local favorites report false; every other favorite can be selected.
     */
    @Override
    protected boolean isSelectable(WeatherFavorite item) {
        return item != null && !item.isLocal();
    }
}
