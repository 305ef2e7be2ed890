/*
 * One forecast row: the weather_item_view layout is inflated into this LinearLayout, and it holds
 * a time text, a forecast text, a forecast image and a values text. Each setter writes directly
 * into one of those child views, which inflateLayout looks up in the constructor. For that reason
 * the setters can be used only after construction.
 */
package de.mirorix.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.InflatedView;
import de.mirorix.images.ImageHelper;

public class WeatherItemView extends LinearLayout {

    private ImageView forecastImage;
    private TextView forecastView;
    private TextView timeView;
    private TextView valuesView;

    public WeatherItemView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        InflatedView inflatedView = InflatedView.inflate(R.layout.weather_item_view, context, this);
        timeView = (TextView) inflatedView.findView(R.id.weather_item_time);
        forecastView = (TextView) inflatedView.findView(R.id.weather_item_forecast);
        forecastImage = (ImageView) inflatedView.findView(R.id.weather_item_image);
        valuesView = (TextView) inflatedView.findView(R.id.weather_item_values);
    }

    public void setForecast(String forecast) {
        forecastView.setText(forecast);
    }

    public void setForecastImage(int resourceId) {
        // A resource id of 0 means no image: the call is skipped and any image shown before stays
        // visible.
        if (resourceId != 0) {
            ImageHelper.setImageResource(forecastImage, resourceId);
        }
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setWeatherValues(String weatherValues) {
        valuesView.setText(weatherValues);
    }
}
