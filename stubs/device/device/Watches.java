package device;

import com.garmin.android.connectiq.IQDevice;
import com.garmin.android.connectiq.a_2;
import com.garmin.android.connectiq.h;
import com.google.android.gms.wearable.WearNode;

import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app): the watches paired with the phone, for the `watch` command.
 *
 * The first `watch` pairs a Garmin Connect IQ watch (brought into reach on the Connect IQ stand-in, whose watch
 * side decodes each message with com.garmin.serial) and an Android Wear watch (a WearNode on the data layer);
 * each `watch` then prints what each watch received since the last look. The app looks for Garmin watches when
 * its Connect IQ SDK starts (route guidance or the recorder), so pair before starting them.
 */
final class Watches {
    private final PrintStream out;
    private IQDevice garmin;
    private WearNode wear;
    private int garminSeen;
    private int wearSeen;

    Watches(PrintStream out) {
        this.out = out;
    }

    void watch(Phone phone) {
        if (garmin == null) {
            garmin = new IQDevice(3960L, "Fenix");
            a_2.a(h.WIRELESS).connectWatch(garmin);
            wear = new WearNode(RuntimeEnvironment.getApplication(), "Wear watch");
            out.println("(paired: Garmin Connect IQ watch " + garmin + " and " + wear + ")");
            phone.settle();
        }
        garminSeen = show("Garmin " + garmin, a_2.a(h.WIRELESS).received(garmin), garminSeen);
        wearSeen = show(wear.toString(), wear.received(), wearSeen);
    }

    private int show(String watch, List<?> received, int seen) {
        out.println(watch + " received " + (received.size() - seen) + (seen > 0 ? " more" : "") + ":");
        for (Object message : received.subList(seen, received.size())) {
            out.println("   " + message);
        }
        return received.size();
    }
}
