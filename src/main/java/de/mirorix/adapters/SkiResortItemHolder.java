/*
 * Fills a ski resort row: title, distance to the poi, total run length, an opened-percentage bar,
 * snow depth at the top and current weather. Values start as sentinels and are overwritten only
 * from the parts of the Skiresort that are present, so missing data shows a no-data text instead
 * of a number. The poi's thumbnail and icons are bound last through the parent holder.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.location.DistanceUtils;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.SkiresortGeneral;
import de.mirorix.objects.SkiresortSnow;
import de.mirorix.objects.SkiresortWeather;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.UnitConversions;
import de.mirorix.views.PercentageView;

public class SkiResortItemHolder extends TourOrPoiItemHolder {
    private PercentageView statusView = ((PercentageView) getLayoutHolder().findView(R.id.listItemStatus));
    private TextView runwayDistanceView = ((TextView) getLayoutHolder().findView(R.id.listItemRunwayDistance));
    private TextView snowDepthView = ((TextView) getLayoutHolder().findView(R.id.listItemDepthOfSnow));
    private TextView weatherView = ((TextView) getLayoutHolder().findView(R.id.listItemWeather));
    private ImageView weatherIconView = ((ImageView) getLayoutHolder().findView(R.id.listItemWeatherIcon));

    public SkiResortItemHolder(Context context, ViewGroup parent) {
        super(R.layout.list_item_skiresort, context, parent);
    }

    @Override
    public void bind(TourOrPoi poi, int index) {
        // Sentinels: 0 for length and lifts, -1 for snowfall and Integer.MAX_VALUE for temperature
        // each mean no value, so a real reading equal to one of them also shows as no data.
        float length = 0.0f;
        boolean successful = false;
        boolean open = false;
        float lifts = 0.0f;
        int snowfallTop = -1;
        int airTemperature = Integer.MAX_VALUE;
        int weatherDrawable = R.drawable.no_weather;
        Skiresort skiresort = poi.getSkiresort();
        if (skiresort != null) {
            successful = skiresort.hasCurrentOpenedState();
            open = skiresort.isOpened();
            SkiresortGeneral general = skiresort.getGeneral();
            if (general != null) {
                length = general.getLengthTotal();
                lifts = general.getLiftsTotal();
            }
            SkiresortSnow snow = skiresort.getSnow();
            if (snow != null) {
                snowfallTop = snow.getSnowfallTotalTop();
            }
            SkiresortWeather weather = skiresort.getWeather();
            if (weather != null) {
                airTemperature = weather.getTemperature();
                weatherDrawable = weather.getDrawableId();
            }
        }
        setTitle(poi);
        setDistance(DistanceUtils.formatDistanceToPoi(poi));
        if (length != 0.0f) {
            showText(this.runwayDistanceView, DistanceUtils.formatDistance(length));
        } else {
            setTextRes(this.runwayDistanceView, R.string.k_A_);
        }
        // The negative background gradient depends on whether an opened state is known; colours
        // are given as RGB fractions between 0 and 1.
        if (successful) {
            this.statusView.setNegativeBackground(PercentageView.createGradient(UnitConversions.rgb(0.945d, 0.773d, 0.796d), UnitConversions.rgb(0.878d, 0.788d, 0.8d)));
        } else {
            this.statusView.setNegativeBackground(PercentageView.createGradient(UnitConversions.rgb(0.953d, 0.929d, 0.784d), UnitConversions.rgb(0.937d, 0.875d, 0.776d)));
        }
        // Without a known state the bar shows 0 with the no-information label, an open resort
        // shows its opened percentage with no label, and a closed one shows 0 with the closed
        // label.
        if (!successful) {
            this.statusView.setPercentage(0, resolveString(R.string.Keine_Angabe));
        } else if (open) {
            // skiresort cannot be null here, because successful is set true only inside the null
            // check above.
            this.statusView.setPercentage(skiresort.getSkiresortOpenedPercentage(), null);
        } else {
            this.statusView.setPercentage(0, resolveString(R.string.Geschlossen));
        }
        // Snow depth needs both a snowfall reading and a nonzero lift total; e.g. 40 cm with 0
        // lifts still shows the no-data text.
        if (snowfallTop == -1 || lifts == 0.0f) {
            setTextRes(this.snowDepthView, R.string.k_A_);
        } else {
            showText(this.snowDepthView, snowfallTop + " cm");
        }
        // The icon is set on every bind, falling back to the no_weather drawable, so a recycled
        // row does not keep another resort's icon.
        this.weatherIconView.setImageResource(weatherDrawable);
        // A reading such as -3 is shown as "-3 °C".
        if (airTemperature != Integer.MAX_VALUE) {
            showText(this.weatherView, airTemperature + " °C");
        } else {
            setTextRes(this.weatherView, R.string.k_A_);
        }
        bindImage(poi);
    }
}
