package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app, not a test of it): runs the app on a stand-in phone
 * (Robolectric) and takes commands, so a person can use the program without a device.
 *
 * Run (README, "Run the app"):
 *   mvn -q test -Dtest=DeviceStandIn -Ddevice.commands="screen; tap Karte; back; shot target/menu.png"
 *   mvn -q test -Dtest=DeviceStandIn -Ddevice.script=commands.txt      (one command per line)
 * Commands: tap TEXT (a visible text, a menu title, a page's link or form button, a field's hint or label, a map marker, "item N",
 * "ROW > TEXT"), type TEXT (into the focused or first empty text field), enter (the keyboard's action key),
 * search TEXT (into the app's search dialog), longtap TEXT or LAT LON (on a text or the map), pull (pull to
 * refresh), open URI (a link or file from another app), qr TEXT (the camera sees a QR code), back, screen (top
 * activity and its texts), shot FILE.png, wait MS, watch (pairs a Garmin
 * and a Wear watch, then shows what each received), notifications
 * (what the app has posted; a following tap TEXT taps one or its action button), gps LAT LON [ALT]
 * (a GPS fix), nmea SENTENCE (an NMEA sentence from the GPS), sensor TYPE X Y Z (a sensor reading),
 * restart (the app's process ends and the app starts again), wifi on|off (the phone joins or leaves a Wi-Fi network).
 * Without commands it boots the app and prints the first screen.
 * The name does not end in "Test", so a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceContentResolver.class)
public class DeviceStandIn {

    static List<String> commands() throws IOException {
        List<String> list = new ArrayList<>();
        String script = System.getProperty("device.script");
        if (script != null && !script.isEmpty()) {
            list.addAll(Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8));
        }
        String inline = System.getProperty("device.commands");
        if (inline != null && !inline.isEmpty()) {
            list.addAll(Arrays.asList(inline.split("[;\\n]")));
        }
        if (list.isEmpty()) {
            list.add("screen");
        }
        return list;
    }

    @Test
    public void run() throws IOException {
        Phone phone = new Phone();
        long started = System.currentTimeMillis();
        try {
            phone.boot();
            if (System.getProperty("device.debug") != null) {
                System.out.println("(boot " + (System.currentTimeMillis() - started) + " ms)");
            }
        } catch (RuntimeException e) {
            System.out.println("! the app crashed while starting:");
            e.printStackTrace(System.out);
            return;
        }
        for (String command : commands()) {
            try {
                phone.run(command);
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage());
            } catch (RuntimeException e) {
                // the app crashed: on a phone it would close; the run stops here
                System.out.println("! the app crashed:");
                e.printStackTrace(System.out);
                break;
            }
        }
    }
}
