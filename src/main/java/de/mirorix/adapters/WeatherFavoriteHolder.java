/*
 * Binds a weather favorite into a row with a weather icon, a title and, for local favorites with
 * valid weather, a location subtitle.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.WeatherFavorite;

class WeatherFavoriteHolder extends BaseViewHolder<WeatherFavorite> {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    final WeatherFavoriteAdapter adapter;

    public WeatherFavoriteHolder(WeatherFavoriteAdapter adapter, Context context, ViewGroup root) {
        super(R.layout.weather_list_item, context, root);
        this.adapter = adapter;

        this.iconView = (ImageView) getLayoutHolder().findView(R.id.weather_list_item_icon);
        this.titleView = (TextView) getLayoutHolder().findView(R.id.weather_list_item_text);
        this.subtitleView = (TextView) getLayoutHolder().findView(R.id.weather_list_item_subtext);
    }

    @Override
    public void bind(WeatherFavorite item, int position) {
        // Placeholder drawable when no weather image is available
        String iconUrl = "drawable://2130837981";

        // The fallback icon is replaced only when the favorite has valid weather that carries an
        // image; the image id is then appended to the drawable scheme.
        if (item.hasValidWeather() && item.getWeather().hasImage()) {
            iconUrl = "drawable://" + item.getWeather().getImageId();
        }
        loadImage(iconUrl, iconView);

        titleView.setText(item.getTitle());

        // Both branches set visibility and line limit, since reused rows keep the last row's
        // state; the title gets two lines when no subtitle takes the second one.
        if (item.isLocal() && item.hasValidWeather()) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(item.getWeather().getLocation());
            titleView.setMaxLines(1);
        } else {
            subtitleView.setVisibility(View.GONE);
            titleView.setMaxLines(2);
        }

    }
}
