/*
 * Queries the app's data layer directly, without screens, against the replacement server's seed
 * data. TourDataManager supplies the tour category tree; ApiCache then turns a category id into
 * object ids and a comma-separated id list into detailed objects. Expected texts depend on the
 * session language resolved through AppConfig2, so each check picks the German or the English
 * text.
 */
package de.mirorix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.mirorix.application.AppConfig2;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ReplacementServer;

/** The app's platform API path (TourDataManager, ApiCache) against the replacement server's seed data. */
@RunWith(RobolectricTestRunner.class)
public class PlatformApiServerTest {

    @BeforeClass
    public static void startServer() {
        // Runs once, before any test of the class, so the server is up before the first request.
        ReplacementServer.start();
    }

    @Test
    public void categoryTreeIdsAndObjectsComeFromTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        String lang = AppConfig2.getSessionProvider().resolveLanguage();

        CatTree tree = TourDataManager.getInstance(context).getCatTree(TreeType.TOUR);
        assertNotNull(tree);
        Map<String, String> names = new HashMap<>();
        // The names are keyed by id, so the order of the categories in the tree does not matter.
        for (Category c : tree.getCategory()) {
            names.put(c.getId(), c.getName());
        }
        assertEquals("de".equals(lang) ? "Radfahren" : "Cycling", names.get("8982000"));

        ApiCache api = ApiCache.getInstance(context);
        Set<String> ids = api.getIdsForCategory("8982000", TreeType.TOUR);
        // Only membership is checked: 1500001 and 1500002 must be in the category and 1500004 must
        // not.
        assertTrue(String.valueOf(ids), ids.contains("1500001") && ids.contains("1500002") && !ids.contains("1500004"));

        // One comma-separated string fetches a tour and a POI together. The result is a Set with
        // no fixed order, so each object is checked by its id.
        Set<DetailedTourOrPoi> oois = api.getVerboseOois("1500001,1600001");
        assertEquals(2, oois.size());
        for (DetailedTourOrPoi o : oois) {
            if (o.getId().equals("1500001")) {
                assertEquals("de".equals(lang) ? "Emsradweg: Meppen – Haren" : "Ems Cycle Route: Meppen – Haren", o.getTitle());
                assertEquals(52.6906, o.getLatitude(), 1e-6);
            } else {
                assertEquals("1600001", o.getId());
                assertEquals(7.5326, o.getLongitude(), 1e-6);
            }
        }
    }
}
