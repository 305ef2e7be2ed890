package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.fragments.AvalancheWarningFragment;
import de.mirorix.fragments.BaseMapFragment;

import device.Phone;

/** The avalanche report's regions from the server in its three tabs, and one region's warning. */
@RunWith(RobolectricTestRunner.class)
public class AvalancheTest {

    @Test
    public void regionsInAllTabsAndTheWarningOfOne() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Winter");
        phone.tap("Lawinenlage");
        AvalancheReportActivity report = AppOnPhone.top(phone, AvalancheReportActivity.class);
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("Hümmling Nord", "Hümmling Süd")));
        phone.tap("Entfernung");
        assertTrue(phone.texts().toString(), phone.texts().contains("Hümmling Süd"));
        phone.tap("Karte");
        AppOnPhone.top(phone, AvalancheReportActivity.class);
        // the avalanche map layer (stored by ApiCache with the report) shows its region polygons
        BaseMapFragment mapTab = (BaseMapFragment) report.findFragmentByTag("map");
        GoogleMap map = ((SupportMapFragment) mapTab.getChildFragmentManager().findFragmentByTag("mapFragment")).getMap();
        assertEquals(2, map.getPolygons().size());
        phone.tap("Alphabet");

        phone.tap("Hümmling Süd");
        FragmentDisplayActivity warning = AppOnPhone.top(phone, FragmentDisplayActivity.class);
        assertTrue(warning.getSupportFragmentManager().getFragments().get(0) instanceof AvalancheWarningFragment);
        String shown = phone.texts().toString();
        assertTrue(shown, shown.contains("Wind slabs on embankments."));
        // the header tells the day the report is valid from
        assertTrue(shown, shown.contains("Lawinenlage am " + DateUtils.formatDateTime(warning, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
    }

    /** The avalanche layer chosen in the map type dialog, its group opened by the group's arrow, shows the regions on the main map. */
    @Test
    public void avalancheLayerFromTheMapTypeDialog() {
        Phone phone = AppOnPhone.boot();
        phone.tap("Karte");
        if (phone.texts().contains("Nein")) {
            phone.tap("Nein"); // the slow network hint
        }
        phone.tap("Kartentyp waehlen");
        phone.tap("outdooractive Winter > pfeil_ausklappen");
        phone.tap("Lawinenlage");
        phone.tap("Fertig");
        assertTrue(phone.texts().toString(), phone.texts().containsAll(java.util.Arrays.asList("(marker) Hümmling Nord", "(marker) Hümmling Süd")));
    }
}
