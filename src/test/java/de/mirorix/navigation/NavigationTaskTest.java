/*
 * Checks menu navigation by tapping labels on a Phone whose content resolver is replaced by
 * DeviceContentResolver. Tools leads to its submenu and on to the compass, and the Service
 * submenu's Impressum leads to the version dialog. A new Phone is created for each test and closed
 * after it.
 */
package de.mirorix.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.tools.CompassActivity;
import device.DeviceContentResolver;
import device.Phone;

/** A tap on a menu item opens its submenu or its screen; the info submenu offers the version dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceContentResolver.class)
public class NavigationTaskTest {

    private final Phone phone = new Phone();

    @After
    public void closeApp() {
        // Runs after each test, whether it passed or failed.
        phone.close();
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        phone.boot();
        // The first tap after boot answers the "ok" prompt that boot leaves on screen.
        phone.tap("ok");

        phone.tap("Tools");
        assertTrue(phone.top() instanceof SubmenuNavigationActivity);
        assertTrue(phone.texts().contains("Kompass"));
        phone.tap("Kompass");
        assertEquals(CompassActivity.class, phone.top().getClass());

        phone.back();
        // Two back steps go from the compass to the submenu and then to the main menu, where
        // Service can be tapped.
        phone.back();
        phone.tap("Service");
        phone.tap("Impressum");
        assertTrue(phone.texts().toString(), phone.texts().contains("Lizenzhinweise"));
        phone.tap("Versionsinformation");
        assertTrue(phone.texts().toString(), phone.texts().contains("In Zwischenablage kopieren"));
    }
}
