package de.mirorix.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.fragments.AvalancheWarningFragment;

import device.Phone;

/** J09: the avalanche report's regions from the server in its three tabs, and one region's warning. */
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
        phone.tap("Alphabet");

        phone.tap("Hümmling Süd");
        FragmentDisplayActivity warning = AppOnPhone.top(phone, FragmentDisplayActivity.class);
        assertTrue(warning.getSupportFragmentManager().getFragments().get(0) instanceof AvalancheWarningFragment);
        String shown = phone.texts().toString();
        assertTrue(shown, shown.contains("Wind slabs on embankments."));
    }
}
