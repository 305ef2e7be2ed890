package device;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * DEVICE STAND-IN (not part of the app): the phone's notification shade. It lists what the app has posted
 * (title, text, action buttons); a tap on a notification sends its content PendingIntent (and removes it when
 * it cancels itself on a tap), a tap on an action button sends that action's PendingIntent.
 */
final class DeviceNotifications {

    private DeviceNotifications() {
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Notification n, String key) {
        CharSequence t = n.extras != null ? n.extras.getCharSequence(key) : null;
        return t != null ? t.toString() : null;
    }

    /** One line per posted notification: "title / text   [action, action]". */
    static List<String> list() {
        List<String> lines = new ArrayList<>();
        for (StatusBarNotification posted : Shadows.shadowOf(manager()).getActiveNotifications()) {
            Notification n = posted.getNotification();
            StringBuilder line = new StringBuilder(String.valueOf(text(n, Notification.EXTRA_TITLE)));
            String body = text(n, Notification.EXTRA_TEXT);
            if (body != null) {
                line.append(" / ").append(body);
            }
            if (n.actions != null && n.actions.length > 0) {
                line.append("   [");
                for (int i = 0; i < n.actions.length; i++) {
                    line.append(i > 0 ? ", " : "").append(n.actions[i].title);
                }
                line.append(']');
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Taps the action button or else the notification showing this text (exact first, then a part). */
    static boolean tap(String text) throws PendingIntent.CanceledException {
        String wanted = text.trim().toLowerCase();
        StatusBarNotification[] posted = Shadows.shadowOf(manager()).getActiveNotifications();
        for (boolean exact : new boolean[] {true, false}) {
            for (StatusBarNotification p : posted) {
                Notification n = p.getNotification();
                for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                    if (n.actions[i].title != null && matches(n.actions[i].title.toString(), wanted, exact)) {
                        n.actions[i].actionIntent.send();
                        return true;
                    }
                }
            }
            for (StatusBarNotification p : posted) {
                Notification n = p.getNotification();
                if (matches(text(n, Notification.EXTRA_TITLE), wanted, exact) || matches(text(n, Notification.EXTRA_TEXT), wanted, exact)) {
                    if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        manager().cancel(p.getTag(), p.getId());
                    }
                    if (n.contentIntent != null) {
                        n.contentIntent.send();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(String shown, String wanted, boolean exact) {
        if (shown == null) {
            return false;
        }
        String s = shown.trim().toLowerCase();
        return exact ? s.equals(wanted) : s.contains(wanted);
    }
}
