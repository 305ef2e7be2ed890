package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import de.mirorix.api.TourDataManager;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.objects.WeatherFavorite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.Phone;

/**
 * Weather favourites added by address, the forecast pager from the server, refresh and delete; the local weather
 * near the phone and the favourites' markers on the map tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private Phone phone;

    /** Closes the screens: the map's panel ends its worker, which else keeps a pool thread for the next test. */
    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void addByAddressForecastDaysRefreshAndDelete() {
        phone = AppOnPhone.boot();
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

        phone.pull();
        assertEquals(1, added(weather).size());
        weather.onDeleteRequested(Collections.singleton(favourites.get(0)));
        phone.settle();
        assertEquals(0, added(weather).size());
    }

    /** A fix makes the local weather take the nearest tour's forecast; the map tab shows a marker per favourite. */
    @Test
    public void localWeatherNearThePhoneAndMarkersOnTheMap() {
        phone = AppOnPhone.boot();
        ShadowLocationManager device = Shadows.shadowOf(
                (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        phone.tap("Wetter");
        device.simulateLocation(AppOnPhone.fix(52.52, 7.32, 10f)); // in Lingen
        phone.settle();
        WeatherFavoritesActivity weather = AppOnPhone.top(phone, WeatherFavoritesActivity.class);
        WeatherFavorite local = TourDataManager.getInstance(weather).getWeatherFavorites().get(0);
        assertTrue(local.isLocal());
        assertEquals("1500007", local.getObjectId()); // Lake Dankern Loop from Lingen
        assertTrue(local.hasValidWeather());

        phone.tap("Neu");
        phone.type("Meppen");
        phone.tap("Suchen");
        phone.tap("Meppen, Landkreis Emsland, Niedersachsen, 49716, Germany");
        phone.tap("Karte");
        BaseMapFragment mapTab = (BaseMapFragment) weather.findFragmentByTag("map");
        GoogleMap map = ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
        Map<String, Marker> markers = new HashMap<>();
        for (Marker m : map.getMarkers()) {
            markers.put(m.getTitle(), m);
        }
        assertEquals(new ArrayList<>(markers.keySet()).toString(), 2, markers.size());
        Marker here = markers.get("Lokales Wetter");
        assertEquals(52.52, here.getPosition().latitude, 1e-6);
        assertEquals(7.32, here.getPosition().longitude, 1e-6);
        Marker meppen = markers.get("Meppen, Landkreis Emsland,…");
        assertEquals(52.69, meppen.getPosition().latitude, 0.05);

        // the marker's info window opens the forecast of that favourite
        phone.tap("Meppen, Landkreis Emsland,…");
        phone.tap("Meppen, Landkreis Emsland,…");
        WeatherDetailsPagerActivity days = AppOnPhone.top(phone, WeatherDetailsPagerActivity.class);
        assertEquals("1500001", days.getIntent().getStringExtra("OBJECT_ID"));
    }

    /** The favourites the user added (without the local weather entry). */
    private static List<WeatherFavorite> added(WeatherFavoritesActivity weather) {
        List<WeatherFavorite> list = new java.util.ArrayList<>(TourDataManager.getInstance(weather).getWeatherFavorites());
        list.removeIf(WeatherFavorite::isLocal);
        return list;
    }
}
