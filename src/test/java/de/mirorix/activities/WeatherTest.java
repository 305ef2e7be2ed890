package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.api.TourDataManager;
import de.mirorix.objects.WeatherFavorite;

import java.util.Collections;
import java.util.List;

import device.Phone;

/** J08: weather favourites added by address, the forecast pager from the server, refresh and delete. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Test
    public void addByAddressForecastDaysRefreshAndDelete() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Wetter");
        phone.tap("Neu");
        phone.type("Meppen");
        phone.tap("Suchen");
        phone.tap("Meppen, Landkreis Emsland, Niedersachsen, 49716, Germany");
        WeatherFavoritesActivity weather = AppOnPhone.top(phone, WeatherFavoritesActivity.class);
        List<WeatherFavorite> favourites = added(weather);
        assertEquals(1, favourites.size());
        assertEquals(52.69, favourites.get(0).getLocation().getLatitude(), 0.05);
        assertTrue(favourites.get(0).hasValidWeather()); // the forecast of the nearest place the server knows

        phone.tap("Meppen, Landkreis Emsland");
        WeatherDetailsPagerActivity days = AppOnPhone.top(phone, WeatherDetailsPagerActivity.class);
        ViewPager pager = AppOnPhone.find(days.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(phone.texts().toString(), phone.texts().contains("Today"));
        phone.back();

        weather.onRefreshRequested();
        phone.settle();
        assertEquals(1, added(weather).size());
        weather.onDeleteRequested(Collections.singleton(favourites.get(0)));
        phone.settle();
        assertEquals(0, added(weather).size());
    }

    /** The favourites the user added (without the local weather entry). */
    private static List<WeatherFavorite> added(WeatherFavoritesActivity weather) {
        List<WeatherFavorite> list = new java.util.ArrayList<>(TourDataManager.getInstance(weather).getWeatherFavorites());
        list.removeIf(WeatherFavorite::isLocal);
        return list;
    }
}
