package de.mirorix.augmentedreality;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33: the peak finder reads the bundled peak database around the viewer's position. */
@RunWith(RobolectricTestRunner.class)
public class PeakFinderSourceTest {

    @Test
    public void peaksAroundOsnabrueckComeFromTheBundledDatabase() {
        Location viewer = new Location(LocationManager.GPS_PROVIDER);
        viewer.setLatitude(52.2799);
        viewer.setLongitude(8.0472);
        viewer.setAltitude(70);
        DeviceOrientation.setLocation(viewer);

        List<ArPoint> peaks = new PeakFinderSource(RuntimeEnvironment.getApplication()).getPois();
        assertNotNull(peaks);
        List<String> names = new ArrayList<>();
        for (ArPoint peak : peaks) {
            names.add(peak.getName());
        }
        // the Teutoburg Forest is in range, the Alps are not
        assertTrue(names.toString(), names.toString().contains("Dörenberg"));
        assertTrue(names.toString(), !names.toString().contains("Zugspitze"));
    }
}
