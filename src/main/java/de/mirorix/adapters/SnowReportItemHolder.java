/*
 * Fills a snow report row for a ski resort: title with an open or closed badge, snow depth on the
 * mountain and in the valley, the last snowfall, the top snowfall, snow quality, a country flag
 * and the current weather. Each part of the Skiresort is read only if present; otherwise sentinel
 * defaults stay and are shown as a no-data text. The bind sets every view in each branch, so a
 * recycled row keeps nothing from its previous item.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Skiresort;
import de.mirorix.objects.SkiresortGeneral;
import de.mirorix.objects.SkiresortSnow;
import de.mirorix.objects.SkiresortWeather;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.DateFormats;

import java.util.Locale;

public class SnowReportItemHolder extends TitledPoiHolder {
    private TextView snowfallTotalsView = ((TextView) getLayoutHolder().findView(R.id.list_item_snowreport_snowfalltotals));
    private TextView lastSnowfallView = ((TextView) getLayoutHolder().findView(R.id.list_item_snowreport_lastsnowfall));
    private TextView snowfallTopView = ((TextView) getLayoutHolder().findView(R.id.list_item_snowreport_snowfalltop));
    private TextView snowQualityView = ((TextView) getLayoutHolder().findView(R.id.list_item_snowreport_snowquality));
    private ImageView countryView = ((ImageView) getLayoutHolder().findView(R.id.list_item_snowreport_country));
    private TextView weatherView = ((TextView) getLayoutHolder().findView(R.id.list_item_snowreport_weather));
    private ImageView weatherIconView = ((ImageView) getLayoutHolder().findView(R.id.list_item_snowreport_weather_icon));

    public SnowReportItemHolder(Context context, ViewGroup parent) {
        super(R.layout.list_item_snowreport, context, parent);
    }

    @Override
    public void bind(TourOrPoi item, int position) {
        // length actually receives the lift total below, and a zero value hides all snowfall
        // numbers; -1 marks a missing snowfall reading and Integer.MAX_VALUE a missing
        // temperature.
        float length = 0.0f;
        int snowfallTotalTop = -1;
        int snowfallTotalBase = -1;
        int snowfallTop = -1;
        String lastSnowfall = null;
        String snowQualityTop = null;
        boolean hasState = false;
        boolean opened = false;
        int airTemperature = Integer.MAX_VALUE;
        int weatherDrawable = R.drawable.no_weather;
        Skiresort skiresort = item.getSkiresort();
        if (skiresort != null) {
            hasState = skiresort.hasCurrentOpenedState();
            opened = skiresort.isOpened();
            SkiresortGeneral general = skiresort.getGeneral();
            if (general != null) {
                length = general.getLiftsTotal();
            }
            SkiresortSnow snow = skiresort.getSnow();
            if (snow != null) {
                snowfallTotalTop = snow.getSnowfallTotalTop();
                snowfallTotalBase = snow.getSnowfallTotalBase();
                snowfallTop = snow.getSnowfallTop();
                // Holds the result of DateFormats.parseAnyDate; a null result shows the
                // no-information text.
                lastSnowfall = DateFormats.parseAnyDate(snow.getLastSnowfall());
                snowQualityTop = snow.getSnowQualityTop();
            }
            SkiresortWeather weather = skiresort.getWeather();
            if (weather != null) {
                airTemperature = weather.getTemperature();
                weatherDrawable = weather.getDrawableId();
            }
        }
        setTitle(item);
        // The open or closed badge appears only when the resort reports a current state; passing 0
        // clears any drawable left from a recycled row.
        if (hasState) {
            int drawableId;
            if (opened) {
                drawableId = R.drawable.btn_offen;
            } else {
                drawableId = R.drawable.btn_geschlossen;
            }
            setTitleDrawable(drawableId);
        } else {
            setTitleDrawable(0);
        }
        // Two lines, mountain then valley, each a label and a depth; e.g. depths 120 and 35 with
        // lifts present give the mountain label with "120 cm" over the valley label with "35 cm",
        // while a missing depth shows the no-data text in its place.
        String format = "%s: %s\n%s: %s";
        Object[] objArr = new Object[4];
        objArr[0] = resolveString(R.string.Berg);
        objArr[1] = (snowfallTotalTop == -1 || length == 0.0f) ? resolveString(R.string.k_A_) : snowfallTotalTop + " cm";
        objArr[2] = resolveString(R.string.Tal);
        objArr[3] = (snowfallTotalBase == -1 || length == 0.0f) ? resolveString(R.string.k_A_) : snowfallTotalBase + " cm";
        showText(this.snowfallTotalsView, String.format(Locale.getDefault(), format, objArr));
        if (lastSnowfall != null) {
            showText(this.lastSnowfallView, lastSnowfall);
        } else {
            setTextRes(this.lastSnowfallView, R.string.Keine_Angabe);
        }
        if (snowfallTop == -1 || length == 0.0f) {
            setTextRes(this.snowfallTopView, R.string.Keine_Angabe);
        } else {
            showText(this.snowfallTopView, snowfallTop + " cm");
        }
        if (snowQualityTop != null) {
            showText(this.snowQualityView, snowQualityTop);
        } else {
            setTextRes(this.snowQualityView, R.string.Keine_Angabe);
        }
        int countryDrawableId = item.getCountryDrawableId();
        // Visibility 0 is VISIBLE and 4 is INVISIBLE, so a missing flag still keeps its space in
        // the row.
        if (countryDrawableId != 0) {
            this.countryView.setVisibility(0);
            this.countryView.setImageResource(countryDrawableId);
        } else {
            this.countryView.setVisibility(4);
        }
        // The icon is always set, falling back to the no_weather drawable when no weather is
        // present.
        this.weatherIconView.setImageResource(weatherDrawable);
        if (airTemperature != Integer.MAX_VALUE) {
            showText(this.weatherView, airTemperature + " °C");
        } else {
            setTextRes(this.weatherView, R.string.k_A_);
        }
    }
}
