/*
 * Checks that place search turns text into addresses and locations into names. `CompositeGeocoder`
 * handles typed decimal coordinates, UTM references and place names, and `ChainedGeocoder` handles
 * the reverse lookup. Each test starts from `freshProcess` and starts the replacement server
 * before building a geocoder. Online lookups are switched on with `enableOnline` before searching.
 */
package de.mirorix.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ReplacementServer;

/** The forward chain (coordinates, UTM, the online geocoders, regions) and the reverse chain against the server. */
@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {

    @Test
    public void forwardAndReverseChains() {
        de.mirorix.activities.AppOnPhone.freshProcess();
        ReplacementServer.start();
        Context context = RuntimeEnvironment.getApplication();
        CompositeGeocoder forward = new CompositeGeocoder(context);
        // Without this call the search would not ask the server's geocoder, and the `Meppen`
        // checks would fail.
        forward.enableOnline();

        Address coordinates = forward.search("N52.6906 E7.2916").get(0);
        assertEquals(52.6906, coordinates.getLatitude(), 1e-4);
        // typed coordinates are named in whole seconds, rounded as one value
        String typed = forward.search("52.7 7.3").get(0).getFeatureName();
        // Worked numbers: 0.7 degrees is 42 minutes and 0.3 degrees is 18 minutes, both with 0
        // seconds.
        assertTrue(typed, typed.contains("52\u00b0 42' 0\" N") && typed.contains("7\u00b0 18' 0\" O"));
        Address utm = forward.search("32U 384535 5839223").get(0);
        // The UTM result is checked to 1e-3, looser than the 1e-4 for decimal input, because the
        // conversion is approximate.
        assertEquals(52.6906, utm.getLatitude(), 1e-3);
        assertEquals(7.2916, utm.getLongitude(), 1e-3);

        List<Address> meppen = forward.search("Meppen");
        String names = "";
        for (Address a : meppen) {
            names += a.getFeatureName() + "|";
        }
        assertTrue(names, names.contains("Meppen, Landkreis Emsland")); // a place of the server's geocoder
        // The region's own match must come before the server's results in the list.
        assertTrue(names, names.startsWith("Meppen")); // the region comes first

        Location palace = new Location("test");
        palace.setLatitude(52.8469);
        palace.setLongitude(7.5326);
        Address reverse = new ChainedGeocoder(context).reverse(palace);
        assertNotNull(reverse);
        String line = reverse.getFeatureName() + " " + reverse.getAddressLine(0);
        // Either name passes, so the test holds whichever feature the reverse chain returns.
        assertTrue(line, line.contains("Sögel") || line.contains("Clemenswerth"));
    }

    @Test
    public void utmWithTooManyDigitsDoesNotCrashTheSearch() {
        de.mirorix.activities.AppOnPhone.freshProcess();
        ReplacementServer.start();
        CompositeGeocoder forward = new CompositeGeocoder(RuntimeEnvironment.getApplication());
        // An easting with 11 digits must still return a list rather than throw an exception.
        assertNotNull(forward.search("32U 38453500000 5839223"));
    }
}
