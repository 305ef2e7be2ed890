/*
 * Boots the app on a simulated phone and checks that the launcher lands on the main menu, which
 * first shows a start notice with an unticked "don't show again" box; after "ok" dismisses it, the
 * menu's entries are visible.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import device.DeviceContentResolver;
import device.Phone;

/** The launcher reaches the main menu, its start message can be answered, the menu shows its items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class MainActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own phone.
     */
    private final Phone phone = new Phone();

    /**
     * Runs even when the test fails, so no booted app carries over.
     */
    @After
    public void closeApp() {
        phone.close();
    }

    @Test
    public void launcherOpensTheMainMenuWithItsItems() {
        phone.boot();
        assertTrue(phone.top() instanceof MainActivity);
        List<String> first = phone.texts();
        assertTrue(first.toString(), first.contains("[ ] Diesen Hinweis nicht mehr zeigen"));

        // The entries are checked only after this tap dismisses the notice.
        phone.tap("ok");
        List<String> menu = phone.texts();
        assertTrue(menu.toString(), menu.contains("Touren"));
        assertTrue(menu.toString(), menu.contains("Karte"));
        assertTrue(menu.toString(), menu.contains("Entdecken"));
    }
}
